/*
 * Builds a photo's file path as STORE + ".images/" + id + ".jpg", the layout AsyncImageLoaderSns
 * saves to.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;

import com.jalvonex.oularapp.data.DataAccess;

public class Util {
public static Context m_context = null;
    public static String getSavePhotoPath(String id) {
        String location = DataAccess.getInstance().getString("STORE");
        return location + ".images/" + id + ".jpg";
    }
}
