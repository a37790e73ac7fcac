package com.bf.crc360_new.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel widget and lets observers follow data changes.
 */
public interface WheelViewAdapter {
    // items count
    int getItemsCount();
    // view for the list item
    View getItem(int i, View view, ViewGroup vg);
    // view for an empty item
    View getEmptyItem(View view, ViewGroup vg);


    void registerDataSetObserver(DataSetObserver dso);


    void unregisterDataSetObserver(DataSetObserver dso);
}
