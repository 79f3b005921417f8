/*
 * Loads a Drawable from a URL on a background pool, storing it on disk under a name the caller
 * supplies and caching it in memory with soft references. loadDrawable returns a cached Drawable
 * at once when its reference still holds it; otherwise it returns null, and a worker loads the
 * image, caches it and posts it through a Handler bound to the calling thread's Looper to the
 * callback. The disk file is reused when it exists and is not empty.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.oularapp.data.DataAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoaderSns {
	private HashMap<String,SoftReference<Drawable>> imageCache=new HashMap<String,SoftReference<Drawable>>();
	private static boolean isFanswal = false;
	private BlockingQueue queue = new LinkedBlockingQueue<Runnable>();
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 30, 180,
			TimeUnit.SECONDS, queue);

	/**
	 * The memory cache is keyed by imageUrl alone, so calls with the same URL but a different
	 * fileName get the same cached Drawable.
	 */
	public Drawable loadDrawable(final Context context,final String imageUrl,final String fileName, final ImageCallback imageCallback){
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> softReference=imageCache.get(imageUrl);
			Drawable drawable=softReference.get();
			if(drawable!=null){
				return drawable;
			}
		}
		
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message message){
				imageCallback.imageLoaded((Drawable)message.obj, imageUrl);
			}
		};
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable=loadImageFromUrl(context, imageUrl, fileName);
				// A null result is cached as an empty reference, which makes the next call load
				// again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message=handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return null;
	}
	
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable,String imageUrl);
	}
	/**
	 * Returns null when either argument is null. For fileName "42" the file is STORE +
	 * ".images/42.jpg".
	 */
	public static Drawable loadImageFromUrl(Context context, String imageUrl, String fileName) {
		DataAccess da=new DataAccess(context);
		Drawable d = null;

		if (imageUrl == null || fileName == null)
		{
			return null;
		}
		String savePath = da.getString("STORE") + ".images/" + fileName + ".jpg";
		File file = new File(savePath);

		if ((!file.exists() && !file.isDirectory()) || file.length() == 0L)
		{
			try
			{
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				URL url = new URL(imageUrl);
				InputStream is = url.openStream();
				// Copies the response one byte at a time until read returns -1.
				for (int data = is.read(); data != -1; data = is.read())
				{
					fileOutputStream.write(data);
				}
				fileOutputStream.close();
				is.close();
				// createFromPath returns null when the file cannot be decoded, and that null is
				// what the callback receives.
				d = Drawable.createFromPath(file.toString());
			}catch (IOException e){
				// a partly written file would be reused as the image next time
				file.delete();
			}
		}
		else {
			d = Drawable.createFromPath(file.toString());
		}
		return d;
	}

}
