/*
 * Binds a list of Travel entries to reminder rows. Each row shows a shortened title, whether the
 * entry's time has passed or is still ahead, and how many whole days lie between it and now. The
 * reference time is read once, in the constructor, so every row is measured against that same
 * moment.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Travel;

import java.util.ArrayList;

public class RemindAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context con;
	private ArrayList<Travel> listJourney = new ArrayList<Travel>();
	private Travel travel = new Travel();
	/**
	 * Seconds since the epoch when the adapter was built. travel.days is compared against it in
	 * seconds, which is why the difference is later divided by 86400.
	 */
	int  Current_time;

	public RemindAdapter(Context context, ArrayList<Travel> remind) {
		mInflater = LayoutInflater.from(context);
		listJourney = remind;
		con = context;
		Current_time = (int)(System.currentTimeMillis()/1000);
	}

	@Override
	public int getCount() { 
		return listJourney.size(); 
		}

	@Override
	public Object getItem(int position) {
		return listJourney.get(position);
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_remind, null);
				holder = new ViewHolder();
				holder.left=(TextView) convertView.findViewById(R.id.adapter_remind_left);
				holder.link=(TextView) convertView.findViewById(R.id.adapter_remind_link);
				holder.days=(TextView) convertView.findViewById(R.id.adapter_remind_days);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				travel = listJourney.get(position);
				// Titles longer than 10 characters are cut. A 12-character title shows its first 9
				// characters followed by "..".
				holder.left.setText("距  "+ 
						(travel.title.length()>10?travel.title.subSequence(0, 9)+"..":travel.title));
				// A difference of exactly zero takes the else branch, so an entry due at this very
				// second counts as still ahead.
				if(Current_time - travel.days>0){
					holder.link.setText("已过");
					holder.days.setBackgroundResource(R.drawable.background_tv_time);
				}else{
					holder.link.setText("还有");
					holder.days.setBackgroundResource(R.drawable.background_tv_recent);
					}
				// Integer division truncates toward zero before Math.abs drops the sign. A
				// difference of 129600 seconds (1.5 days) in either direction therefore shows 1.
				holder.days.setText(""+Math.abs((Current_time - travel.days)/(60*60*24)));
		return convertView;
		}
	private class ViewHolder {
		TextView left;
		TextView link;
		TextView days;
	}

}
