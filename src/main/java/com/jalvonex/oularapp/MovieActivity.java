/*
 * Lists movies for one module and opens a detail screen on tap. onCreate first looks for an
 * in-memory list under the key list_movies_<appId>_<modId>; if none is there it runs
 * LoadMovieListTask. When no update is due and a cache file exists, the task returns null on
 * purpose, so onPostExecute reads the list from disk instead. Otherwise it downloads the list, and
 * a successful download is written to disk and memory and the version is updated. appId, modId,
 * listview and dataAccess are inherited from BasicNaviableActivity.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.MovieAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Movie;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;

public class MovieActivity extends BasicNaviableActivity {

	private ArrayList<Movie> movies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		if (MTApplication.getShare("list_movies_" + appId + "_" + modId) == null) {

			LoadMovieListTask mLoadMovieListTask = new LoadMovieListTask();
			mLoadMovieListTask.execute();

		} else {
			// A hit in memory skips the task entirely, so no progress dialog or network call
			// happens.
			movies = (ArrayList<Movie>) MTApplication.getShare("list_movies_" + appId + "_" + modId);
			setListeners();
		}

	}

	private void setListeners() {
		listview.setAdapter(new MovieAdapter(this, listview, movies));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(MovieActivity.this, MovieDesc.class);
				Bundle bundle = new Bundle();
				bundle.putString("idtype", "movieid");
				bundle.putInt("type", DataSet.TYPE_MOVIE);
				// Favourite ids are prefixed per content type; mid "7" gives "mo_7".
				bundle.putString("fav_id", "mo_" + movies.get(position).mid);
				bundle.putInt("id", position);
				bundle.putInt("modId", modId);
				// Hands the whole Movie to MovieDesc, which reads it back with
				// getSerializableExtra("bean").
				bundle.putSerializable("bean", movies.get(position));
				in.putExtras(bundle);
				startActivity(in);
			}
		});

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

	class LoadMovieListTask extends AsyncTask<Void, Void, ArrayList<Movie>> {

		@Override
		protected ArrayList<Movie> doInBackground(Void... params) {

			File file = null;
			ArrayList<Movie> movies = null;

			// Path of the on-disk copy, used only as an existence test here; the list itself is
			// read later with API.readObject under the same key.
			file = new File(dataAccess.getString("STORE") + "List/" + "list_movies_" + appId + "_" + modId + ".oular");

			if (!isUpdate() && file.exists()) {
				// A null result is the signal for onPostExecute to load the cached copy instead of
				// downloading.
				movies = null;
			} else {
				String url = dataAccess.getString("MOVIE_LIST_URL") + "&appModuleId=" + modId;
				// A failed download also yields null, so the disk cache becomes the fallback there
				// too.
				movies = SAXMain.readMovies(url);
			}

			return movies;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(MovieActivity.this);
		}

		@Override
		protected void onPostExecute(ArrayList<Movie> result) {
			super.onPostExecute(result);
			AppProgressDialog.cancel();
			if (result != null) {
				// 把数据缓存到本地
				API.saveObject(MovieActivity.this, result, "list_movies_" + appId + "_" + modId);
				movies = result;
				MTApplication.putCache("list_movies_" + appId + "_" + modId, movies);
				// 修改版本号
				updateVer();
				setListeners();
			} else {
				// Reached both for a deliberate cache read and for a failed download; only when
				// disk also has nothing is the no-network toast shown and the list left unbound.
				movies = (ArrayList<Movie>) API.readObject(MovieActivity.this, "list_movies_" + appId + "_" + modId);
				if (movies == null) {
					API.ShowToastNoNet(MovieActivity.this);
				} else {
					MTApplication.putCache("list_movies_" + appId + "_" + modId, movies);
					setListeners();
				}
			}
		}
	}
}
