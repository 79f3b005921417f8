/*
 * Gives a gallery count rows that cycle through three background drawables, keeping each row's
 * ImageView in its tag so recycled rows skip the lookup.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvonex.oularapp.app_10024.R;

/**
 * 主界面背景图适配器, 按顺序显示 bg1, bg2, bg3 ...
 */
public class HomeGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private int count;
	private int[] bgs = new int[] { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };

	public HomeGalleryAdapter(Context context, int count) {
		mContext = context;
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		// The item and its id are just the position; no data list backs the rows.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_gallery_adapter, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.iv_gallery_ItemImage);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// The modulo lets count exceed three, so position 4 shows bg2.
		imageView.setImageResource(bgs[position % bgs.length]);
		return convertView;
	}
}
