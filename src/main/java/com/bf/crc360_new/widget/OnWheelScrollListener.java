/*
 * Two callbacks around a WheelView scroll: one when it starts, one when it finishes.
 */
package com.bf.crc360_new.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
