// Stand-in for the MPAndroidChart library (not served by Maven Central): only what the result screens call.
package com.github.mikephil.charting.data;

/** A slice: its size and the value shown with it. */
public class PieEntry {
    private final float value;
    private final float data;

    public PieEntry(float value, float data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() { return value; }
}
