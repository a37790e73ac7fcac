/*
 * Gives a wheel its items as strings by index, their count and a maximum length.
 */
package com.bf.crc360_new.widget;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
