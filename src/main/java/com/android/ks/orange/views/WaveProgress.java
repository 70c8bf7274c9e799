package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view up to a level, with two moving sine waves on top (the rear one drawn
 * paler and half a wave ahead). The water fills the view, or a circle with WaveShape.CIRCLE.
 */
public class WaveProgress extends View {

    public enum WaveShape {
        CIRCLE
    }

    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    /** Time in ms for a wave to travel its own length. */
    private int waveSpeed = 1000;
    /** null fills the whole view. */
    private WaveShape shapeType;
    private int behindColor = 0x66FFFFFF;
    private int frontColor = 0x99FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    public WaveProgress(Context context) {
        super(context);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height of the water as a share of the view, 0 to 1.
     */
    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    /**
     * Wave height (crest to mean) as a share of the view height.
     */
    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    /**
     * @param millis time for a wave to travel its own length
     */
    public void setWaveSpeed(int millis) {
        waveSpeed = Math.max(1, millis);
    }

    public void setShapeType(WaveShape shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**
     * Sets the water level in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        setWaterLevelRatio(progress / 100f);
    }

    /**
     * The rear wave is drawn with 40% of behindColor's alpha so the two stay apart when the
     * colours are equal.
     */
    public void setColors(int behindColor, int frontColor) {
        this.behindColor = behindColor;
        this.frontColor = frontColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        canvas.save();
        if (shapeType == WaveShape.CIRCLE) {
            clipPath.reset();
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        float phase = (float) (SystemClock.uptimeMillis() % waveSpeed) / waveSpeed;
        paint.setColor(behindColor);
        paint.setAlpha(Color.alpha(behindColor) * 2 / 5);
        drawWave(canvas, w, h, phase + 0.5f);
        paint.setColor(frontColor);
        drawWave(canvas, w, h, phase);
        canvas.restore();
        postInvalidateOnAnimation();
    }

    /**
     * One wave length spans the view width; phase (in wave lengths) shifts it to the right.
     */
    private void drawWave(Canvas canvas, int w, int h, float phase) {
        float level = h * (1 - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w - phase);
            wavePath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w, (float) (level + amplitude * Math.sin(2 * Math.PI * (1 - phase))));
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
