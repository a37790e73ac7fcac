/*
 * A callback that returns a list of address info beans to the caller.
 */
package com.bf.crc360_new.zoom;

import com.bf.crc360_new.bean.MyAddressBean;

import java.util.List;

public interface OnCallback {
    void onCallBack(List<MyAddressBean.AddressInfoBean> list);
}
