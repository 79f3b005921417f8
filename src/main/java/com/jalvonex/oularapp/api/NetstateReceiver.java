package com.jalvonex.oularapp.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * On each broadcast, sends IS_CONNECTED (5) or IS_NOT_CONNECTED (6) to the handler.
 */
public class NetstateReceiver extends BroadcastReceiver {
	private Handler mHandler;
	private Context mAct;
	private NetstateReceiver mReceiver;
	public static final int IS_CONNECTED = 5;
	public static final int IS_NOT_CONNECTED = 6;
	private NetstateReceiver() {
	}

	public NetstateReceiver(final Handler handler,final Context act) {
		this.mHandler = handler;
		this.mAct = act;
		// mReceiver is always null in a new instance, so register and unregister act on this
		// receiver, which holds the handler.
		if (mReceiver == null) {
			mReceiver = this;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo gprs = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifi = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Counts as connected if either mobile or Wi-Fi reports connected. A device without one of
		// them has no info for it.
		if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
			mHandler.sendEmptyMessage(IS_NOT_CONNECTED);
		} else {
			mHandler.sendEmptyMessage(IS_CONNECTED);
		}
	}
	public void register(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mAct.registerReceiver(mReceiver, filter);
	}
	/**
	 * Must follow register on the same context. Unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	public void unregister(){
		mAct.unregisterReceiver(mReceiver);
	}

}
