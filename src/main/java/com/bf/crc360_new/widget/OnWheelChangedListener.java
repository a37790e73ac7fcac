/*
 * A callback that gets the changed WheelView with its old and new values.
 */
package com.bf.crc360_new.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
