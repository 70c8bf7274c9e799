package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that crops its image and draws a thin white border around it. A square view (the
 * avatars) is cropped to a circle; any other shape (popup images, video covers) gets rounded
 * corners.
 */
public class BorderImageView extends ImageView {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float cornerRadius;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 6 * density;
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float inset = borderPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, w - inset, h - inset);
        // Square views become circles: the corner radius is then half the side.
        float radius = w == h ? bounds.width() / 2 : cornerRadius;

        // The shape goes into an offscreen layer; the image is drawn in a second layer that is
        // composited SRC_IN, so only the pixels inside the shape survive.
        int saveCount = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawRoundRect(bounds, radius, radius, shapePaint);
        canvas.saveLayer(0, 0, w, h, imagePaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
    }
}
