package com.bf.crc360_new.bean;

/**
 * One logistics step of the kuaidi100 reply "data" (Gson keys context, time).
 */
public class StreamBean {

    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
