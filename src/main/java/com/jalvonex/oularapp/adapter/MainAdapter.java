/*
 * Shows AppModule entries as icon-and-name cells and reads each icon from the app's assets on
 * every bind. A stored "isHigh" flag in DataAccess chooses between the module's icon path as given
 * and a derived "@2x" file name.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.lib.AppModule;

import java.io.IOException;
import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<AppModule> modules;
	private DataAccess dataAccess;
	private String bgPath;
	
	public MainAdapter(Context c,
			ArrayList<AppModule> modulesList) {
		mContext = c;
		dataAccess = new DataAccess(mContext);
		modules = modulesList;
	}

	public int getCount() {
		return modules.size();

	}

	public Object getItem(int position) {
		// Returns the position itself, not the AppModule, so callers must index modules to reach
		// the module.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mainadapter, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
			holder.text = (TextView) convertView.findViewById(R.id.textView_ItemText);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.text.setText(modules.get(position).getName());
		
		bgPath=modules.get(position).getIcon();
		// High-resolution screens use the "@2x" variant of the icon asset
		if(dataAccess.getBoolean("isHigh")){
			bgPath=bgPath.substring(bgPath.lastIndexOf("/")+1, bgPath.lastIndexOf("."))+"@2x.png";
			try {
				holder.imageView.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(bgPath)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				// In this branch the module's icon path is opened unchanged as an asset path.
				holder.imageView.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(bgPath)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	static class Holder{
		ImageView imageView;
		TextView text;
	}

}
