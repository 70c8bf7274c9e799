/*
 * Draws the ImageView content into an offscreen layer, then masks it with an alpha bitmap holding
 * a square rotated 45°, so only the diamond-shaped part stays visible. The mask is built once, on
 * the first measure. Its size is a fixed 41 dp whatever the view's size.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.ks.orange.util.DensityUtils;

/**
 *  用旋转 45度的正方形遮罩 裁剪图像
 */
public class RectImageView extends ImageView {
    private Bitmap maskBitmap; // 遮罩位图
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Xfermode xfermode;

    public RectImageView(Context context) {
        this(context, null);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(Color.RED);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A mask is only created when none exists, so later measures reuse the first one even if
        // the view's size changes.
        createMask();
    }

    private void createMask() {
        if (maskBitmap == null) {
            int radius = DensityUtils.dpToPx(getContext(), 41);
            int rectWidth = DensityUtils.dpToPx(getContext(), 41);
            maskBitmap = Bitmap.createBitmap(radius, rectWidth, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(maskBitmap);
            // Translating to the top centre and rotating by 45° puts one corner of the square at
            // the top middle. side = (radius/2) / sin 45°; for radius 82 px that is 41/0.707 = 57
            // px after truncation.
            canvas.translate(radius/2, 0);
            canvas.rotate(45f);
            int side = (int)(radius/2 / Math.sin(Math.toRadians(45)));
            canvas.drawRect(0, 0, side, side, maskPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 裁剪
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // 描画 相同尺寸的图像
        super.onDraw(canvas);
        maskPaint.setXfermode(xfermode);
        // DST_IN keeps the image only where the mask has alpha. Everything outside the diamond,
        // and beyond the 41 dp mask, is cleared.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
