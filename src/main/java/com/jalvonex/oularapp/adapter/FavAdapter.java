/*
 * Binds a list of Fav entries to favourites rows, giving them alternating background colours and
 * text colours taken from a cell style. Check state lives in the static itemStatus array, which
 * the constructor sizes to the list. When the static isCheck flag is true, each row shows a
 * checkbox whose listener writes that row's state into the array. getSelectedItemIndexes then
 * reads out the checked positions and clears them. The row's image area depends on fav.type: a
 * cover decoded from a file path, a centre overlay for video and news, or nothing for book.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Fav;
import com.jalvonex.oularapp.javabean.SumPhoto;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class FavAdapter extends BaseAdapter {

	ArrayList<Fav> item;
	int GalleryItemBackground;
	private Context mContext;
	private Fav fav;
	/**
	 * Read on every getView call, so flipping it changes only the rows that are bound after the
	 * change.
	 */
	public static boolean isCheck = false;
	/**
	 * Static and shared by every instance; each constructor replaces it, which drops any check
	 * state left by a previous FavAdapter. While isCheck is true, getView indexes it by position,
	 * so the list must not grow past its size at construction.
	 */
	public static boolean[] itemStatus;
	SumPhoto photo;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private DataAccess dataAccess;

	/**
	 * Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so a
	 * bad style fails here rather than while drawing rows.
	 */
	public FavAdapter(Context c, ArrayList<Fav> item, AppModuleCellStyle cell) {
		mContext = c;
		dataAccess=new DataAccess(mContext);
		FavAdapter.itemStatus = new boolean[item.size()];
		this.item = item;
		cellStyle = cell;
		backColor = Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
		titleColor = Color.parseColor(cellStyle.getTitleColor());
		contentColor = Color.parseColor(cellStyle.getContentColor());
		dateColor = Color.parseColor(cellStyle.getTimeColor());
	}

	class Holder {
		ImageView imageView;
		RelativeLayout adapter_fav;
		ImageView image_center;
		CheckBox checkBox;
		TextView fav_title;
		TextView fav_source;
		TextView fav_pubdate;
		FrameLayout frame_fav;
		LinearLayout linear_fav;
	}

	public int getCount() {
		return this.item.size();
	}

	public Object getItem(int position) {
		return this.item.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.favadapter, null);
			holder = new Holder();
			holder.adapter_fav = (RelativeLayout) convertView.findViewById(R.id.adatper_favitem);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_fav_video_cover);
			holder.image_center = (ImageView) convertView.findViewById(R.id.imagebutton_fav_video_play);
			holder.fav_title = (TextView) convertView.findViewById(R.id.fav_title);
			holder.fav_source = (TextView) convertView.findViewById(R.id.fav_source);
			holder.fav_pubdate = (TextView) convertView.findViewById(R.id.fav_pubtime);
			holder.frame_fav = (FrameLayout) convertView.findViewById(R.id.framelayout_favadapter);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_fav_delete);
			holder.linear_fav = (LinearLayout) convertView.findViewById(R.id.linear_fav);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Even positions get backColor and odd ones backColor2; for example, position 0 uses
		// backColor and position 3 uses backColor2.
		if (position % 2 == 0) {
			holder.adapter_fav.setBackgroundColor(backColor);
		} else {
			holder.adapter_fav.setBackgroundColor(backColor2);
		}
		if (isCheck) {
			// The right padding of 50 pixels makes room for the checkbox that is shown in check
			// mode.
			holder.linear_fav.setPadding(0, 0, 50, 0);
			holder.checkBox.setVisibility(View.VISIBLE);
			// The new listener is attached before setChecked. A recycled row's old listener would
			// otherwise receive this row's value and write it into the previous position's slot.
			holder.checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(pos));

			if (itemStatus[pos]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			// The listener stays attached in this mode, but the checkbox is hidden, so it cannot
			// change.
			holder.linear_fav.setPadding(0, 0, 0, 0);
			holder.checkBox.setVisibility(View.GONE);
		}
		// The shared fav field is overwritten on every call and holds only the item bound most
		// recently.
		fav = this.item.get(position);
		switch (fav.type) {
		case DataSet.TYPE_MUSIC:
			holder.frame_fav.setVisibility(View.VISIBLE);
			holder.image_center.setVisibility(View.GONE);
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
			// the cover empty.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(fav.icon));
			break;
		case DataSet.TYPE_VIDEO:
			holder.frame_fav.setVisibility(View.VISIBLE);
			holder.image_center.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(fav.icon));
			break;
		case DataSet.TYPE_ABLUM:
			holder.frame_fav.setVisibility(View.VISIBLE);
			holder.image_center.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(fav.icon));
			break;
		case DataSet.TYPE_NEWS:
			holder.frame_fav.setVisibility(View.GONE);
			holder.image_center.setVisibility(View.VISIBLE);
			break;
		case DataSet.TYPE_WEIBO:
			holder.frame_fav.setVisibility(View.VISIBLE);
			holder.image_center.setVisibility(View.GONE);
			// The icon path is the STORE value joined with no separator to
			// ".weibo/icon_<mod_id>.jpg"; for example, mod_id 7 gives "<store>.weibo/icon_7.jpg".
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(dataAccess.getString("STORE") + ".weibo/" + "icon_" + fav.mod_id + ".jpg"));
			break;
		case DataSet.TYPE_BOOK:
			holder.frame_fav.setVisibility(View.GONE);
			holder.image_center.setVisibility(View.GONE);
			break;
		// Unknown types leave the visibilities and image from whatever row was recycled.
		default:
			break;
		}
		holder.fav_title.setText(fav.title);
		holder.fav_source.setText(fav.left);
		holder.fav_pubdate.setText(fav.right);
		holder.fav_title.setTextColor(titleColor);
		holder.fav_source.setTextColor(contentColor);
		holder.fav_pubdate.setTextColor(dateColor);
		return convertView;
	}

	/**
	 * Remembers the position it was created for and mirrors that checkbox's state into itemStatus.
	 */
	class MyCheckBoxChangedListener implements CheckBox.OnCheckedChangeListener {
		int position;
		Message msg = null;

		MyCheckBoxChangedListener(int position) {
			this.position = position;
			if (msg == null) {
				msg = new Message();
			}
		}
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				FavAdapter.itemStatus[position] = true;
			} else {
				FavAdapter.itemStatus[position] = false;
			}
		}
	}

	/** Returns the checked positions and clears all check states. */
	public static int[] getSelectedItemIndexes() {
		int[] result;
		// A null or empty array yields an empty result, so callers never receive null.
		if (FavAdapter.itemStatus == null || FavAdapter.itemStatus.length == 0) {
			result = new int[0];
		} else {
			int length = FavAdapter.itemStatus.length;
			int index = 0;
			// The first pass counts checked entries to size the result, because the second pass
			// clears each entry as it goes. For example, [false, true, true] gives {1, 2} and
			// leaves all three false.
			for (int i = 0; i < length; i++) {
				if (FavAdapter.itemStatus[i]) {
					index++;
				}
			}
			result = new int[index];
			index = 0;
			for (int i = 0; i < length; i++) {

				if (FavAdapter.itemStatus[i]) {
					result[index++] = i;
				}
				FavAdapter.itemStatus[i] = false;

			}
		}
		return result;
	}
}
