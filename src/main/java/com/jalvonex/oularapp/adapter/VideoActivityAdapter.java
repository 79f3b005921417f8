/*
 * Binds SumVideo entries to rows with a cover image, a title and counters for favourites, plays
 * and comments. Row backgrounds alternate between the cell style's two background colors, and the
 * title uses the style's title color. The three counters share one fixed grey. Each cover image
 * view is tagged with its URL and the cover is requested from AsyncImageLoaderPhoto; a placeholder
 * icon is shown when nothing is cached, and the callback finds the view again through the
 * ListView.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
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

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.SumVideo;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class VideoActivityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SumVideo> videos;
	private AppModuleCellStyle cellStyle;
	private int titleColor;
	private int backColor;
	private int backColor2;
	private AsyncImageLoaderPhoto asyncImageLoader;

	private ListView listView;
	private String imageUrl;
	private int  color ;
	/**
	 * Color.parseColor throws IllegalArgumentException for a style string it cannot read, so
	 * construction fails on an unreadable cell style.
	 */
	public VideoActivityAdapter(Context context, ArrayList<SumVideo> sumVido,
			AppModuleCellStyle cellStyle,ListView lv) {
		mContext = context;
		videos = sumVido;
		this.cellStyle = cellStyle;
		asyncImageLoader = new AsyncImageLoaderPhoto();
		titleColor = Color.parseColor(this.cellStyle.getTitleColor());
		backColor = Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(this.cellStyle.getBackgroundColor2());
		listView=lv;
		color=Color.parseColor("#8D8C8D");
	}

	public int getCount() {
		return videos.size();
	}

	public Object getItem(int position) {
		return videos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		if (convertView == null) {
			// The inflater is fetched from the context only when a new row has to be inflated.
			// Recycled rows skip this step.
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.videoactivityadapter,null);
			holder= new Holder();
			holder.adapter_video =(LinearLayout) convertView.findViewById(R.id.adapter_videoitem);
			holder.videoPhoto=(ImageView) convertView.findViewById(R.id.video_cover);
			holder.desc = (TextView) convertView.findViewById(R.id.videoadapter_desc);
			holder.comment_fav=(TextView) convertView.findViewById(R.id.videoadapter_comment_fav);
			holder.comment_play= (TextView) convertView.findViewById(R.id.videoadapter_comment_play);
			holder.comment_text =(TextView) convertView.findViewById(R.id.videoadapter_comment_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			// Position 0 gets backColor, position 1 gets backColor2, position 2 gets backColor
			// again, and so on. The color is set on every bind so a recycled row takes the color
			// of its new position.
			if(position%2==0 ){
				holder.adapter_video.setBackgroundColor(backColor);
			}else{
				holder.adapter_video.setBackgroundColor(backColor2);
			}
			SumVideo video =videos.get(position);
			imageUrl=video.getVideoimagelink();
			holder.videoPhoto.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(mContext, imageUrl, new AsyncImageLoaderPhoto.ImageCallback(){
				@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							 // The callback's imageUrl parameter shadows the field of the same
							 // name. The lookup therefore uses the URL this download was requested
							 // for, not the one bound most recently.
							 ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							  if (imageViewByTag != null&&imageDrawable!=null) {
								  imageViewByTag.setImageDrawable(imageDrawable);
								  }
					}
			});
			
			if (cachedImage == null) {
				holder.videoPhoto.setImageResource(R.drawable.icon);
			}else {
				holder.videoPhoto.setImageDrawable(cachedImage);
				}
			holder.desc.setText(video.getVideotitle());
			holder.desc.setTextColor(titleColor);
			holder.comment_fav.setText(video.getVideofav());
			holder.comment_play.setText(video.getVideoplaycount()); 
			holder.comment_text.setText(video.getVideocomcount());
			holder.comment_fav.setTextColor(color);
			holder.comment_play.setTextColor(color);
			holder.comment_text.setTextColor(color);
			return convertView;

	}
	static class Holder {
		// 视频封面
		ImageView videoPhoto;
		// 视频标题
		TextView desc;
		/**
		 * Row container whose background color alternates by position.
		 */
		LinearLayout adapter_video;
		// 收藏数
		TextView comment_fav;
		// 播放次数
		TextView comment_play;

		// 评论数
		TextView comment_text;
	}

}
