/*
 * Static Handler slots that other parts of the app can set and read; each stays null until some
 * code assigns it.
 */
package com.jalvonex.oularapp.data;

import android.os.Handler;

/**
 * 应用中需要使用到的静态Handle对象
 * 
 */
public class DataCache {
	public static Handler handle_delete = null;
	public static Handler handle_stop_service = null;
	public static Handler handle_photo_position = null;

	public static Handler handler_information = null;
}
