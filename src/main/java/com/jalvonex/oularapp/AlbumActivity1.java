/*
 * Shows one set of photos as a grid that can be switched to a list, and opens GalleryPhoto on a
 * tap. The launching Bundle chooses the source: for DataSet.TYPE_TRAVEL, LoadJourneyPhotoTask
 * fetches journey photos for the "aid" string and puts a TravelPhotoAdapter and its click listener
 * on the grid; otherwise the serialized "photos" list is shown at once through load. onClick and
 * updateLayout swap which view is visible and give the newly shown one an adapter for whichever
 * source is in use. A missing Bundle ends the activity with a toast.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.AlbumnActivityAdapter;
import com.jalvonex.oularapp.adapter.TravelPhotoAdapter;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.javabean.TravelPhoto;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class AlbumActivity1 extends Activity implements View.OnClickListener {

	/**
	 * Album photos from the Bundle; stays empty for the travel source.
	 */
	ArrayList<PhotoAlbum> photos = new ArrayList<PhotoAlbum>();
	/**
	 * Journey photos set by LoadJourneyPhotoTask; a non-null travel_adapter is how the rest of the
	 * class tells that this source is in use.
	 */
	ArrayList<TravelPhoto> journeyPhoto = new ArrayList<TravelPhoto>();
	private DataAccess dataAccess;
	private Button btnBack;
	private Button btn_change_layout_listview;
	private ListView listView;
	public GridView gridview;

	AlbumnActivityAdapter adapter;
	TravelPhotoAdapter travel_adapter;
	Button btn_loadMore;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Records which view the next toggle will show, not the one visible now: false at start, so
	 * the first tap shows the list.
	 */
	private boolean isGridview;
	private int modId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dataAccess = new DataAccess(this);
		setContentView(R.layout.albumactivity1);
		gridview = (GridView) findViewById(R.id.albumactivity1_gridview);
		listView = (ListView) findViewById(R.id.albumactivity1_listview);
		btn_change_layout_listview = (Button) findViewById(R.id.btn_change_layout_listview);
		btn_change_layout_listview.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_albumactivity1_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			if (bundle.getInt("type") == DataSet.TYPE_TRAVEL) {
				// modId is set before the task starts because doInBackground puts it in the
				// request URL.
				modId = bundle.getInt("modId", 0);

				LoadJourneyPhotoTask task = new LoadJourneyPhotoTask();
				task.execute(bundle.getString("aid"));
			} else {
				// A missing "photos" entry leaves photos null, and load then installs nothing.
				photos = (ArrayList<PhotoAlbum>) bundle.getSerializable("photos");
				modId = bundle.getInt("modId", 0);
				load();
			}
		} else {
			DT.showToast(this, "数据异常");
			finish();
		}



	}

	private void load() {
		if (null != photos) {

			adapter = new AlbumnActivityAdapter(AlbumActivity1.this, photos,
					gridview);
			gridview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adpter, View v,
						int position, long id) {
					Intent intent = new Intent(AlbumActivity1.this,
							GalleryPhoto.class);
					Bundle bundle = new Bundle();
					// fav_id is "a_" plus the image id; the tapped position goes as "id" and
					// indexes the photos list sent along.
					bundle.putString("fav_id", "a_"
							+ photos.get(position).imgId);
					bundle.putInt("type", DataSet.TYPE_ABLUM);
					bundle.putInt("photo_from", DataSet.TYPE_ABLUM);
					bundle.putSerializable("photos", photos);
					bundle.putInt("id", position);
					bundle.putInt("modId", modId);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_layout_listview:
			// updateLayout reads the flag before it flips. Example: from false, a tap shows the
			// list and sets true; the next tap shows the grid and sets false.
			updateLayout();
			if (isGridview) {
				isGridview = false;
			} else {
				isGridview = true;
			}
			break;

		default:
			break;
		}

	}

	private void updateLayout() {
		if (isGridview) {
			// The button shows the list icon while the grid is visible, offering the other layout.
			btn_change_layout_listview
					.setBackgroundResource(R.drawable.btn_selector_list);

			gridview.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// Rebuilds the grid adapter and click listener of album photos each time the grid is
			// shown. The journey grid keeps its own.
			if (travel_adapter == null)
				load();
		} else {
			btn_change_layout_listview
					.setBackgroundResource(R.drawable.btn_selector_grid);
			gridview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Journey photos go to the list with the grid's click listener.
			if (travel_adapter != null) {
				listView.setAdapter(new TravelPhotoAdapter(AlbumActivity1.this, journeyPhoto, listView));
				// The grid's listener reads journeyPhoto by position, and this list adapter is
				// built on the same list, so a position picks the same photo in both views.
				listView.setOnItemClickListener(gridview.getOnItemClickListener());
			} else if (null != photos) {
				adapter = new AlbumnActivityAdapter(AlbumActivity1.this,
						photos, listView);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adpter, View v,
							int position, long id) {
						Intent intent = new Intent(AlbumActivity1.this,
								GalleryPhoto.class);
						Bundle bundle = new Bundle();
						bundle.putString("fav_id", "a_"
								+ photos.get(position).imgId);
						bundle.putInt("type", DataSet.TYPE_ABLUM);
						bundle.putInt("photo_from", DataSet.TYPE_ABLUM);
						bundle.putSerializable("photos", photos);
						bundle.putInt("id", position);
						bundle.putInt("modId", modId);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
			}

		}

	}

	class LoadJourneyPhotoTask extends
			AsyncTask<String, Void, ArrayList<TravelPhoto>> {

		@Override
		protected ArrayList<TravelPhoto> doInBackground(
				final String... params) {

			// The request URL is the GET_JOURNEY_PHOTO base plus the album id, modId and the
			// stored appuid.
			return SAXMain.readJourneyPhoto(dataAccess
					.getString("GET_JOURNEY_PHOTO") + params[0]+"&appModuleId="+modId+"&appuid="+dataAccess.getString("appuid"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(AlbumActivity1.this);
		}

		@Override
		protected void onPostExecute(ArrayList<TravelPhoto> result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is checked, so a null result leaves an empty
			// grid with no message.
			AppProgressDialog.cancel();
			if (result != null) {
				journeyPhoto = result;
				travel_adapter = new TravelPhotoAdapter(AlbumActivity1.this,
						journeyPhoto, gridview);
				gridview.setAdapter(travel_adapter);
				travel_adapter.notifyDataSetChanged();
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adpter, View v,
							int position, long id) {
						Intent intent = new Intent(AlbumActivity1.this,
								GalleryPhoto.class);
						Bundle bundle = new Bundle();
						bundle.putString("fav_id",
								"a_" + journeyPhoto.get(position).imgpubdate);
						bundle.putInt("type", DataSet.TYPE_ABLUM);
						bundle.putInt("photo_from", DataSet.TYPE_TRAVEL);
						bundle.putSerializable("travels", journeyPhoto);
						bundle.putInt("id", position);
						bundle.putInt("modId", modId);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
			}

		}

	}
}
