/*
 * Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry), written for
 * this app: only the members it calls. The height of one bar at an x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
