/*
 * Shows CommentBean entries as rows with an avatar, author, time and message, alternating two
 * background colors by position parity. For the avatar, getView first tries a local file at the
 * path API.getLocalIcon gives for the URL. If that file cannot be decoded, it asks the async
 * loader. The URL is stored as the ImageView's tag, so a late loader callback only draws on a view
 * that still shows that URL. A null comment list is treated as empty.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class FansCommentAdapter extends BaseAdapter{

	private final String TAG = "FansCommentAdapter";
	private ArrayList<CommentBean> comments;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoaderPhoto imageLoader;
	
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	/**
	 * The activity supplies the layout inflater, and both row colors are parsed here once; an
	 * unreadable style color makes Color.parseColor throw.
	 */
	public FansCommentAdapter(Activity singleMsgAct,
			ArrayList<CommentBean> comments, AppModuleCellStyle cell) {
		this.comments = comments;
		this.context = singleMsgAct;
		this.cellStyle = cell;
		backColor = Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(this.cellStyle.getBackgroundColor2());
		inflater = singleMsgAct.getLayoutInflater();
		imageLoader = new AsyncImageLoaderPhoto();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of failing on size().
		return comments!=null?comments.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads the bound comment straight from the
		// comments list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fanswall_adapter_comments, null);
			holder = new Holder();
			holder.adapter = (LinearLayout) convertView.findViewById(R.id.fanswall_adpter_comment_relative);
			holder.header = (ImageView) convertView.findViewById(R.id.commenter_head_iv);
			holder.name = (TextView) convertView.findViewById(R.id.commenter_name_tv);
			holder.time = (TextView) convertView.findViewById(R.id.commenter_time_tv);
			holder.msg = (TextView) convertView.findViewById(R.id.comment_msg_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommentBean temp = comments.get(position);
		String url = temp.iconUrl;
		// Even rows get backColor and odd rows backColor2, reset on every bind because recycled
		// rows keep their last color.
		if(position % 2 == 0){
			holder.adapter.setBackgroundColor(backColor);
		}else{
			holder.adapter.setBackgroundColor(backColor2);
		}
		// The tag must be set before loading starts, since the callback compares the loaded URL
		// against it.
		holder.header.setTag(url);
		holder.name.setText(temp.author);
		holder.time.setText(temp.putime);
		holder.msg.setText(temp.message);
		// The callback captures this final reference, not the holder variable, so it always refers
		// to this exact ImageView.
		final ImageView tempIv = holder.header;
		// Rows with a null or empty icon URL skip the avatar loading and show the app icon.
		if (url != null && !"".equals(url)) {
			// Drawable.createFromPath returns null when the file is missing or undecodable, which
			// sends the avatar to the async loader instead.
			Drawable draw = Drawable.createFromPath(API.getLocalIcon(context, url));
			if(draw!=null){
				// Every avatar path rounds the image with the same radius argument of 5.
				holder.header.setImageBitmap(API.getRoundedIcon(draw,5));
			}else{
				Drawable cachedImage = imageLoader.loadDrawable(context,url,new AsyncImageLoaderPhoto.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,String imageUrl) {
								// A row rebound to another comment meanwhile no longer carries this URL.
								if (imageUrl.equals(tempIv.getTag())&&imageDrawable!=null) {
									tempIv.setImageBitmap(API.getRoundedIcon(imageDrawable, 5));
								}
							}
						});
				// A null return gets the app icon as a placeholder until the callback supplies the
				// image; a non-null drawable is shown rounded at once.
				if (cachedImage == null)
					holder.header.setImageResource(R.drawable.icon);
				else
					holder.header.setImageBitmap(API.getRoundedIcon(cachedImage, 5));
			}
		} else {
			holder.header.setImageResource(R.drawable.icon);
		}
		return convertView;
	}
	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	static class Holder {
		LinearLayout adapter;
		ImageView header;
		TextView name;
		TextView time;
		TextView msg;
	}
}
