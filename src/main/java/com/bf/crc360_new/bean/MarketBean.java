/*
 * Holds the activity list that MarketFragment fills with Gson from the respond part of its reply.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class MarketBean {

    public List<ActivityListBean> activity_list;

    public class ActivityListBean {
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
