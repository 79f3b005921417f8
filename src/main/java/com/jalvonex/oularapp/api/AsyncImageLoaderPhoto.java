/*
 * Loads images by URL into Drawables on a background pool, caching them in memory with soft
 * references and on disk under the stored "STORE" value plus ".images/". loadDrawable returns the
 * cached Drawable at once while its soft reference still holds it; otherwise it returns null, and
 * a worker runs loadImageFromUrl, caches the result and posts it through a Handler to the
 * callback. loadImageFromUrl reuses a non-empty file named after the URL's last path segment, or
 * downloads it first.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.common.image.BitmapUtil;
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

public class AsyncImageLoaderPhoto {
	/**
	 * Keyed by URL; the collector may clear a referent, and a cleared entry makes the next call
	 * load the image again.
	 */
	private HashMap<String,SoftReference<Drawable>> imageCache=new HashMap<String,SoftReference<Drawable>>();
	private BlockingQueue queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * With an unbounded queue the executor never grows past its core size of one, so queued loads
	 * run one at a time in submission order.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 30, 180,
			TimeUnit.SECONDS, queue);
	
	public Drawable loadDrawable(final Context context,final String imageUrl,final ImageCallback imageCallback){
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> softReference=imageCache.get(imageUrl);
			Drawable drawable=softReference.get();
			if(drawable!=null){
				return drawable;
			}
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so the caller must have
		// one, and imageLoaded runs on that thread.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message message){
				imageCallback.imageLoaded((Drawable)message.obj, imageUrl);
			}
		};
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable=loadImageFromUrl(context, imageUrl);
				// A null result is cached too; its empty reference fails the check above, so the
				// URL is retried next time.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message=handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return null;
	}

	/**
	 * isClearCacheFile is not read, and this overload returns null whatever the three-argument
	 * call returned.
	 */
	public Drawable loadDrawable(boolean isClearCacheFile,final Context context,final String imageUrl,final ImageCallback imageCallback){
		loadDrawable(context, imageUrl, imageCallback);
		return null;
	}
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable,String imageUrl);
	}
	public static Drawable loadImageFromUrl(Context context, String imageUrl) {
		DataAccess da=new DataAccess(context);
		Drawable d = null;
		if (imageUrl == null)
		{
			return null;
		}
		String imageName = "";
		if (imageUrl != null && imageUrl.length() != 0) {
			imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		}
		String fileName = da.getString("STORE") + ".images/" + imageName;
		File file = new File(fileName);
		// Downloads only when nothing is at the path or the file is empty.
		if ((!file.exists() && !file.isDirectory()) || file.length() == 0L)
		{
			try
			{
				// Any IOException in this block ends with a null result, and the partly written file
				// is removed so that the next call downloads it again.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				URL url = new URL(imageUrl);
				InputStream is = url.openStream();
				for (int data = is.read(); data != -1; data = is.read())
				{
					fileOutputStream.write(data);
				}
				fileOutputStream.close();
				is.close();
				d = getDrawable(file.toString());
			}catch (IOException e){
				file.delete();
			}
		}
		else {
			d = getDrawable(file.toString());
		}
		return d;
	}
	public static Drawable getDrawable(String filePath)
	{
		Bitmap sourceImageBitmap = BitmapUtil.getBitmapByPath(filePath);
		return new BitmapDrawable(sourceImageBitmap);
	}

}
