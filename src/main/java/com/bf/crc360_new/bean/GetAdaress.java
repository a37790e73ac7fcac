/*
 * Holds one address entry as six public strings set by the constructor; the default and valid
 * flags stay strings too.
 */
package com.bf.crc360_new.bean;

public class GetAdaress {

    public String id;
    public String name;
    public String addr;
    public String mobile;
    public String isdefault;
    public String valid;

    public GetAdaress(String id,String name,String addr,String mobile,String isdefault,String valid){
        this.id=id;
        this.addr=addr;
        this.isdefault=isdefault;
        this.mobile=mobile;
        this.name=name;
        this.valid=valid;
    }
}
