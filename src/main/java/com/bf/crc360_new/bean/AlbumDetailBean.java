package com.bf.crc360_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "respond" object of albuminfo2/ (Gson): the pictures of one album. isChecked is local only
 * (selection in HandleAlbumActivity). InfoBean is Serializable: the list is passed to
 * ScanPicsActivity as "list".
 */
public class AlbumDetailBean {

    public List<InfoBean> albuminfo;

    public static class InfoBean implements Serializable {
        public String pic_id;
        public String coversrc_small;
        public String coversrc_mid;
        public String coversrc_res;
        public boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
