/*
 * Shows the book list for one app module and opens a detail screen for the book the user taps. On
 * creation it either reuses a list already held in the application-wide share, or starts
 * LoadBookListTask to get one. That task downloads and parses the list only when isUpdate()
 * reports a change or the local store file is missing. Otherwise it reloads the copy saved
 * earlier. Once books holds a list, setListeners binds it to the inherited listview and makes each
 * row open BookDesc for that book.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.AdapterContent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;

public class BookActivity extends BasicNaviableActivity {

	private ArrayList<Book> books = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The same key, for example "list_books_7_3" for appId 7 and modId 3, names the cache
		// entry, the shared list, the saved object and the store file, so all of them must be
		// built the same way.
		if (MTApplication.getCache("list_books_" + appId + "_" + modId) == null) {
			/** 加载数据 */
			LoadBookListTask loadBookListTask = new LoadBookListTask();
			loadBookListTask.execute();
		} else {
			books = (ArrayList<Book>) MTApplication.getShare("list_books_" + appId + "_" + modId);
			setListeners();
		}

	}

	// 设置监听器
	private void setListeners() {
		// Call only once books is non-null, since both the adapter and the click handler read it
		// and the handler indexes it directly by row position.
		listview.setDivider(getResources().getDrawable(R.drawable.news_list_divider));
		listview.setAdapter(new AdapterContent(this, listview, books));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(BookActivity.this, BookDesc.class);
				Bundle bundle = new Bundle();
				bundle.putString("idtype", "bookid");
				bundle.putInt("type", DataSet.TYPE_BOOK);
				// The favourite id is "b_" plus the book's bid, and "id" carries the row position,
				// so the position only identifies the book while the list keeps this order.
				bundle.putString("fav_id", "b_"+books.get(position).bid);
				bundle.putInt("id", position);
				bundle.putSerializable("bean", books.get(position));
				bundle.putInt("modId", modId);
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

	class LoadBookListTask extends AsyncTask<Void, Void, ArrayList<Book>> {

		@Override
		protected ArrayList<Book> doInBackground(Void... params) {
			File file = new File(dataAccess.getString("STORE") + "List/" + "list_books_" + appId + "_" + modId
					+ ".oular");

			// Returns null rather than an empty list when no download is needed, and onPostExecute
			// takes null to mean that the saved copy should be read instead.
			if (isUpdate() || !file.exists()) {
				return SAXMain.readbooks(dataAccess.getString("BOOK_LIST_URL") + "&appModuleId=" + modId);
			} else {
				return null;
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(BookActivity.this);
		}

		@Override
		protected void onPostExecute(ArrayList<Book> result) {
			super.onPostExecute(result);
			AppProgressDialog.cancel();
			if (result != null) {
				// After a fresh download the list is saved, shared and marked current with
				// updateVer() before binding, so a later launch can find the store file and skip
				// the download.
				API.saveObject(BookActivity.this, result, "list_books_" + appId + "_" + modId);
				books = result;
				MTApplication.putShare("list_books_" + appId + "_" + modId, books);

				updateVer();

				setListeners();
			} else {
				// If the saved copy cannot be read either, books stays null and the list gets no
				// adapter or listeners.
				books = (ArrayList<Book>) API.readObject(BookActivity.this, "list_books_" + appId + "_" + modId);
				if (books != null) {
					MTApplication.putShare("list_books_" + appId + "_" + modId, books);

					setListeners();
				}
			}
		}
	}

}
