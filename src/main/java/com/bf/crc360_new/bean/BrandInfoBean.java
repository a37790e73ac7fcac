/*
 * Holds a list of activity entries whose fields match MarketBean's ActivityListBean one for one,
 * all strings.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class BrandInfoBean {

    public List<BrandListBean> activity_list;

    public class BrandListBean {
        public String activity_id;
        public String title;
        public String intro;
        public String coversrc;
        public String starttime;
        public String endtime;
        public String pubdate;
        public String target;
    }
}
