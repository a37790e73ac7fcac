/*
 * Same reply layout as AddressBean: a request echo, integer timestamp and code, and a respond
 * whose tree nests provinces, then each province's CITY_LIST, then each city's AREA_LIST, here
 * with Entity-named static types.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class Adress {

    public RequestEntity request;
    public int timestamp;
    public RespondEntity respond;
    public int code;

    public static class RequestEntity {
        public String format;
        public String token;

    }

    public static class RespondEntity {
        public int count;
        /**
         * Each TreeEntity is one province; its cities and their areas hang below it.
         */
        public List<TreeEntity> tree;

        public static class TreeEntity {
            public String PRO_ID;
            public String PRO_NAME;

            public List<CITYLISTEntity> CITY_LIST;

            public static class CITYLISTEntity {
                public String CITY_ID;
                public String CITY_NAME;
                public String CITY_TYPE;

                public List<AREALISTEntity> AREA_LIST;

                public static class AREALISTEntity {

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
