/*
 * A dialog that edits a stronghold's name and declaration, filled in at first from a
 * GameBean.NearStrongholds bean. Two TextWatchers keep each field within a weighted length.
 * measureLength counts a one-byte character as half a unit and any other character as one, and
 * truncate cuts the text back to the limit. Confirming with a non-empty name builds a
 * stronghold_info_update request through GameRequests, sends it over SportGameActivity's web
 * socket and closes the dialog. Cancel only closes it.
 */
package com.android.ks.orange.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.util.AppUtils;

/**
 * Description: 修改据点名称和宣言
 */
public class StrongholdUpdateDialog extends Dialog {
    /**
     * The limit is in measureLength units, not chars. 9 admits 9 wide characters, or up to 18
     * one-byte ones, which is the raw cap the else branch's LengthFilter sets.
     */
    int maxNameLength=9;
    /**
     * The declaration limit uses the same units: 140 wide characters pass, and the filter below
     * caps raw input at 280 chars.
     */
    int maxDeclarationLength=140;

    private EditText nameEdit,declarationEdit;
    private Button confirmButton,cancelButton;
    /**
     * Only the super call runs here. No layout, views or listeners are set up, so the form is
     * built only by the three-argument constructor.
     */
    public StrongholdUpdateDialog(Context context) {
        super(context);
    }

    /**
     * The bean supplies the starting text and the _id sent back with the update. In this
     * constructor the activity is passed on only as the dialog's Context.
     */
    public StrongholdUpdateDialog(final GameStrongHolderActivity context, int theme, final GameBean.NearStrongholds bean) {
        super(context, theme);
        setContentView(R.layout.update_stronghold);
        // A tap outside the dialog does not close it, so the buttons are the way to leave the
        // edit.
        this.setCanceledOnTouchOutside(false);
        confirmButton=findViewById(R.id.btn_ok);
        cancelButton=findViewById(R.id.btn_cancel);
        nameEdit=findViewById(R.id.edt_strongHolderName);
        declarationEdit=findViewById(R.id.edt_xuanyin);
        nameEdit.setText(bean.getName());
        // Places the cursor after the existing name so that typing appends to it.
        nameEdit.setSelection(nameEdit.getText().toString().length());

        declarationEdit.setText(bean.getDeclaration());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=nameEdit.getText().toString();
                String declare=declarationEdit.getText().toString();
                // Only the name is required. An empty declaration is still sent, as an empty
                // string.
                if(name.length()==0){
                    GameToast.showToast(AppUtils.getStringById(R.string.holderNameNotNull));
                }else {
                    GameBean.RequestParam param=GameRequests.strongholdInfoUpdate(bean.get_id(),name,declare);
                    // The request goes to whatever SportGameActivity.getInstance() returns. The
                    // dialog closes right after sending and does not wait for a reply.
                    SportGameActivity.getInstance().sendWebSocketRequest(param);
                    dismiss();
                }

            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The confirm button follows whether the name is empty, so clearing the field
                // disables it.
                if(s.length()==0){
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setEnabled(true);
                }

                String str=nameEdit.getText().toString();
                // Over the limit, the filter is first set to the current length so that the
                // following setText is not cut by the earlier cap. The text is then replaced with
                // its truncated prefix. setText fires this watcher again, and that pass measures
                // within the limit and resets the filter in the else branch.
                if(measureLength(str.toCharArray()) >maxNameLength){
                    nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(str.length())});
                    nameEdit.setText(truncate(str.toCharArray(), maxNameLength));
                    // Cursor index 9 is always in range, because a truncated name that measures 9
                    // holds at least 9 chars. With one-byte text the cursor lands mid-string, for
                    // example at 9 of 18.
                    nameEdit.setSelection(maxNameLength);
                }else{
                    // Caps raw input at 18 chars, the most one-byte characters that still measure
                    // 9.
                    nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength*2)});
                }

                if(str.length()==0){
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setEnabled(true);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applies the same length rule as the name watcher, using maxDeclarationLength. It does
        // not touch the confirm button.
        declarationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str=declarationEdit.getText().toString();
                if(measureLength(str.toCharArray()) >maxDeclarationLength){
                    declarationEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(str.length())});
                    declarationEdit.setText(truncate(str.toCharArray(), maxDeclarationLength));
                    // As with the name, position 140 fits because the truncated text has at least
                    // 140 chars.
                    declarationEdit.setSelection(maxDeclarationLength);
                }else{
                    declarationEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDeclarationLength*2)});
                }


            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    // 截取字符串：单字节字符算半个长度，其他字符算一个长度
    public String truncate(char[] str,int stringLength){
        // Appends each char before checking, and stops as soon as the weighted length reaches
        // stringLength. Each step adds 0 or 1 to len/2+count, so the check hits the limit exactly
        // and cannot skip past it. Example: with limit 9 and 20 one-byte chars, len reaches 18 at
        // the 18th char, 18/2 = 9, and 18 chars are returned. Text that measures under the limit
        // comes back whole.
        StringBuffer out=new StringBuffer();
        int len=0;
        int count=0;
        for(int i=0;i<str.length;i++){
            byte bytes = (byte)str[i];
            // The round trip through byte leaves a char unchanged only for values 0–127 and
            // 0xFF80–0xFFFF (the latter through sign extension), so those count as one-byte. Every
            // other char counts as a full unit.
            if((char)bytes == str[i])//判断是否是汉字
            {
                len++;

            }else{
                count++;
            }
            out.append(str[i]);
            if((len/2+count)==stringLength){
                break;
            }
        }
        return out.toString();
    }

    // 计算长度：单字节字符算半个长度，其他字符算一个长度
    public int measureLength(char[] str){
        int len=0;
        int count=0;
        for(int i=0;i<str.length;i++){
            byte bytes = (byte)str[i];
            if((char)bytes == str[i])//判断是否是汉字
            {
                len++;
            }else{
                count++;
            }
        }
        // Integer division drops a lone half. "abc" gives 3/2 = 1, and "ab据点" gives 2/2 + 2 = 3.
        return count+len/2;
    }
}
