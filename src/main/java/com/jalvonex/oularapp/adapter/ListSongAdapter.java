/*
 * Lists SongAlbum entries as numbered song rows whose backgrounds alternate between two colours
 * from an AppModuleCellStyle. Whether a row is marked as playing is read from static fields of
 * Data on every bind. After Data changes, the list has to be redrawn, for example through
 * notifyDataSetChanged, for the mark to move.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.javabean.SongAlbum;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.List;

public class ListSongAdapter extends BaseAdapter {
	private Context con;
	private List<SongAlbum> songalbum;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;

	public ListSongAdapter(Context con, List<SongAlbum> songalbum,AppModuleCellStyle cell) {
		this.con = con;
		this.songalbum = songalbum;
		cellStyle = cell;
		// Color.parseColor throws IllegalArgumentException for a malformed style colour, so a bad
		// style fails here.
		backColor  =  Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
		titleColor =  Color.parseColor(cellStyle.getTitleColor());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.music_listitem, null);

			holder = new Holder();
			holder.adapter_music = (LinearLayout) convertView.findViewById(R.id.adapter_music_listitem);
			holder.songname = (TextView) convertView.findViewById(R.id.music_listitem_songName);//歌曲名称
			holder.albumname = (TextView) convertView.findViewById(R.id.music_listitem_albumName);//专辑名称
			holder.songIsPlay = (ImageView) convertView.findViewById(R.id.songisplay);//是音频播放器播放的图标
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Even positions use backColor and odd ones backColor2, so position 2 gets backColor and
		// position 5 gets backColor2.
		if(position%2==0){
			holder.adapter_music.setBackgroundColor(backColor);
		}else{
			holder.adapter_music.setBackgroundColor(backColor2);
		}

		//标识哪首歌曲正在播放
		if (Data.pos == position&&Data.albumid==Data.position) {
			// Both tests must hold: this position equals Data.pos and Data.albumid equals
			// Data.position. Otherwise the else branch restores the idle icon and title colour,
			// clearing a mark left on a recycled row.
			holder.songIsPlay.setImageResource(R.drawable.isplaying);
			// A fixed ARGB highlight, independent of the cell style.
			holder.songname.setTextColor(0xFF19CCE7);
		} else {
			holder.songIsPlay.setImageResource(R.drawable.music_not_play);
			holder.songname.setTextColor(titleColor);
		}

		// Numbers are 1-based and padded to two digits below ten: position 0 gives "01.", position
		// 8 gives "09.", position 9 gives "10.", and position 99 onward gives three digits.
		if(position<9){
			holder.songname.setText("0"+(position+1)+"."+songalbum.get(position).getAudioname());
		}else{
			holder.songname.setText((position+1)+"."+songalbum.get(position).getAudioname());
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return songalbum.size();
	}

	@Override
	public Object getItem(int position) {
		return songalbum.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		LinearLayout adapter_music;
		TextView songname;
		TextView albumname;
		ImageView songIsPlay;// 是否播放
	}
}
