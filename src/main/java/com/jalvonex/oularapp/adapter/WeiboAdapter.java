/*
 * Binds a list of Weibo posts to list rows. Each row gets colours from a cell style, one shared
 * rounded avatar, content with smiley spans, counts, a source label and an optional quoted post.
 * Row images come from a saved file when one exists for the post's aid. Otherwise they come from
 * an asynchronous loader, whose callback finds the target ImageView by using the image URL as a
 * view tag in the ListView. Tapping a picture starts ImageViewZoomActivity with the large image
 * URL and a file name built from the aid. The holder, the current item and the decoded avatar live
 * in fields that are reused across getView calls.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.ImageViewZoomActivity;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderSns;
import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.javabean.WeiboOther;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WeiboAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Weibo> items;
	/**
	 * weibo, holder, imageUrl and weiboOther hold only the row currently being bound and are
	 * overwritten on every getView call. For that reason the click listeners capture curPos rather
	 * than reading these fields.
	 */
	private Weibo weibo;
	private ViewHolder holder;
	private Context con;
	private DataAccess dataAccess;
	/**
	 * Avatar decoded lazily on the first getView and reused for every later row while it is
	 * non-null.
	 */
	private Bitmap bitmap;
	private ListView listView;
	private int modId;
	LayoutInflater mLayoutInflater;
	PopupWindow popupWindow = null;
	
	private AppModuleCellStyle cellStyle;
	/**
	 * Parsed once in the constructor from the style's colour strings. backColor and backColor2
	 * alternate by row parity.
	 */
	private int backColor,backColor2,titleColor,contentColor,dateColor;
	private AsyncImageLoaderSns asyncImageLoader;

	private String imageUrl;
	private WeiboOther weiboOther;
	
	/**
	 * Colours are parsed eagerly, so a style string that Color.parseColor cannot read throws here
	 * rather than while scrolling. SmileyParser.init runs before getInstance so the shared parser
	 * exists when it is fetched.
	 */
	public WeiboAdapter(Context context, ListView listview,
			ArrayList<Weibo> it,AppModuleCellStyle cell,int modId) {
		mInflater = LayoutInflater.from(context);
		mLayoutInflater = LayoutInflater.from(context);
		items = it;
		this.modId=modId;
		con = context;
		dataAccess = new DataAccess(con);
		listView = listview;
		cellStyle=cell;
		backColor=Color.parseColor(cellStyle.getBackgroundColor());
		backColor2=Color.parseColor(cellStyle.getBackgroundColor2());
		titleColor=Color.parseColor(cellStyle.getUserNameColor());
		contentColor=Color.parseColor(cellStyle.getUserContentColor());
		dateColor=Color.parseColor(cellStyle.getTimeColor());
		asyncImageLoader = new AsyncImageLoaderSns();
		SmileyParser.init(con);
		parser = SmileyParser.getInstance();
	}
	
	public int getCount() {
		return items.size();
	}
	public Object getItem(int position) {
		return items.get(position);
	}
	/**
	 * The position doubles as the id, so an item's id changes when items before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup par) {
		// Captured as final so the click listeners below open the item at this row's position, not
		// whatever the shared weibo field holds when the click happens.
		final int curPos = position;
		
		// A recycled row reuses the ViewHolder stored as its tag and skips the findViewById
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_adapter, null);
			holder = new ViewHolder();
			holder.weibo_adater = (RelativeLayout) convertView
					.findViewById(R.id.weibo_adapter_relative);
			holder.image_icon = (ImageView) convertView
					.findViewById(R.id.imageview_weibo_icon);
			holder.image_small = (ImageView) convertView
					.findViewById(R.id.imageview_weibo_image);
			holder.title = (TextView) convertView.findViewById(R.id.weibo_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.weibo_content);
			holder.time = (TextView) convertView.findViewById(R.id.weibo_time);
			holder.weibo_other=(LinearLayout)convertView.findViewById(R.id.linear_weibo_other);
			holder.text_weibo_other=(TextView)convertView.findViewById(R.id.textview_weibo_other);
			holder.image_other=(ImageView)convertView.findViewById(R.id.imageview_weibo_other);
			holder.isHavePhoto=(ImageView)convertView.findViewById(R.id.sns_isphoto);
			holder.forward_count=(TextView)convertView.findViewById(R.id.sns_forward_count);
			holder.comment_count=(TextView)convertView.findViewById(R.id.sns_comment_count);
			holder.source=(TextView)convertView.findViewById(R.id.sns_source);
			holder.linear_forword_comment=(LinearLayout)convertView.findViewById(R.id.sns_forward_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The path is the stored STORE string plus .weibo/icon_<modId>.jpg, so every row in this
		// adapter shows the same icon, rounded with radius 15.
		if(bitmap == null){
			bitmap = API.getRoundedIcon(new BitmapDrawable(BitmapFactory.decodeFile(dataAccess.getString("STORE")
					+ ".weibo/icon_" + modId + ".jpg")), 15);
		}
		// Even positions get backColor and odd ones get backColor2. For example, position 3 gives
		// 3 % 2 = 1 and uses backColor2.
		if(position%2==0){
			holder.weibo_adater.setBackgroundColor(backColor);
		}else{
			holder.weibo_adater.setBackgroundColor(backColor2);
		}
		
		weibo = items.get(position);
		// The URL tag is what the async callback later matches with findViewWithTag. A recycled
		// view receives the new row's URL here, so a late load for its old URL no longer finds it.
		holder.image_small.setTag(weibo.getImage());
		imageUrl=weibo.getImage();
		// A null or empty URL hides both the thumbnail and the photo indicator.
		if(imageUrl==null || imageUrl.equals("")){
			holder.isHavePhoto.setVisibility(View.GONE);
			holder.image_small.setVisibility(View.GONE);
		}else{
			holder.isHavePhoto.setVisibility(View.VISIBLE);
			holder.image_small.setVisibility(View.VISIBLE);
			File file = new File(Util.getSavePhotoPath(weibo.aid));
			holder.image_small.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showBigImage(items.get(curPos));
				}
			});		
			// A saved file is used only when it is non-empty. A zero-length file falls through to
			// the async loader.
			if ((file.exists() || file.isDirectory()) && file.length()!=0) {
				holder.image_small.setImageDrawable(Drawable.createFromPath(file.toString()));
			}else{
				// A null return is treated as not yet available, so pic_bg is shown until the
				// callback supplies the drawable.
				Drawable cachedImage = asyncImageLoader.loadDrawable(con,
						weibo.getImage(), weibo.getAid() , new AsyncImageLoaderSns.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// The view is looked up by URL instead of through holder, because
								// holder points at whichever row was bound last.
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage == null) {
					holder.image_small.setImageResource(R.drawable.pic_bg);
				} else {
					holder.image_small.setImageDrawable(cachedImage);
				}
			}
		}
		holder.image_icon.setImageBitmap(bitmap);
		holder.title.setText(weibo.getName());
		holder.title.setTextColor(titleColor);
		holder.content.setText(parser.addSmileySpans(weibo.getContent()));
		//赋值评论转发数值及颜色
		holder.content.setTextColor(contentColor);
		holder.time.setText(weibo.getTime());
		holder.time.setTextColor(dateColor);
		holder.forward_count.setText(weibo.rt);
		holder.comment_count.setText(weibo.comnum);
		holder.forward_count.setTextColor(contentColor);
		holder.comment_count.setTextColor(contentColor);
		//来源
		if("sina".equals(dataAccess.getString("app_sns_type","sina"))){
			holder.source.setText("来自:新浪微博");
			holder.linear_forword_comment.setVisibility(View.VISIBLE);
		}else if("qq".equals(dataAccess.getString("app_sns_type", "sina"))){
			holder.source.setText("来自:腾讯微博");
			holder.linear_forword_comment.setVisibility(View.VISIBLE);
		}else if("rr".equals(dataAccess.getString("app_sns_type", "sina"))){
			holder.source.setText("来自:人人主页");
			holder.linear_forword_comment.setVisibility(View.GONE);
		}
		//显示被评论微博
		if(weibo.weiboOther!=null){
			holder.weibo_other.setVisibility(View.VISIBLE);
			weiboOther=weibo.weiboOther;
			holder.text_weibo_other.setText("@"+weiboOther.name+":"+weiboOther.content);
			holder.text_weibo_other.setTextColor(Color.parseColor(cellStyle.getOtherContentColor()));
			if(weiboOther.image!=null && !"".equals(weiboOther.image)){
				holder.isHavePhoto.setVisibility(View.VISIBLE);
				holder.image_other.setVisibility(View.VISIBLE);
				// Tagged and saved like the main image, but with the quoted post's URL and aid.
				holder.image_other.setTag(weiboOther.image);
				File file = new File(Util.getSavePhotoPath(weiboOther.aid));
				holder.image_other.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// weiboOther is read through curPos when the click happens, so the
						// listener opens the quoted post of the item at this position.
						showBigImageOther(items.get(curPos),items.get(curPos).weiboOther);
					}
				});		
				if ((file.exists() || file.isDirectory()) && file.length()!=0) {
					holder.image_other.setImageDrawable(Drawable.createFromPath(file.toString()));
				}else{
					Drawable cachedImage = asyncImageLoader.loadDrawable(con,
							weiboOther.image, weiboOther.aid , new AsyncImageLoaderSns.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage == null) {
						holder.image_other.setImageResource(R.drawable.pic_bg);
					} else {
						holder.image_other.setImageDrawable(cachedImage);
					}
				}
			}else{
				holder.image_other.setVisibility(View.GONE);
				holder.isHavePhoto.setVisibility(View.GONE);
			}
		}else{
			holder.weibo_other.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views. One instance is stored as the tag of each inflated row, so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout weibo_adater;
		ImageView image_icon, image_small,image_other,isHavePhoto;
		TextView title, content, time,text_weibo_other,forward_count,comment_count,source;
		LinearLayout weibo_other,linear_forword_comment;
	}
	
	
/**
 * Assigned in the constructor after SmileyParser.init and used in getView to turn content text
 * into smiley spans.
 */
SmileyParser parser;

	// 弹出 大位图的PopupWindow
	private void openPopupwin(final Bitmap mBitmap, ImageView parent) {
		if(mBitmap != null){
			ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.gridview_pop, null, true);
			ImageView BigView = (ImageView)menuView.findViewById(R.id.view_bigphoto);
			int width = mBitmap.getWidth();
		    int height = mBitmap.getHeight();
		    float scale = (float) height / width;
		    int n;
		    if(width>height){
		    	n = width;
		    }else{
		    	n = height;
		    }
		    Bitmap mBitmap2 = null;
		    if(n==width){
		    	Float scaleheight = new Float(480*scale);
			    int m = scaleheight.intValue();
			    mBitmap2 = API.resizeImage(mBitmap, 480, m);
		    }else{
		    	if(n==height){
			    	Float scalewidth = new Float(480/scale);
				    int m = scalewidth.intValue();
				    mBitmap2 = API.resizeImage(mBitmap, m, 480);
		    	}
		    }
			BigView.setBackgroundDrawable(new BitmapDrawable(mBitmap2));
			BigView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			// true makes the popup focusable. A background drawable must be set for outside
			// touches and Back to dismiss it.
			popupWindow = new PopupWindow(menuView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置PopupWindow的动画效果
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			// 设置PopupWindow显示的位置
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			popupWindow.update();
		 
		}
	}
	
	/**
	 * Starts the zoom activity with type TYPE_WEIBO, the URL from getBigimgae and a name of n_
	 * plus the aid plus .jpg. For aid 42 the name is n_42.jpg. The stored context starts the
	 * activity directly, so it must be one that can launch activities, such as an Activity.
	 */
	protected void showBigImage(Weibo weibo) {
		Intent in = new Intent(con,
				ImageViewZoomActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type",DataSet.TYPE_WEIBO);
		String big_image=weibo.getBigimgae();
		String fav_id="n_"+weibo.getAid();
		bundle.putString("url", big_image);
		bundle.putString("name",fav_id+".jpg");
		in.putExtras(bundle);
		con.startActivity(in);
	}
	protected void showBigImageOther(Weibo weibo,WeiboOther weiboOther) {
		Intent in = new Intent(con,
				ImageViewZoomActivity.class);
		Bundle bundle = new Bundle();
		// The name and the URL both come from the quoted post, so its picture is not saved as the
		// outer item's.
		String fav_id="n_"+weiboOther.aid;
		bundle.putInt("type",DataSet.TYPE_WEIBO);
		bundle.putString("url", weiboOther.bigimage);
		bundle.putString("name",fav_id+".jpg");
		in.putExtras(bundle);
		con.startActivity(in);
	}
	
	/**
	 * Downloads and decodes an image synchronously. It returns null if the URL is malformed, if
	 * connecting or reading throws IOException, or if BitmapFactory cannot decode the stream. It
	 * blocks on the network, so it must run off the UI thread. The local bitmap shadows the avatar
	 * field, so this method never changes the shared icon.
	 */
	public Bitmap returnBitMap(final String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		// A malformed URL has already been logged; returning early avoids calling openConnection
		// on null.
		if (myFileUrl == null) {
			return bitmap;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			// Closing happens after decodeStream has read the stream. If an IOException is thrown
			// earlier, the catch only logs it and the method returns null.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
