/*
 * Limits an EditText to a weighted length. onTextChanged counts the characters, and when the count
 * is over the limit it cuts the text with truncateToBytes, writes it back and puts the cursor
 * back, clamped to the new length. A character counts as narrow only when casting it to byte and
 * back leaves it unchanged, which holds for char values 0 to 127 and 0xFF80 to 0xFFFF.
 */
package com.android.ks.orange.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class ByteLengthWatcher implements TextWatcher {
    private EditText mEditText;
    private int mMaxByte;
 
    public ByteLengthWatcher(EditText editText, int maxByte) {
        super();
        mEditText = editText;
        mMaxByte = maxByte;
    }
 
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }
 
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = mEditText.getText();
        // The count reads the EditText's current text rather than s, and a narrow character weighs
        // a half: "ab中" gives 1 + 2 / 2.0 = 2.
        int len = countWeightedLength(editable.toString().toCharArray());
        if (len > mMaxByte) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            // 新字符串
            String newStr = truncateToBytes(str, mMaxByte);
            // setText fires this watcher again with the shortened text, whose weighted length
            // already fits, so that nested call changes nothing; the new Editable must be fetched
            // because the old one was replaced.
            mEditText.setText(newStr);
            editable = mEditText.getText();
 
            // 新字符串的长度
            int newLen = editable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
        }
    }
 
    @Override
    public void afterTextChanged(Editable s) {
    }
 
 
    /**
     * 按照有权重的字符长度来计算文字长度, 计算文本长度是2
     * 
     * @param chars
     * @return
     */
    public int countWeightedLength(char[] chars) {
        int wideCount = 0;
        int narrowCount = 0;
        int index = 0;
        while (index < chars.length) {
            if ((char) (byte) chars[index] != chars[index])
                wideCount++;
            else
                narrowCount++;
            index++;
        }
        // The cast truncates, so "abc" gives (int) (0 + 1.5) = 1, and a single narrow character
        // counts as 0.
        return (int) (wideCount + narrowCount / 2.0F);
    }
 
    /**
     * 按权重长度截取字符串
     * 
     * @param data 要进行截取的字符串
     * @param maxBytes 最大字节数
     * @return 提取后的字符串
     */
    public static String truncateToBytes(String data, int maxBytes) {
        if (data == null) {
            return data;
        }
        // 按照UTF-8编码，计算data的字节数（length）
        byte[] utf8Bytes;
        try {
            utf8Bytes = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // When the charset is unsupported, the input is returned uncut.
            return data;
        }
        // The UTF-8 byte count only decides whether to scan at all; the cut point itself comes
        // from the weighted sum below.
        if (utf8Bytes.length > maxBytes) {
            // 将data里的数据提取到charData数组里去，方便逐字查询
            char[] charData = data.toCharArray();
            int countBytes = 0;
            int k = 0;
            // 逐字累计权重长度，超过上限时停止；未超过时保留全部文字
            while (true) {
                // When the end is reached without passing the limit, k equals the length and every
                // character is kept.
                if (k >= charData.length) {
                    k = charData.length;
                    break;
                }
                // Wide characters add 2 and narrow ones add 1, so the limit is doubled. With
                // maxBytes 2, "ab中c" sums to 1, 2, 4, 5 and stops at k = 3 once 5 > 4, keeping
                // "ab中".
                if ((char) (byte) charData[k] != charData[k])
                    countBytes += 2;
                else
                    countBytes++;
                if ((countBytes > maxBytes * 2)
                        || (countBytes > maxBytes * 2))
                    break;
                k++;
            }
            data = String.valueOf(charData, 0, k);
        }
        return data;
    }
 
}
