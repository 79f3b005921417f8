/*
 * Plain record of a uid, username and content; unlike Travel and TravelPhoto it is not
 * Serializable.
 */
package com.jalvonex.oularapp.javabean;

public class TravelUser {
    
    public String uid;
    public String username;
    public String content;
    
    public String toString(){
        return "Travel[uid="+uid+",username="+username+",content="+content+"]";
    }

}
