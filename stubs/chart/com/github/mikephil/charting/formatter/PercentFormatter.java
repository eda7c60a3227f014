// Stand-in for the MPAndroidChart library (not served by Maven Central): only what the result screens call.
package com.github.mikephil.charting.formatter;

/** Marks that the values are shown as percents. */
public class PercentFormatter {
}
