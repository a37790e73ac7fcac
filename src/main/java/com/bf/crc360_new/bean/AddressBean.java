/*
 * Holds a reply made of a request echo, an integer timestamp and code, and a respond body whose
 * tree nests provinces, each with a city list, each city with an area list. The static treeOf
 * reads the tree behind both null checks, so callers can walk provinces without guarding the outer
 * objects first.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class AddressBean {

    /**
     * All nested types are static, so each can be created without an enclosing AddressBean.
     */
    public RequestBean request;
    public int timestamp;
    public RespondBean respond;
    public int code;

    /** The reply's tree, or null when the reply, its respond or its tree is missing. */
    public static List<RespondBean.TreeBean> treeOf(AddressBean address) {
        return address != null && address.respond != null ? address.respond.tree : null;
    }

    public static class RequestBean {
        public String format;
        public String token;
    }

    public static class RespondBean {
        public int count;

        public List<TreeBean> tree;

        public static class TreeBean {
            public String PRO_ID;
            public String PRO_NAME;

            public List<CityBean> CITY_LIST;

            public static class CityBean {
                public String CITY_ID;
                public String CITY_NAME;
                public String CITY_TYPE;

                public List<AreaBean> AREA_LIST;

                public static class AreaBean {
                    public String AREA_ID;
                    public String AREA_NAME;
                    public String AREA_CODE;
                    public String PHONE_CODE;
                    public String POST_CODE;
                }
            }
        }
    }
}
