package com.bf.crc360_new.bean;

/**
 * A picture item of FreshFragmentAdapter (a bean despite its name).
 */
public class FreshFragment {

    private String pic;

    public String getPic() {
        return pic;
    }
}
