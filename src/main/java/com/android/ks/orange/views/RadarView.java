/*
 * Draws a square radar dial and turns a sweep-gradient disc over it, one 5° step every 130 ms. The
 * dial is three concentric rings, the outer one dashed, plus six dashed spokes. A Runnable reposts
 * itself while scanRunning is true, advances rotationMatrix and redraws. startScan starts that
 * chain, and stopScan clears the flag so the chain ends at its next run. After enableScanning, the
 * same ticks report item indices to a ScanningListener up to maxScanItemCount, then report
 * completion. width and height, set in onMeasure, feed both the drawing and the rotation pivot.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

/**
 * 先有静态效果 再扫描
 */
public class RadarView extends View {
    // 范围 为 3/16 1/4 3/8 1/2
    private static float[] ringScales = new float[]{3/16.f, 1/4.f, 3/8.f, 1/2.f};
    /**
     * After onMeasure this holds the smaller of the measured width and height, so the dial stays
     * square; height is set to the same value.
     */
    private int width;
    private int height;
    private Paint ringPaint; // 圆圈的画笔
    private Paint dashPaint; // 虚线的画笔
    private Paint centerPaint; // 小点的画笔
    private Paint sweepPaint; // 扇形的画笔
    private Shader sweepShader; // 画笔颜色渲染 效果
    /**
     * Each tick adds to this matrix with postRotate and nothing here resets it, so it holds the
     * total rotation since creation. rotationAngle tracks the same angle wrapped to 0..355.
     */
    private Matrix rotationMatrix = new Matrix();
    private int rotationAngle; // 当前旋转的角度
    private int rotationStep = 5; // 每次步进的角度
    private boolean scanRunning = false;
    private boolean scanEnabled = false; // 是否允许扫描
    /**
     * Counts ticks while scanning is enabled, and it is never reset here. So only ticks 0 through
     * 72 can report items, even across several startScan or enableScanning calls.
     */
    private int tickCount; // 刷新次数
    /**
     * 当前已扫描对象的下标
     */
    private int scanIndex;
    /**
     * 最大扫描数
     */
    private int maxScanItemCount;

    /**
     * The run reposts itself before any listener work, so the chain keeps going until a run finds
     * scanRunning false. Once the flag is cleared, at most one queued run is left, and it does
     * nothing.
     */
    private Runnable scanRunnable =  new Runnable() {
        @Override
        public void run() {
            if (scanRunning) {
                rotationAngle = (rotationAngle + rotationStep) % 360;
                // 每5度用时 130ms ==> 360度用时 9.36s
                rotationMatrix.postRotate(rotationStep, width/2, height/2);
                invalidate();
                // 10 * 13 = 130 ms between steps.
                postDelayed(scanRunnable, 10 * 13);
                if (scanEnabled) {
                    // 360 / 5 = 72 ticks make one full turn.
                    int maxCount = 360 / rotationStep;
                    if (tickCount <= maxCount) {
                        if (scanningListener != null) {
                            // Items are reported on ticks 0, 5, ..., 70, so at most 15 per turn.
                            // Once scanIndex reaches maxScanItemCount, the next tick calls
                            // onScanComplete once and ends the scanning.
                            if (tickCount % rotationStep == 0 && scanIndex < maxScanItemCount) {
                                // The reported angle is read after this tick's step, so from a
                                // fresh view the first item is reported at 5°, not 0°.
                                scanningListener.onScanItem(scanIndex, rotationAngle);
                                scanIndex++;
                            } else if (scanIndex == maxScanItemCount) {
                                // Example with maxScanItemCount 3: ticks 0, 5 and 10 report
                                // indices 0, 1 and 2, and tick 11 lands here. With the default of
                                // 0, tick 0 lands here straight away.
                                scanningListener.onScanComplete();
                                // Clearing the flag stops all further reports and completion
                                // calls, but the sweep keeps turning.
                                scanEnabled = false;
                            }
                        }
                        tickCount++;
                    }
                }
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Paints are built here, but the sweep shader has to wait for onMeasure because it needs the
     * centre point.
     */
    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // A chain already queued is dropped, so only one runs. The post runs later on the UI
        // thread, after the flag below is set.
        removeCallbacks(scanRunnable);
        post(scanRunnable);
        scanRunning = true;
    }

    /**
     * Only the flag is cleared. The matrix keeps its angle, so a later startScan continues from
     * where the sweep stopped.
     */
    public void stopScan() {
        scanRunning = false;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setColor(getResources().getColor(R.color.line_color_blue));
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(1);
        ringPaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setColor(getResources().getColor(R.color.line_color_blue));
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(1);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are 4 px each; the phase of 4 shifts where the pattern starts.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 4);
        dashPaint.setPathEffect(pathEffect);

        centerPaint = new Paint();
        centerPaint.setColor(Color.WHITE);
        centerPaint.setAntiAlias(true);

        sweepPaint = new Paint();
        // The shader is attached in drawSweep on every frame, because onMeasure replaces
        // sweepShader with a new object.
        sweepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // 计算宽和高的 最小值
        width = Math.min(width, height);
        height = Math.min(width, height);

        // 颜色渲染 从透明 渐变到 绿色
        sweepShader = new SweepGradient(width/2, height/2, new int[]{Color.TRANSPARENT, Color.parseColor("#078082")}, null);
    }

    /**
     * 测量大小
     */
    private int measureSize(int measureSpec) {
        // EXACTLY keeps the spec size. AT_MOST caps it at 300 px, so 800 gives 300 and 200 stays
        // 200. UNSPECIFIED gives 300.
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // 精确 尺寸
                break;
            case MeasureSpec.AT_MOST:
                // 300 为wrap_content 时候的默认大小 此时size最多为parent指定的size，这样可以取两个最小值
                size = Math.min(300, size);
                break;
            default:
                // UNSPEC 未指定尺寸 defaultSize
                size = 300;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn first so the sweep disc paints over it.
        drawRadarGrid(canvas);
        drawSweep(canvas);
    }

    /**
     * 描画 雷达网
     * @param canvas
     */
    private void drawRadarGrid(Canvas canvas) {
        // width/2 is integer division before the float conversion; width 301 gives r = 150.
        float r = width/2;
        // 2 个同心圆
        canvas.drawCircle(width/2, height/2, width * ringScales[1], ringPaint);
        canvas.drawCircle(width/2, height/2, width * ringScales[2], ringPaint);
        // 最外圈 用 虚线
        canvas.drawCircle(width/2, height/2, width * ringScales[3], dashPaint);

        // x = sqrt(r² − (r/2)²) = r·√3/2, the horizontal reach of a spoke 30° above or below
        // horizontal. For r = 150, x = 129, truncated from 129.9. Together with the vertical
        // spokes this spaces all six spokes 60° apart.
        int x = (int) Math.sqrt(Math.pow(r, 2) - Math.pow(r / 2, 2));
        // 描画 直线
        Path path1 = new Path();
        // (r, r) is the same centre the circles use, because width and height are equal.
        path1.moveTo(r, r);
        path1.lineTo(r, 0);
        canvas.drawPath(path1, dashPaint);

        Path path2 = new Path();
        path2.moveTo(r, r);
        path2.lineTo(r+x, r-r/2);
        canvas.drawPath(path2, dashPaint);

        Path path3 = new Path();
        path3.moveTo(r, r);
        path3.lineTo(r+x, r+r/2);
        canvas.drawPath(path3, dashPaint);

        Path path4 = new Path();
        path4.moveTo(r, r);
        path4.lineTo(r, 2*r);
        canvas.drawPath(path4, dashPaint);

        Path path5 = new Path();
        path5.moveTo(r, r);
        path5.lineTo(r-x, r+r/2);
        canvas.drawPath(path5, dashPaint);

        Path path6 = new Path();
        path6.moveTo(r, r);
        path6.lineTo(r-x, r-r/2);
        canvas.drawPath(path6, dashPaint);
    }

    /**
     * 绘制 扫描效果
     * @param canvas
     */
    private void drawSweep(Canvas canvas) {
        // save and restore keep the rotation from affecting anything drawn later. The concat turns
        // the gradient's opaque edge to the current angle.
        canvas.save();
        sweepPaint.setShader(sweepShader);
        canvas.concat(rotationMatrix);
        // The disc has radius width/2, the same as the dashed outer ring, so it fills the dial.
        canvas.drawCircle(width/2, height/2, width * ringScales[3], sweepPaint);
        canvas.restore();
    }

    public interface ScanningListener {
        void onScanItem(int index, float rotationAngle);
        void onScanComplete();
    }

    private ScanningListener scanningListener;

    public void setScanningListener(ScanningListener scanningListener) {
        this.scanningListener = scanningListener;
    }

    /**
     * This is the number of onScanItem calls that come before onScanComplete; it defaults to 0.
     */
    public void setMaxScanItemCount(int maxScanItemCount) {
        this.maxScanItemCount = maxScanItemCount;
    }

    /**
     * Only the flag is set here. Reports come from the ticks of a running scan, and tickCount is
     * not reset.
     */
    public void enableScanning() {
        scanEnabled = true;
    }
}
