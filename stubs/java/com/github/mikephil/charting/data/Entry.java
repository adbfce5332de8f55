/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data.Entry), written for this
 * app: only the members it calls. One value at an x index (the position in the chart's x labels).
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
