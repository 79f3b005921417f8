/*
 * Shows the participants of one meeting, chosen by the "aid" intent extra, as a paged list. If
 * MTApplication's shared store already holds a list for that aid, the stored list and page number
 * are reused. Otherwise page 1 is fetched on a worker thread. Scrolling to the footer fetches the
 * next page on another thread. Both threads hand their results to the Handler h, which runs on the
 * main thread and updates the adapter, and onDestroy writes the list and page back so a later
 * visit resumes where this one stopped.
 */
package com.jalvonex.oularapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.MeetingPeopleAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.MeetingPeople;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

/**
 * 会议参与人列表
 */
public class ShowMeetingPeopleActivity extends BasicNaviableActivity{
    private ArrayList<MeetingPeople> listMeetingPeople = new ArrayList<MeetingPeople>();// 数据列表
    private MeetingPeopleAdapter meetingpeople_adapter;// 数据适配器
    private String aid;

    /**
     * Rows of the latest next-page fetch; the worker thread writes it and h reads it in case 1
     * after the message arrives.
     */
    private ArrayList<MeetingPeople> cache = new ArrayList<MeetingPeople>();
    private LayoutInflater inflater;
    private int pos;// 加载下一页后跳转的position
    private View footer;// 刷新进度条

    /**
     * Last page requested; it starts at 1 for the first fetch and is stored with the list in
     * onDestroy.
     */
    private int page = 1;
    /**
     * Gates paging. It is cleared when a next-page fetch starts and set again only when that page
     * brings rows, so at most one fetch runs at a time and an empty or failed page stops further
     * loading on this screen. Such a page is counted back down, so the next visit asks for it again.
     */
    private boolean hasRun = true;// 解决重复连接

    private Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A null first-page result leaves the screen without an adapter or listeners, so
            // paging never starts, but the dialog still has to be closed.
            if (listMeetingPeople == null) {
                AppProgressDialog.cancel();
                return;
            }
            switch (msg.what) {
                case 0:// 首次加载数据
                    AppProgressDialog.cancel();
                    meetingpeople_adapter = new MeetingPeopleAdapter(
                            ShowMeetingPeopleActivity.this,
                            listMeetingPeople,
                            mod.getStyle().getCellStyle());
                    listview.setAdapter(meetingpeople_adapter);
                    setListeners();
                    break;
                case 1:
                    // An empty or null page keeps hasRun false, so no further page is requested
                    // while this screen lives.
                    if (cache == null || cache.size() == 0) {
                        page--;
                    } else {
                        // pos is the old row count, which is the index of the first appended row:
                        // with 20 rows shown and 10 added, the list jumps to row 20.
                        pos = listMeetingPeople.size();
                        for (MeetingPeople news : cache) {
                            listMeetingPeople.add(news);
                        }
                        meetingpeople_adapter.notifyDataSetChanged();
                        listview.setSelection(pos);
                        hasRun = true;
                    }
                    footer.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onError(this);

        findViews();
        // The aid extra is part of both store keys, so each meeting keeps its own list and page.
        aid = getIntent().getStringExtra("aid");

        if (MTApplication.getShare("list_meeting_people" + aid) == null) {
            AppProgressDialog.show(ShowMeetingPeopleActivity.this);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The read goes over the network, so it runs off the main thread;
                    // h.sendEmptyMessage(0) passes control back to the main thread.
                    listMeetingPeople = SAXMain.readMeetingPeople(
                            dataAccess.getString("GET_MEETING_PEOPLE")
                            + "&aid=" + aid + "&page=" + page + "&appModuleId=" + modId);
                    h.sendEmptyMessage(0);
                }
            });
            t.start();
        } else {
            if (MTApplication.getShare("meeting_people_page" + aid) == null) {
                page = 1;
            } else {
                // Restored as the last page this list already holds, so the next scroll asks for
                // page + 1.
                page = (Integer) MTApplication.getShare("meeting_people_page" + aid);
            }
            listMeetingPeople = (ArrayList<MeetingPeople>)MTApplication.getShare("list_meeting_people" + aid);
            meetingpeople_adapter = new MeetingPeopleAdapter(
                    ShowMeetingPeopleActivity.this,
                    listMeetingPeople,
                    mod.getStyle().getCellStyle());
            listview.setAdapter(meetingpeople_adapter);
            setListeners();
        }
    }

    /**
     * 初始化列表底部的刷新视图
     */
    private void findViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.weibo_refresh, null);
        // The footer counts in totalItemCount, so an empty list still has one item, which onScroll
        // treats as nothing to page.
        listview.addFooterView(footer);
    }

    @Override
    protected void onDestroy() {
        if (listMeetingPeople != null) {
            // Storing the list object under this aid lets a later visit skip the first fetch.
            MTApplication.putShare("meeting_people_page" + aid, page);
            MTApplication.putShare("list_meeting_people" + aid, listMeetingPeople);
        }
        super.onDestroy();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        listview.setOnItemClickListener(new ListItemClickListener());
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // 下拉到最后一条获取下页数据
                if (totalItemCount > 1) {
                    // With 10 rows plus the footer, totalItemCount is 11; when the first visible
                    // item is 5 and 6 items are visible, 5 + 6 = 11 reaches the end and, if the
                    // network is up, a fetch can start.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && API.checkNet(ShowMeetingPeopleActivity.this)) {//下拉到最后获取下一页数据
                        if (hasRun) {
                            hasRun = false;
                            // Incremented before the thread starts so the request uses the new
                            // page; an empty or failed result rolls it back.
                            page++;
                            footer.setVisibility(View.VISIBLE);
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // page is read when the thread runs, after page++ above.
                                    cache = SAXMain.readMeetingPeople(
                                            dataAccess.getString("GET_MEETING_PEOPLE")
                                            + "&aid=" + aid + "&page=" + page
                                            + "&appModuleId=" + modId);
                                    h.sendEmptyMessage(1);
                                }
                            });
                            thread.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * 列表项点击监听
     */
    class ListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Taps are accepted but do nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    protected void onPause() {
        super.onPause();
        // Ends the MobclickAgent session for this screen; onResume starts it again.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
