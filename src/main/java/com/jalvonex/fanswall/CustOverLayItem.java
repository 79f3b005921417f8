/*
 * A map overlay item that carries a FansWallMessage and turns its icon URL into the item's marker.
 * The full constructor uses a cached avatar file if one exists, otherwise asks
 * AsyncImageLoaderPhoto for it. Each image obtained is drawn into the activity's map_marker view
 * over the headimage background and captured as the marker bitmap. The three-argument constructor
 * sets up none of this.
 */
package com.jalvonex.fanswall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.FansWallMessage;

import java.io.File;

/**
 * 自定义CustOverLayItem
 *
 */
public class CustOverLayItem extends OverlayItem{
	/**
	 * 图片的缓存
	 */
	private AsyncImageLoaderPhoto asyncImageLoader;
	private Activity context;
	private FansWallMessage message;
	private Drawable drawable;
	private DataAccess dataAccess;
	
	public CustOverLayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	public CustOverLayItem(Activity context,GeoPoint point, String title, String snippet,FansWallMessage message) {
		super(point, title, snippet);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		this.message = message;
		this.context = context;
		dataAccess = new DataAccess(context);
		showDrawable(message.icon);
	}

	/**
	 * Replacing the message does not rebuild the marker, which comes only from the icon given to
	 * the constructor.
	 */
	public void setMessage(FansWallMessage msg){
		this.message = msg;
	}
	
	public FansWallMessage getMessage(){
		return message;
	}
	
	/**
	 * 通过url加载头像，如果本地存在缓存的头像文件，那么就取出
	 * @param imageUrl
	 */
	private void showDrawable(String imageUrl) {
		if(imageUrl != null && !imageUrl.equals("")){
			// The cache name is the 10 characters starting 3 past the last "cn"; with "cn" at
			// index 20 it is characters 23 to 32. Too short a tail makes substring throw out of
			// the constructor.
			File file = new File(dataAccess.getString("STORE") + ".images/"
					+ imageUrl.substring(imageUrl.lastIndexOf("cn") + 3, imageUrl.lastIndexOf("cn") + 13) + ".jpg");
			if ((file.exists() || file.isDirectory()) && file.length() != 0) {
				Drawable tmpDrawable = Drawable.createFromPath(file
						.toString());
				this.setMarker(processDrawable(tmpDrawable));
			} else {
				// A non-null return is used at once; otherwise the callback sets the marker once
				// loading finishes.
				Drawable cacheImage = asyncImageLoader.loadDrawable(true, context, imageUrl,
						new AsyncImageLoaderPhoto.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
													String imageUrl) {
								CustOverLayItem.this.setMarker(processDrawable(imageDrawable));
							}
						});
				if (cacheImage != null) {
					this.setMarker(processDrawable(cacheImage));
				}
			}
		}
		
	}
	
	
	/**
	 * 将头像放入标记视图并生成标记图片
	 * @param drawable 需进行加工的图片
	 * */
	private Drawable processDrawable(Drawable drawable){
		// Needs a map_marker view in the activity's layout and reuses it for every item, so each
		// bitmap is captured before the next call overwrites the view.
		ImageView iv = (ImageView) context.findViewById(R.id.map_marker);
		iv.setImageDrawable(drawable);
		iv.setBackgroundResource(R.drawable.headimage);
		Bitmap bmp = API.loadBitmapFromView(iv);
		return new BitmapDrawable(bmp);
	}
}
