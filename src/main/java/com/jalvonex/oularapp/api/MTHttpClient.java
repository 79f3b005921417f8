/*
 * Wraps one Apache DefaultHttpClient built in the constructor with 50-second pool-wait and
 * socket-read timeouts and TCP_NODELAY. post sends a POST with the given headers and form entity
 * and returns the body as a string only on status 200; getStreamFromUrl returns the body stream of
 * a GET. releaseConnection shuts down the client's connection manager; init builds a client only
 * when none exists, so the shut-down client stays in place.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MTHttpClient {

	Context context;
	private HttpClient client;
	public MTHttpClient(){
		init();
	}
	/**
	 * Synchronized, so posts on one instance run one at a time. Null headers return null without
	 * sending anything; a non-200 status or any exception also gives null.
	 */
	public synchronized String post(String url, Header[] headers,
			RequestParams parameters) {
		if (headers != null) {
			HttpPost httppost = new HttpPost(url);
			String tmp = null;
			if (parameters != null) {
				HttpEntity paramsEntity = parameters.getEntity();
				httppost.setEntity(paramsEntity);
			}
			httppost.setHeaders(headers);
			try {
				HttpResponse resp = client.execute(httppost);
				if (resp.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = resp.getEntity();
					// UTF-8 is used only when the response declares no charset.
					tmp = EntityUtils.toString(entity, HTTP.UTF_8);
				}
			} catch (Exception e) {
			}
			return tmp;
		}
		return null;
	}
	/**
	 * Returns the content stream on 200, otherwise null. The connection manager is shut down only
	 * on the paths that return null, so the caller can read the stream it gets.
	 */
	public InputStream getStreamFromUrl(String strUrl) {
		HttpGet mHttpGet = new HttpGet(strUrl);
		HttpResponse mHttpResponse;
		try {
			mHttpResponse = client.execute(mHttpGet);
			int code = mHttpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream inputStream = mHttpResponse.getEntity()
						.getContent();
				return inputStream;
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		// Reached on a non-200 status or an exception.
		releaseConnection();
		return null;
	}
	public void releaseConnection() {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
	private void init() {
		if (client == null) {
			HttpParams mHttpParams = new BasicHttpParams();
			// This timeout is the wait for a connection from the manager; SoTimeout bounds the
			// wait for data once connected.
			ConnManagerParams.setTimeout(mHttpParams, 50000);
			HttpConnectionParams.setSoTimeout(mHttpParams, 50000);
			HttpConnectionParams.setTcpNoDelay(mHttpParams, true);
			client = new DefaultHttpClient(mHttpParams);
		}

	}
}
