// Stand-in for the MPAndroidChart library (not served by Maven Central): only what the result screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** Keeps the data and settings it is given and draws the slices in their colours around the hole. */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private float dragDecelerationFrictionCoef;
    private boolean drawHoleEnabled = true;
    private int holeColor;
    private float holeRadius = 50f;
    private float transparentCircleRadius;
    private float rotationAngle;
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public PieData getData() { return data; }
    public void setData(PieData data) { this.data = data; invalidate(); }
    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }
    public boolean isDrawHoleEnabled() { return drawHoleEnabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHoleEnabled = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public float getRotationAngle() { return rotationAngle; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    // Settings that change only what this stand-in does not draw.
    public void setUsePercentValues(boolean enabled) {}
    /**
     * This stub ignores the offsets; the library adds them around the chart.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {}
    public void setCenterTextTypeface(Typeface typeface) {}
    public void setTransparentCircleColor(int color) {}
    public void setTransparentCircleAlpha(int alpha) {}
    public void setDrawCenterText(boolean enabled) {}
    public void setEntryLabelColor(int color) {}
    public void setEntryLabelTextSize(float size) {}
    public void highlightValues(Object highlights) {}
    /**
     * The library animates the slices in over the given milliseconds with the easing; this stub
     * only redraws at once.
     */
    public void animateY(int millis, Easing.EasingOption easing) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws only the slices and the hole, while the library also draws labels,
        // values, the legend, the description and the transparent circle.
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        float r = Math.min(getWidth(), getHeight()) / 2f;
        RectF box = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        float start = rotationAngle;
        for (int i = 0; total > 0 && i < set.getEntries().size(); i++) {
            float sweep = set.getEntries().get(i).getValue() / total * 360f;
            paint.setColor(set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(box, start, sweep, true, paint);
            start += sweep;
        }
        if (drawHoleEnabled) {
            paint.setColor(holeColor);
            canvas.drawCircle(box.centerX(), box.centerY(), r * holeRadius / 100f, paint);
        }
    }
}
