/*
 * Shows a paged list of fan-wall messages read from a feed URL by SAXMain, plus a button that
 * opens a comment screen. FanswallTask loads one page under a progress dialog, builds the adapter
 * and only then sets the click and scroll listeners. Scrolling to the end fetches the next page on
 * a plain thread. That thread passes the page to the handler through the shared temp field. The
 * hasRun flag keeps fetches from overlapping and, after an empty page, stops any further paging.
 */
package com.jalvonex.oularapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.fanswall.FansWallCommentActivity;
import com.jalvonex.fanswall.FansWallSingleMsgActivity;
import com.jalvonex.oularapp.adapter.FansPhotoAdapter;
import com.jalvonex.oularapp.adapter.FansWallAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class FanswallActivity extends BasicNaviableActivity{
    private FansWallAdapter fans_adapter;
    private View footer;
    public GridView gridview;
    private ArrayList<FansWallMessage> fansmessages = new ArrayList<FansWallMessage>();
	private ArrayList<FansWallMessage> fansRecent = new ArrayList<FansWallMessage>();
	/**
	 * Holds the page just read by the scroll thread until the handler appends it on message 0.
	 */
	ArrayList<FansWallMessage> temp = new ArrayList<FansWallMessage>();
    /**
     * Number of the last page requested, kept as text because it is appended straight onto the
     * feed URL.
     */
    private String page = "1";
	/**
	 * True only while another page may be requested; cleared when a fetch starts and left false
	 * after the last page.
	 */
	private boolean hasRun = true;
	private ArrayList<FansWallPhoto> fansphotos = new ArrayList<FansWallPhoto>();
	FansPhotoAdapter adapter;
	
	Boolean item_type = true;
	
	int PhotoFirstDownLoadFlag = 0;
	int MapFirstDownLoadFlag = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		initList();
		btnRight.setText(R.string.left_message);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FanswallActivity.this, FansWallCommentActivity.class);
				intent.putExtra("type", DataSet.TYPE_FANWALL_WEB_MAP);
				intent.putExtra("modId", modId);
				// Request code 17 is the one onActivityResult checks before reloading the list.
				startActivityForResult(intent, 17);
			}
		});
	}

	private void initList() {
		footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.weibo_refresh,
				null);
		// The footer is added here, before FanswallTask gives the list its adapter.
		listview.addFooterView(footer);
		initListData(page);
	}

	private void initListData(String page) {
		FanswallTask task=new FanswallTask();
		task.execute(page);
	}
	private void setListListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past the end of the messages, such as the footer row, are ignored.
				if (fansmessages.size() != 0 && position < fansmessages.size()) {
					Intent intent = new Intent();
					intent.setClass(FanswallActivity.this, FansWallSingleMsgActivity.class);
					Bundle bundle = new Bundle();


					bundle.putInt("modId", modId);
					bundle.putSerializable("fansmessage", fansmessages.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
        });
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // Fires once the last visible row reaches the item count, which includes the
                // footer. For example, first row 5 plus 10 visible rows is at least 15 total. It
                // also needs a network connection and hasRun set.
                if(firstVisibleItem + visibleItemCount >= totalItemCount && API.checkNet(FanswallActivity.this) && hasRun) {
                    hasRun = false;
                    footer.setVisibility(View.VISIBLE);
                    // The page number is advanced before the fetch, so "1" becomes "2" and the URL
                    // below asks for the new page.
                    int PageInt=Integer.parseInt(page)+1;
                    page=Integer.toString(PageInt);
                    Thread thread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                           temp = SAXMain.readFansMessage(dataAccess.getString("SHOW_FANS")+page+"&appModuleId="+modId);
                           // A null or empty page is taken as the end of the feed.
                           if(temp == null || temp.size() == 0){
                        	   handler.sendEmptyMessage(1);
                           }else{
                               // The page is appended and the adapter notified on the UI thread
                               // through the handler, not from this worker thread.
                               handler.sendEmptyMessage(0);
                           }
                        }});
                    thread.start();
                 }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){}

        });
	}

	/**
	 * Alternates type_flag by position: indexes 0, 1 and 2 get false, true and false. It runs over
	 * the whole list after each append, so the flags follow each row's final index.
	 */
	private void setMessageType(){
		for(int i = 0; i < fansmessages.size(); i++){
			if(i % 2 == 0)
				fansmessages.get(i).type_flag = false;
			else
				fansmessages.get(i).type_flag = true;
		}
	}


	private void initPhoto() {
		gridview = (GridView) findViewById(R.id.fanswall_grid_photo);
        adapter = new FansPhotoAdapter(this, fansphotos, gridview);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Intent intent = new Intent(FanswallActivity.this, GalleryPhoto.class);
                Bundle bundle = new Bundle();
                // The gallery gets the whole photo list and the tapped position, and fav_id is
                // "a_" followed by that photo's imgpubdate.
                bundle.putString("fav_id", "a_" + fansphotos.get(position).imgpubdate);
                bundle.putInt("type", DataSet.TYPE_ABLUM);
                bundle.putInt("photo_from", DataSet.TYPE_FANSWALL);
                bundle.putSerializable("fan_photos",  fansphotos);
                bundle.putInt("id", position);
                bundle.putInt("modId", modId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 17 with RESULT_OK reloads, and page one then replaces the whole list
		// through FanswallTask.
		if(requestCode==17&&resultCode!=RESULT_CANCELED){
			if(resultCode==RESULT_OK){
				initListData("1");
			}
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
	
	/**
	 * Created as a field with no looper argument, so it handles messages on the thread that builds
	 * the activity. Message 0 appends temp, redoes the row flags and allows paging again. Message
	 * 1 drops the footer and leaves hasRun false, so onScroll starts no more fetches.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fansmessages.addAll(temp);
				setMessageType();
				fans_adapter.notifyDataSetChanged();
				hasRun = true;
				footer.setVisibility(View.GONE);
				
				break;
			case 1:
				hasRun = false;
				footer.setVisibility(View.GONE);
				listview.removeFooterView(footer);
				break;
			default:
				break;
			}
		};
	};
	
	class FanswallTask extends AsyncTask<String, Void, ArrayList<FansWallMessage>>{

		@Override
		protected ArrayList<FansWallMessage> doInBackground(String... params) {
			String page=params[0];
			// Builds the same URL as the scroll thread, using the page passed to execute.
			return SAXMain.readFansMessage(dataAccess.getString("SHOW_FANS")+page+"&appModuleId="+modId);
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(FanswallActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<FansWallMessage> result) {
			AppProgressDialog.cancel();
			// On a null result the old list and adapter stay as they were, but the dialog is still
			// cancelled. Otherwise the page replaces the whole message list rather than appending
			// to it.
			if(result != null){
                 fansmessages = result;
                 setMessageType();
                 // A new adapter is built on every successful load, styled with the module's cell
                 // style.
                 fans_adapter=new FansWallAdapter(FanswallActivity.this, listview, fansmessages, mod.getStyle().getCellStyle());
                  listview.setAdapter(fans_adapter);
                 listview.setCacheColorHint(0);
                  hasRun=true;
                  // Resetting to "1" makes the next scroll to the end request page two.
                  page="1";
                  // The listeners are set again after each load, and each call replaces the
                  // listener set before.
                  setListListener();
            }
			super.onPostExecute(result);
		}
		
	}


	
	/**
	 * Parameter 17 loads recent messages and 18 loads photos. Any other value fetches nothing and
	 * is returned as it is. The lists are written to fields on the background thread and read in
	 * onPostExecute.
	 */
	class fansPhotoAndRecentMsgTask extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer judge = params[0];
			if(judge == 17){
				fansRecent = SAXMain.readFansRecentMessage(dataAccess.getString("SHOW_FANS_RECENT_WORDS")+"&appModuleId="+modId);
			}else if(judge == 18){
				fansphotos = SAXMain.readFansPhoto(dataAccess.getString("SHOW_FANS_PHOTO")+"&appModuleId="+modId);
			}
		    return judge;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 17){
				if(fansRecent != null){
				}

			}else if(result == 18){
				// The photo grid is built only when the photo list came back non-null.
				if(fansphotos != null){
				    initPhoto();
				}
			}

		}
		
	}
	
}
