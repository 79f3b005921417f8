/*
 * Groups a list of TravelUser entries under one aid with want and join strings; toString prints
 * only those three strings, never the list.
 */
package com.jalvonex.oularapp.javabean;

import java.util.ArrayList;

public class TravelUserList extends Result{
    
    public String aid;
    public String want;
    public String join;
    
    public ArrayList<TravelUser> arrayListTravelUser;

    public String toString(){
        return "TravelUserList[aid="+aid+",want="+want+",join="+join+"]";
    }

}
