/*
 * Holds a list of address records with a status and message; each record adds a local isChecked
 * flag, false by default, read and set through isCheck and setIsCheck.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class MyAddressBean {

    public List<AddressInfoBean> data;
    public String status;
    public String message;

    /**
     * Inside MyAddressBean this nested class shadows the top-level AddressInfoBean, so data holds
     * these records, not that bean.
     */
    public class AddressInfoBean {
        public boolean isChecked = false;
        public String addr;
        public String mobile;
        public String county;
        public String consignee;
        public String city;
        public String uid;
        public String zipcode;
        public String id;
        public String isDefault;
        public String province;
        public String serviceTel;
        public String countryId;

        public boolean isCheck() {
            return isChecked;
        }

        public void setIsCheck(boolean isCheck) {
            this.isChecked = isCheck;
        }
    }
}
