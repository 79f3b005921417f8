/*
 * Fetches a user's account icon on a background thread and caches it in a file whose path
 * AccountSys gives for the user's uid. loadDrawable queues a task that calls loadImageFromUrl,
 * which reuses the cached file or downloads into it, then posts the Drawable to a Handler that
 * passes it to the caller's iconDownLoadCallBack. isLocalFileExists checks that same file,
 * isUrlValid probes a URL, and saveMyBitmap writes a bitmap as a downscaled JPEG.
 */
package com.jalvonex.oularapp.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.oularapp.api.API;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AccountIconLoader
{
	private UserInfo mUser;
	private static final int STATE_FINISH = 0x11;
	private static final int STATE_TIME_OUT = 0x12;
	private ThreadPoolExecutor executor; 
	private AccountSys mAccountSys;
	// 任务队列   
	private BlockingQueue queue;
	private Context context;
	public AccountIconLoader(UserInfo user,Context ctx)
	{
		mUser = user;
		mAccountSys = AccountSys.getInstance(ctx);
		
		queue = new LinkedBlockingQueue();
		// With an unbounded LinkedBlockingQueue the pool never grows past its single core thread,
		// so queued downloads run one after another.
		executor  = new ThreadPoolExecutor(1, 30, 180,TimeUnit.SECONDS, queue);
		// the loader is used once, so its thread ends after 180 idle seconds too
		executor.allowCoreThreadTimeOut(true);
	}

	public Drawable loadDrawable(final iconDownLoadCallBack imageCallback)
	{
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, usually the UI thread; the callback then runs there.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				// STATE_FINISH is reported even when the drawable is null after a failed download.
				imageCallback.downLoadCallBack((Drawable) message.obj,STATE_FINISH);
			}  
		};

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Drawable drawable = loadImageFromUrl(context, mUser.b_icon);

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});

		// The result only arrives through the callback; this return value is always null.
		return null;
	}

	public static interface iconDownLoadCallBack
	{
		public void downLoadCallBack(Drawable imageDrawable, int state);
	}
	
	public Drawable loadImageFromUrl(Context cotext,String url)
	{
		if(url == null)
		{
			return null;
		}
		
		String path = mAccountSys.getIconLocation(mUser.uid);
		File file = new File(path);
		Drawable d=null;
		//如果本地文件不存在才下载
		if(!(file.exists() || file.isDirectory()) || (file.length() == 0))
		{
			FileOutputStream fos;
			try
			{
				fos = new FileOutputStream(file);
				InputStream is = new URL(url).openStream();
				// Copies one byte per read call into the cache file, then decodes the icon from
				// that path.
				int data = is.read();
				while (data != -1) {
					fos.write(data);
					data = is.read();
				}
				fos.close();
				is.close();
				d = Drawable.createFromPath(file.toString());
				
			}catch (IOException e){
				// a part-written icon would be taken for the cached one, so it goes
				file.delete();
			}
		}
		else
		{
			d = Drawable.createFromPath(file.toString());
		}

		return d;
	}

	public boolean isLocalFileExists()
	{
		String path = mAccountSys.getIconLocation(mUser.uid);
		File file = new File(path);
		return file.exists();
	}
	
	public  synchronized Boolean isUrlValid(String urlStr){
		boolean judge=true;
		int counts = 0;
		if(urlStr==null||urlStr.length()<=0)return !judge;
		// A 200 response breaks out at once; other codes and exceptions each use up one of at most
		// three attempts.
		while(counts < 3){
			try {
				URL url = new URL(urlStr);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if(con.getResponseCode() == 200){
					break;
				}
				// a non-200 answer counts as a failed attempt
				judge=false;
				counts++;
			} catch (Exception e) {
				judge=false;
				counts++;
				urlStr=null;
				continue;
			}
		}
		return judge;
	}
	protected void saveMyBitmap(Bitmap mBitmap, String filePath) {
		File f = new File(filePath);
		f.getParentFile().mkdirs();
		try {
			f.createNewFile();
		} catch (IOException e) {
			
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int width=mBitmap.getWidth();
		int height=mBitmap.getHeight();
		// Scales the longer side down to 480 keeping the aspect: 960x540 gives scale 0.5625 and
		// 480x270, 600x1200 gives scale 2 and 240x480; a square falls in the first branch.
		float scale = (float)height/(float)width;
		int max;
		if (width > height)
		{
			max = width;
		}	
		else
		{
			max = height;
		}
		if (max == width && width > 480)
		{
			Float floatValue = new Float(480*scale);
			int scaledheight = floatValue.intValue();
			mBitmap = API.resizeImage(mBitmap,480,scaledheight);
		}
		else if (max == height && height > 480)
		{
			Float floatValue = new Float(480/scale);
			int scaledwidth = floatValue.intValue();
			mBitmap = API.resizeImage(mBitmap,scaledwidth,480);
		}
		// Written as JPEG at quality 70 into the stream opened above.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
