/*
 * Lists film reviews for one module and loads more pages as the user scrolls. Each page is fetched
 * on a worker thread from the "FILMREVIEW" setting plus the page number and "&appModuleId=" plus
 * modId, then parsed by SAXMain.readFilmreview. The result goes to handler h: message 0 shows the
 * first page, message 1 appends a later page. onDestroy saves the list and page in MTApplication
 * under keys built from appId and modId, and onCreate reads them back to skip the network. Tapping
 * a row opens FilmreviewDesc with that review.
 */
package com.jalvonex.oularapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.FilmreviewAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Filmreview;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class FilmreviewActivity extends BasicNaviableActivity
{
	private ArrayList<Filmreview> listFilms;
	/**
	 * Holds the most recent next-page fetch; the handler treats null as a failed fetch.
	 */
	private ArrayList<Filmreview> cache = new ArrayList<Filmreview>();
	private FilmreviewAdapter filmreview_adapter;
	private int page = 1;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Index of the first appended row, used to scroll back to the new rows after the adapter is
	 * replaced.
	 */
	private int pos;
	/**
	 * True while no next-page fetch is running. It is cleared when a fetch starts and set back
	 * only when rows arrive, so after an empty page no further fetch starts.
	 */
	private boolean hasRun = true;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		MobclickAgent.onError(this);
		findViews();
		// Keys join appId and modId; for appId 7 and modId 3 the list is stored as
		// "list_films_7_3", so each module keeps its own list.
		if (MTApplication.getShare("list_films_" + appId + "_" + modId) != null)
		{
			if (MTApplication.getShare("filmreview_page_" + appId + "_" + modId) == null)
				page = 1;
			else
				page = (Integer) MTApplication.getShare("filmreview_page_" + appId + "_" + modId);
			listFilms = (ArrayList<Filmreview>) MTApplication.getShare("list_films_" + appId + "_" + modId);
			listview.setAdapter(new FilmreviewAdapter(this, listFilms, mod.getStyle().getCellStyle(), listview));
			setListeners();
		}
		else
		{
			// On a first load no click or scroll listeners are attached until handler case 0 calls
			// setListeners.
			AppProgressDialog.show(this);
			Thread t = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					listFilms = SAXMain.readFilmreview(dataAccess.getString("FILMREVIEW") + page + "&appModuleId=" + modId);
					h.sendEmptyMessage(0);
				}
			});
			t.start();
		}
	}

	private void findViews()
	{
		// The footer is added before any adapter is set; older Android versions reject
		// addFooterView after setAdapter.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = inflater.inflate(R.layout.weibo_refresh, null);
		listview.addFooterView(footer);
	}

	private void setListeners()
	{
		listview.setAdapter(new FilmreviewAdapter(this, listFilms, mod.getStyle().getCellStyle(), listview));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The footer is the row at position listFilms.size(), so the bound check keeps
				// taps on it from reaching listFilms.get.
				if (listFilms.size() != 0 && position < listFilms.size())
				{
					Intent in = new Intent(FilmreviewActivity.this, FilmreviewDesc.class);
					Bundle bundle = new Bundle();
					bundle.putInt("modId", modId);
					bundle.putInt("type", DataSet.TYPE_FILMREVIEW);
					bundle.putSerializable("bean", listFilms.get(position));
					in.putExtras(bundle);
					startActivity(in);
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// totalItemCount counts the footer row. With 10 reviews plus the footer, total is
				// 11, so showing items 5 to 10 (5 + 6 >= 11) triggers the next page.
				if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount)
				{
					if (API.checkNet(FilmreviewActivity.this) && hasRun)
					{
						hasRun = false;
						// The page number goes up before the fetch; a page that brings no rows takes
						// it back down, so a reopened list asks for that page again.
						page += 1;
						footer.setVisibility(View.VISIBLE);
						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								cache = SAXMain.readFilmreview(dataAccess.getString("FILMREVIEW") + page + "&appModuleId=" + modId);
								h.sendEmptyMessage(1);
							}
						});
						thread.start();
					}
				}
			}
		});
	}

	private Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reached when the first page failed to parse: only the spinner and footer are hidden,
			// and no listeners are attached.
			if (listFilms == null)
			{
				AppProgressDialog.cancel();
				footer.setVisibility(View.GONE);
			}
			else
			{
				if (listFilms.size() == 0)
				{
					footer.setVisibility(View.GONE);
					DT.showToast(FilmreviewActivity.this, FilmreviewActivity.this.getResources().getString(R.string.no_data));
				}

				if (cache == null)
				{
					footer.setVisibility(View.GONE);
				}

				switch (msg.what)
				{
					case 0:
						AppProgressDialog.cancel();
						filmreview_adapter = new FilmreviewAdapter(FilmreviewActivity.this, listFilms, mod.getStyle().getCellStyle(), listview);
						listview.setAdapter(filmreview_adapter);
						setListeners();
						break;
					case 1:
						footer.setVisibility(View.GONE);
						// Appends in place and rebuilds the adapter. With 10 rows and 10 new ones,
						// pos is 10, so the first new review is scrolled into view.
						if (cache != null && cache.size() != 0)
						{
							pos = listFilms.size();
							for (Filmreview news : cache)
							{
								listFilms.add(news);
							}
							filmreview_adapter = new FilmreviewAdapter(FilmreviewActivity.this, listFilms, mod.getStyle().getCellStyle(), listview);
							listview.setAdapter(filmreview_adapter);
							listview.setSelection(pos);
							hasRun = true;
						}
						else
						{
							// No rows, or a failed fetch: the page count is taken back and the
							// footer removed, and hasRun stays false.
							page -= 1;
							listview.removeFooterView(footer);
						}
						break;
				}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// listFilms stays null until the first page arrives, so neither a failed load nor one
		// still running when the screen closes is restored later.
		if (listFilms != null)
		{
			MTApplication.putShare("filmreview_page_" + appId + "_" + modId, page);
			MTApplication.putShare("list_films_" + appId + "_" + modId, listFilms);
		}
		super.onDestroy();
	}
	
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
