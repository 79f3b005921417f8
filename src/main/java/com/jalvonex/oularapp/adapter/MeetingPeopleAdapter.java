/*
 * Binds MeetingPeople items to rows showing name, company and job, with backgrounds alternating
 * between two fixed colours. Rows reuse a ViewHolder stored in the view tag. The meetingPeople
 * field is overwritten on each bind and holds only the item drawn last.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.MeetingPeople;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class MeetingPeopleAdapter extends BaseAdapter {
	private ArrayList<MeetingPeople> listMeetingPeople = new ArrayList<MeetingPeople>();
	private MeetingPeople meetingPeople = new MeetingPeople();
	private Context con;
	private String imageUrl;
	private LayoutInflater mInflater;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private AsyncImageLoaderPhoto asyncImageLoader;

	public MeetingPeopleAdapter(Context context, ArrayList<MeetingPeople> list,
			AppModuleCellStyle cell) {
		mInflater = LayoutInflater.from(context);
		// The list is held by reference, so later changes appear only once the adapter is told the
		// data changed.
		listMeetingPeople = list;
		con = context;
		cellStyle = cell;

		// Row colours are literals; the cell style is stored but not read here, so it does not
		// change this list's shading.
		backColor = Color.parseColor("#FFFFFF");
		backColor2 = Color.parseColor("#CDD1D9");
	}

	public int getCount() {
		return listMeetingPeople.size();
	}

	public Object getItem(int position) {
		return listMeetingPeople.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_meeting_people, null);

			holder = new ViewHolder();
			holder.adapter = (LinearLayout) convertView.findViewById(R.id.meeting_people_adapter);
			holder.username = (TextView) convertView.findViewById(R.id.meeting_people_name);
			holder.company = (TextView) convertView.findViewById(R.id.meeting_people_company);
			holder.job = (TextView) convertView.findViewById(R.id.meeting_people_job);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions use backColor and odd ones backColor2, so position 4 gets backColor and
		// position 7 gets backColor2. The colour is reset on every bind for recycled rows.
		if (position % 2 == 0) {
			holder.adapter.setBackgroundColor(backColor);
		} else {
			holder.adapter.setBackgroundColor(backColor2);
		}
		meetingPeople = listMeetingPeople.get(position);

		// All three texts are set on every bind, so a recycled row shows none of its previous
		// person.
		holder.username.setText(meetingPeople.username);
		holder.company.setText(meetingPeople.company);
		holder.job.setText(meetingPeople.job);

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		LinearLayout adapter;
		TextView username;
		TextView company;
		TextView job;
	}

}
