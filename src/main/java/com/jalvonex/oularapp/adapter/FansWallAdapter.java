/*
 * Binds FansWallMessage entries to rows of one of two layouts chosen by type_flag, each with an
 * avatar, an optional photo, an "author:message" line and a time. Both images follow one pattern.
 * The file name is the last segment of the URL, looked up under the directory named by
 * DataAccess's "STORE" string plus ".images/". An existing non-empty file is decoded directly.
 * Otherwise the async loader fetches the image, and its callback updates the ListView view tagged
 * with that URL. Avatars are rounded with radius 15. The row background depends on the layout
 * type, not on position.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.io.File;
import java.util.ArrayList;

public class FansWallAdapter extends BaseAdapter{
	private String TAG = "FansWallAdapter";
	private LayoutInflater		mInflater;
	private ArrayList<FansWallMessage> items;
	private FansWallMessage 	fansmessage;
	/**
	 * These per-bind fields, like fansmessage, imageUrl, fileName and fans_photoUrl, are
	 * overwritten on every getView call and only describe the row bound last.
	 */
	private ViewHolder			holder;
	private AppModuleCellStyle cellStyle;
	private Context			con;
	private Bitmap 				bitmap;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private String imageUrl = null;
	private Boolean TYPE_ITEM;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private int backColor;
	private int backColor2;
	SmileyParser parser;
	private ListView listView;
	private DataAccess dataAccess;
	private String fileName;
	private String fans_photoUrl;
	private class ViewHolder {
		LinearLayout fanswall_adapter_new;
		LinearLayout fanswall_adapter;
		ImageView	image_icon;
		TextView	fans_words;
		ImageView	imageview_fans_photo;
		TextView	fans_puttime;
	}

	public FansWallAdapter(Context context,ListView list_fanswords,ArrayList<FansWallMessage> it,AppModuleCellStyle cell) {
		this.mInflater = LayoutInflater.from(context);
		this.items = it;
		this.con = context;
		this.listView = list_fanswords;
		this.cellStyle = cell;
		// Used in getView to read the "STORE" string that prefixes the local image cache path.
		dataAccess = new DataAccess(con);
		backColor = Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(this.cellStyle.getBackgroundColor2());
		this.asyncImageLoader = new AsyncImageLoaderPhoto();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// type_flag true maps to view type 0 (fanswall_adapter) and false to 1
		// (fanswall_adapter_new). Values must stay below getViewTypeCount, so the list only passes
		// back a convertView of the same layout.
		if(items.get(position).type_flag == true){
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts exist, matching the two values getItemViewType returns.
		return 2;
	}
	public View getView(int position, View convertView, ViewGroup par) {
		//根据position获得对应的对象
		int type = getItemViewType(position);
		if(type == 0){
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.fanswall_adapter, null);
				holder = new ViewHolder();
				holder.fanswall_adapter = (LinearLayout)convertView.findViewById(R.id.fanswall_adapter);
				holder.image_icon = (ImageView)convertView.findViewById(R.id.imageview_fans_icon);
				holder.fans_words = (TextView)convertView.findViewById(R.id.fans_author_content);
				holder.imageview_fans_photo = (ImageView)convertView.findViewById(R.id.imageview_fans_photo);
				holder.fans_puttime = (TextView)convertView.findViewById(R.id.fans_puttime);
				
				// The background is set once at inflation, because a row of this type always uses
				// backColor; type 1 rows always use backColor2, so colors follow type rather than
				// position.
				holder.fanswall_adapter.setBackgroundColor(backColor);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		}else if(type == 1){
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.fanswall_adapter_new, null);
				holder = new ViewHolder();
				holder.fanswall_adapter_new = (LinearLayout)convertView.findViewById(R.id.fanswall_adapter_new);
				holder.image_icon = (ImageView)convertView.findViewById(R.id.imageview_fans_icon_new);
				holder.fans_words = (TextView)convertView.findViewById(R.id.fans_author_content_new);
				holder.imageview_fans_photo = (ImageView)convertView.findViewById(R.id.imageview_fans_photo_new);
				holder.fans_puttime = (TextView)convertView.findViewById(R.id.fans_puttime_new);
				
				holder.fanswall_adapter_new.setBackgroundColor(backColor2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		}
			fansmessage = items.get(position);
			imageUrl = fansmessage.icon;
			// Both image views are tagged with their URLs so the loader callbacks can find them
			// through listView.findViewWithTag.
			holder.image_icon.setTag(imageUrl);
			fans_photoUrl = fansmessage.thumblink;
			holder.imageview_fans_photo.setTag(fans_photoUrl);
            // A null or empty thumbnail URL hides the photo view; the else branch sets VISIBLE
            // again because a recycled row may have been hidden.
            if(fans_photoUrl==null||fans_photoUrl.equals("")){
                 holder.imageview_fans_photo.setVisibility(View.GONE);
            }else{
                 holder.imageview_fans_photo.setVisibility(View.VISIBLE);
                 // Takes the text after the last slash: "a/b/pic.jpg" gives "pic.jpg", and a URL
                 // with no slash gives index -1 + 1 = 0, the whole string.
                 fileName = fans_photoUrl.substring(fans_photoUrl.lastIndexOf("/")+1);
                 // The STORE value is joined to ".images/" without adding a separator.
                 File file = new File(dataAccess.getString("STORE")+".images/"+fileName);
                 // The loader is used when the cached file is absent or zero bytes long, so an
                 // empty file gets downloaded again.
                 if(!(file.exists() || file.isDirectory())||file.length()==0){
                     Drawable cachedImage = asyncImageLoader.loadDrawable(con,fans_photoUrl,
                             new AsyncImageLoaderPhoto.ImageCallback() {
                         public void imageLoaded(Drawable imageDrawable,String imageUrl) {
                             ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                             if (imageViewByTag != null) {
                                 imageViewByTag.setImageDrawable(imageDrawable);
                             }
                         }
                     });
                     // A null result shows the pic_bg placeholder until the callback sets the
                     // image; otherwise the cached drawable appears at once.
                     if(cachedImage == null){
                         holder.imageview_fans_photo.setImageResource(R.drawable.pic_bg);
                     }else{
                         holder.imageview_fans_photo.setImageDrawable(cachedImage);
                     }
                 }else{
                     holder.imageview_fans_photo.setImageDrawable(Drawable.createFromPath(file.toString()));
                 }
            }
            // Avatars load only for non-empty URLs starting with "http", using the same
            // local-file-then-loader steps as the photo.
            if(imageUrl!=null&&!imageUrl.equals("")&&imageUrl.startsWith("http")){
            	fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
           	    File file = new File(dataAccess.getString("STORE")+".images/"+fileName);
            if(!(file.exists() || file.isDirectory())||file.length()==0){
                //如果沒有文官，則從網址下載文件，或者文件為空也要重新下載
            	Drawable cachedImage = asyncImageLoader.loadDrawable(con,imageUrl,
                        new AsyncImageLoaderPhoto.ImageCallback() {
                              public void imageLoaded(Drawable imageDrawable,String imageUrl) {
                                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                                    if (imageViewByTag != null) {
								// The callback rounds with the same radius 15 as the direct paths,
								// so late and immediate avatars look alike.
								imageViewByTag.setImageBitmap(API.getRoundedIcon(imageDrawable,15));
                                  }
                }
                 });
            // A null result shows the app icon until the download callback replaces it.
            if(cachedImage == null){
                 holder.image_icon.setImageResource(R.drawable.icon);
            }else{
            	holder.image_icon.setImageBitmap(API.getRoundedIcon(cachedImage,15));
            }
		          }else{
	              //如果有文件，则說取文件資料
               Drawable drawable = Drawable.createFromPath(file.toString());
               holder.image_icon.setImageBitmap(API.getRoundedIcon(drawable,15));
		          }
             }
			holder.fans_puttime.setText(fansmessage.puttime);
			// Author and message are joined with a colon, so author "fan" and message "hello"
			// display as "fan:hello".
			holder.fans_words.setText(fansmessage.author+":"+fansmessage.message);
		return convertView;
	}

}
