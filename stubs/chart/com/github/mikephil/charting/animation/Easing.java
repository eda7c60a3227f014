// Stand-in for the MPAndroidChart library (not served by Maven Central): only what the result screens call.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInOutQuad }
}
