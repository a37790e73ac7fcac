/*
 * A callback that gets the WheelView and the index of the clicked item.
 */
package com.bf.crc360_new.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
