package com.bf.crc360_new.bean;

/**
 * A service contact of ApiSpec/Service "data" (Gson keys name, mobile), listed by MyConnectDialog.
 */
public class ServiceConnectBean {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
