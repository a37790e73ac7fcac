/*
 * Wraps one address record with a status and message; every record field is a string, including
 * the default flag and ids.
 */
package com.bf.crc360_new.bean;

public class AddressInfoBean {

    public AddressContentBean data;
    public String status;
    public String message;

    /**
     * Non-static inner class, so creating one directly needs an AddressInfoBean instance.
     */
    public class AddressContentBean {
        public String mobile;
        public String county;
        public String consignee;
        public String isDefault;
        public String province;
        public String addr;
        public String serviceTel;
        public String city;
        public String uid;
        public String zipcode;
        public String id;
        public String countyId;
    }
}
