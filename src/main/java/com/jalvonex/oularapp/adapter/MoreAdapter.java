/*
 * Lists AppModule entries as rows with an asset icon and a name, with backgrounds alternating
 * between two fixed colours. Each bind reopens and decodes the icon from assets, using the
 * module's icon path unchanged.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.lib.AppModule;

import java.io.IOException;
import java.util.ArrayList;

public class MoreAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<AppModule> modules;
	private int color1;
	private int color2;
	public MoreAdapter(Context c, ArrayList<AppModule> modulesList) {
		mContext = c;
		modules = modulesList;
		color1=Color.parseColor("#FFFFFF");
		color2=Color.parseColor("#CDD1D9");
	}

	public int getCount() {
		return modules.size();
	}

	public Object getItem(int position) {
		// Returns the Integer position, not the AppModule; callers must look the module up in
		// modules.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_more, null);
			holder = new Holder();
			holder.adapter=(LinearLayout)convertView.findViewById(R.id.more_adapter);
			holder.imageView = (ImageView) convertView.findViewById(R.id.more_image);
			holder.text = (TextView) convertView.findViewById(R.id.more_text);

			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Even positions use color1 (white) and odd ones color2, so position 0 is white and
		// position 1 uses color2. The colour is reset on each bind.
		if (position % 2 == 0) {
			holder.adapter.setBackgroundColor(color1);
		} else {
			holder.adapter.setBackgroundColor(color2);
		}
		try {
			// The asset is decoded again on every bind; an IOException is only logged and leaves
			// the ImageView showing what it held before.
			holder.imageView.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(modules.get(position).getIcon())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The name is set after the icon, so a failed icon load still updates the text.
		holder.text.setText(modules.get(position).getName());
		return convertView;
	}

	static class Holder {
		LinearLayout adapter;
		ImageView imageView;
		TextView text;
	}
}
