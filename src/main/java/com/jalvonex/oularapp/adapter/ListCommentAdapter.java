/*
 * Binds CommentBean items to rows showing author, message and time, with backgrounds alternating
 * between two colours parsed from an AppModuleCellStyle. Rows are recycled through a ViewHolder
 * kept in the view tag. Text colours come from the app's colour resources on each bind, not from
 * the style.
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

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.List;

public class ListCommentAdapter extends BaseAdapter{
	private Context con;
	private LayoutInflater mInflater;
	private List<CommentBean> items;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int timeColor;
	public ListCommentAdapter(Context context, List<CommentBean> list,AppModuleCellStyle cell) {
		// Only a non-null list sets the adapter up; with null, every field, including items and
		// mInflater, keeps its default value.
		if(list != null){
		con = context;
		mInflater = LayoutInflater.from(context);
		items = list;
		cellStyle=cell;
		// Color.parseColor throws IllegalArgumentException if a style colour string cannot be
		// parsed.
		backColor  =  Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
		titleColor =  Color.parseColor(cellStyle.getTitleColor());
		contentColor =0;
		timeColor =Color.parseColor(cellStyle.getTimeColor());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commentadapter, null);

			holder = new ViewHolder();
			holder.adapter_comment=(LinearLayout)convertView.findViewById(R.id.linear_commentadapter);
			holder.commentAuthor = (TextView) convertView.findViewById(R.id.author);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			holder.commentTime = (TextView) convertView.findViewById(R.id.comment_pubtime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions use backColor and odd ones backColor2. The colour is reapplied on each
		// bind because a recycled row may have shown a row of the other parity.
		if(position%2==0){
			holder.adapter_comment.setBackgroundColor(backColor);
		}else{
			holder.adapter_comment.setBackgroundColor(backColor2);
		}
		CommentBean comment = items.get(position);
		holder.commentAuthor.setText(comment.author);
		holder.commentContent.setText(comment.message);

		// The time text is shown exactly as stored in the bean's putime field, with no formatting.
		holder.commentTime.setText(comment.putime);
		// Colours are looked up from resources on every bind, so a theme or resource override
		// changes all three text colours together.
		holder.commentContent.setTextColor(con.getResources().getColor(R.color.textcolor_level_content));
		holder.commentAuthor.setTextColor(con.getResources().getColor(R.color.textcolor_level_micro));
		holder.commentTime.setTextColor(con.getResources().getColor(R.color.textcolor_level_date_yellow));

		return convertView;
	}

	private class ViewHolder {
		LinearLayout adapter_comment;
		TextView commentContent;
		TextView commentAuthor;
		TextView commentTime;
	}
}
