/*
 * Single-method callback for telling a listener that an adapter refresh is needed.
 */
package com.bf.crc360_new.appinter;

public interface OnMyDrugOrderRefresh {

    /**
     * 当前的用药的适配器刷新回调
     */
    void OnAdapterRefresh();
}
