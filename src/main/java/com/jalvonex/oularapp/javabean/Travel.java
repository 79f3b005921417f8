/*
 * Plain data holder for one travel entry, filled through its public fields and printed by toString
 * for logging; coordinates, times and the registerable value are all kept as strings, only days is
 * numeric.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class Travel extends Result implements Serializable{

    private static final long  serialVersionUID = 1L;
    public String aid;
    public String appid;
    public String pubtime;
    public String title;
    public String contents;
    public String latitude;
    public String longitude;
    public String address;
    public String imglink;
    public String thumblink;
    public String registerable;
    /**
     * As an int, days reads 0 until set, while every string field starts as null.
     */
    public int days;
    
    
    public String toString(){
        return "Journey[aid="+aid+",appid="+appid+",pubtime="+pubtime+",days="+days+",title="+title
               +",contents="+contents+",address="+address
               +",longitude="+longitude+",latitude="+latitude+",imgling="+imglink+",thumblink="+thumblink+
               ",registerable="+registerable+"]";
                 
    }
}
