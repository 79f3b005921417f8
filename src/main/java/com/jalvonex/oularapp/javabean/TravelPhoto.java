/*
 * Plain serializable record of one photo, carrying the same aid field as Travel plus an uploader
 * name, date, full image link and thumbnail link.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class TravelPhoto implements Serializable{
    
    private static final long serialVersionUID = 1L;

    public String aid;
    public String username;
    public String imgpubdate;
    public String imglink;
    public String thumblink;
    
    public String toString(){
        return "travelphoto[aid="+aid+",username="+username+",imgpubdate="+imgpubdate+",imglink="+imglink+
               ",thumblink="+thumblink+"]";
    }

}
