/*
 * Reveals the view's own text from left to right by clipping the canvas to a growing fraction of
 * its width. The constructor starts a background thread that raises progress every 40 ms and sends
 * message 10010 to the handler, which invalidates the view on the thread that created it; onDraw
 * reads progress to size the clip. The reveal starts at construction, not on a later call, and
 * draws the text in the btn_normal color.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ks.orange.R;

public class LittleTextView extends TextView {


    public LittleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获得自身的宽高
        measure(0, 0);
        // The handler and progress field initializers have already run here, because field
        // initializers execute right after the super call, so the thread always finds the handler
        // set.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The test uses the value before the increment, so old values 0 through 100 run
                // the body 101 times, about four seconds, and progress ends at 102.
                while (progress++ != 101) {
                    try {
                        Thread.sleep(40);
                        handler.sendEmptyMessage(10010);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    int progress = 0;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only this message code redraws; the invalidate runs on the handler's thread rather
            // than the background one.
            if (msg.what == 10010) {
                invalidate();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // 重置画笔
        getPaint().setTextSize(getTextSize());
        getPaint().setColor(getResources().getColor(R.color.btn_normal));
        // 剪切一个矩形，从0,0点到[progress * (((float) getMeasuredWidth())/100), getMeasuredHeight())点
        canvas.clipRect(0, 0, progress * (((float) getMeasuredWidth()) / 100), getMeasuredHeight());
        // 获得文字范围
        Rect rect = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), rect);

        // 文字的像素高度
        int textHeightPix = rect.bottom - rect.top;
        // 控件内部多余的空间
        int spareMarginVertical = getMeasuredHeight() - textHeightPix - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // 获得文字底部的bottomMargin
        int bottomMarginPx = (spareMarginVertical >> 1);
        // 获得文字底线的baseline
        int baseLine = getMeasuredHeight() - bottomMarginPx;

        // 计算完后， 仍然使用getPaint(); 给控件绘制文字
        canvas.drawText(getText().toString(), 0 + getCompoundPaddingLeft(), baseLine, getPaint());
        //注意恢复画布
        canvas.restore();
    }

}
