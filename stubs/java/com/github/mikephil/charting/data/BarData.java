/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData), written for
 * this app: only the members it calls. The x labels (one slot each) and the bars to draw in them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> mXVals;
    private final BarDataSet mDataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }
}
