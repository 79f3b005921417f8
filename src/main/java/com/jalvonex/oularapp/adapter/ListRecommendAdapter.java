/*
 * Binds Recommend items to rows with an icon, a name and a download button. Icons come from an
 * AsyncImageLoaderPhoto: a cached drawable is shown at once, otherwise a placeholder appears, and
 * the loader's callback later finds the row by its url tag within the ListView given to the
 * constructor. The recommend field is overwritten on each bind and only holds the item drawn last.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Recommend;

import java.util.ArrayList;

public class ListRecommendAdapter extends BaseAdapter {
	private ArrayList<Recommend> listRecommends = new ArrayList<Recommend>();
	private Context con;
	private Recommend recommend;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private ListView listView;

	public ListRecommendAdapter(Context context, ArrayList<Recommend> list,
			ListView listview) {
		con = context;
		// The list is held by reference, so changes to it appear only after the adapter is told
		// the data changed.
		listRecommends = list;
		listView = listview;
		asyncImageLoader = new AsyncImageLoaderPhoto();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// The inflater is fetched from the context only when a new row is needed; recycled
			// rows reuse the Holder from their tag.
			LayoutInflater inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.recommend, null);

			holder = new Holder();
			holder.recommend_image = (ImageView) convertView
					.findViewById(R.id.recommend_imageview);
			holder.recommend_name = (TextView) convertView
					.findViewById(R.id.recommend_name);
			holder.recommend_download = (Button) convertView
					.findViewById(R.id.recommend_btn_download);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		recommend = listRecommends.get(position);

		// Icons are applied as the view background, not its image source. A non-null return is
		// used at once, and null falls back to R.drawable.icon. The url tag lets the callback
		// find this row's view.
		holder.recommend_image.setTag(recommend.icon);
		Drawable cachedImage = asyncImageLoader.loadDrawable(con, recommend.icon,
				new AsyncImageLoaderPhoto.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// findViewWithTag returns the first matching view, so if two visible rows share an
				// icon url only one of them receives the late drawable.
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			holder.recommend_image.setBackgroundResource(R.drawable.icon);
		} else {
			holder.recommend_image.setBackgroundDrawable(cachedImage);
		}

		holder.recommend_name.setText(recommend.name);
		// A fresh listener is attached on every bind, replacing the one left from the row's
		// previous item.
		holder.recommend_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter instance.
	 */
	static class Holder {
		ImageView recommend_image;
		TextView recommend_name;
		Button recommend_download;
	}

	@Override
	public int getCount() {
		return listRecommends.size();
	}

	@Override
	public Object getItem(int position) {
		return listRecommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever items are inserted or removed.
		return position;
	}

}
