/*
 * Draws one skill row. The row has optional bracket lines along the top and bottom edges, a dot
 * and the whole-number speed at the left, and the skill name centred with its characters spread
 * apart. displayLine and speed come from XML attributes or setters. setSpeed can also choose the
 * line and name colour from four speed bands. onMeasure stores the view size as floats for onDraw.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

/**
 * 技能值
 */
public class SkillView extends View {

    private Paint linePaint; // 线画笔
    private Paint valuePaint; // 坐标值画笔
    private Paint namePaint; // 技能值画笔
    private Paint pointPaint; // 拐角点画笔

    private float measuredWidth;
    private float measuredHeight;

    /**
     * The constructor always overwrites this, with the attribute or with 10, so 20 is never used.
     */
    private float speed = 20f; // 刻度尺值
    private boolean displayLine; // 是否显示 线
    private String skillName; // 技能名称

    /**
     * All left-edge marks sit at x = 1.
     */
    private float margin = 1f;

    public SkillView(Context context) {
        this(context, null);
    }

    public SkillView(Context context, AttributeSet attrs) {
        // Paints and the default name are set here; the one-argument constructor comes here too.
        super(context, attrs);
        // This resource string is the name until setSkillName is called.
        skillName = context.getString(R.string.fist_attach);

        // Indices 0 and 1 are positions in the SKILLVIEW styleable array. When an attribute is
        // absent, displayLine is true and speed is 10.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SKILLVIEW);
        displayLine = typedArray.getBoolean(0, true);
        speed = typedArray.getFloat(1, 10);
        typedArray.recycle();

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.skill_speed1));
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setColor(getResources().getColor(R.color.skill_speed));
        valuePaint.setStrokeWidth(1);
        valuePaint.setAntiAlias(true);
        // STROKE style makes the speed digits outlined rather than filled.
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        namePaint = new Paint();
        namePaint.setColor(getResources().getColor(R.color.skill_speed1));
        namePaint.setStrokeWidth(1);
        namePaint.setStyle(Paint.Style.FILL);
        namePaint.setTextSize(24f);
        namePaint.setTextAlign(Paint.Align.CENTER);

        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.skill_point));
        pointPaint.setStrokeWidth(1);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The top bracket is a 10 px tick down the left edge plus a line across the full width at
        // y = 0.
        if (displayLine) {
            // 描画 left 垂直 线
            canvas.drawLine(margin, 0, margin, 10, linePaint);

            // 描画 top 横线
            canvas.drawLine(margin, 0, measuredWidth, 0, linePaint);
        }

        // 描画 left 中间 point
        canvas.drawCircle(margin + 4, measuredHeight/2 - 8, 4, pointPaint);

        // 描画 刻度尺值
        canvas.drawText(""+(int)speed, margin+5, measuredHeight/2 + 12, valuePaint);

        // The bottom bracket mirrors the top one, with its tick rising 10 px from the bottom edge.
        if (displayLine) {
            // 描画 left 垂直 线
            canvas.drawLine(margin, measuredHeight, margin, measuredHeight-10, linePaint);

            // 描画 bottom 横线
            canvas.drawLine(margin, measuredHeight, measuredWidth, measuredHeight, linePaint);
        }

        // Two spaces go after every character except the last, so "ABC" becomes "A  B  C". An
        // empty name gives an empty string, and a null name throws when length() is called.
        StringBuilder skillNameBuilder = new StringBuilder();
        for (int i = 0; i < skillName.length(); i ++) {
            if (i != skillName.length() - 1) {
                skillNameBuilder.append(skillName.charAt(i) + "  ");
            } else {
                skillNameBuilder.append(skillName.charAt(i));
            }
        }

        // 描画 技能名称
        namePaint.setTextAlign(Paint.Align.LEFT);
        Rect namePaintRect = new Rect();
        namePaint.getTextBounds(skillNameBuilder.toString(), 0, skillNameBuilder.toString().length(), namePaintRect);

        Paint.FontMetricsInt fontMetricsInt = namePaint.getFontMetricsInt();
        // baseline = (H − bottom + top)/2 − top centres the font box vertically. For H = 60, top =
        // −28 and bottom = 7: 25/2 = 12, plus 28 gives 40.
        int baseLine = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) /2 -fontMetricsInt.top;

        // Alignment was switched to LEFT just above, so x is the left edge. Half the width minus
        // half the text-bounds width centres the name.
        canvas.drawText(skillNameBuilder.toString(), getMeasuredWidth() / 2 - namePaintRect.width() / 2, (float)baseLine, namePaint);
    }

    /**
     * Both line and name take the colour. A later setSpeed with a non-zero type can replace it.
     */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        namePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
        invalidate();
    }

    public float getSpped() {
        return speed;
    }

    /**
     * Type 0 sets only the line colour to skill_speed1 and leaves the name colour alone. Otherwise
     * the bands are (0,10), [10,20), [20,30) and [30,40]; for example 25 picks skill_speed3.
     * Values at or below 0 or above 40 keep both current colours. The label shows (int) speed, so
     * 25.9 displays as 25.
     */
    public void setSpeed(float speed, int type) {
        this.speed = speed;
        if (type == 0) {
            linePaint.setColor(getResources().getColor(R.color.skill_speed1));
        } else {
            if (speed > 0 && speed < 10) {
                linePaint.setColor(getResources().getColor(R.color.skill_speed1));
                namePaint.setColor(getResources().getColor(R.color.skill_speed1));
            } else if (speed >= 10 && speed < 20) {
                linePaint.setColor(getResources().getColor(R.color.skill_speed2));
                namePaint.setColor(getResources().getColor(R.color.skill_speed2));
            } else if (speed >= 20 && speed < 30) {
                linePaint.setColor(getResources().getColor(R.color.skill_speed3));
                namePaint.setColor(getResources().getColor(R.color.skill_speed3));
            } else if (speed >= 30 && speed <= 40) {
                linePaint.setColor(getResources().getColor(R.color.skill_speed4));
                namePaint.setColor(getResources().getColor(R.color.skill_speed4));
            }
        }

        invalidate();
    }

    public void setDisplayLine(boolean displayLine) {
        this.displayLine = displayLine;
        invalidate();
    }
}
