/*
 * Shows a paged travel list for the current module and opens TravelDesc for a tapped row. If
 * MTApplication's shared store holds a list, the first load takes it from there. Otherwise a
 * worker thread either fetches page 1 or, when isUpdate() is false and the .oular file exists,
 * leaves listTravel null; the Handler h then reads the list and page saved with API.saveObject. h
 * builds the adapter on the main thread and appends pages fetched when the list is scrolled to its
 * end. onDestroy stores the list and page both in the shared store and through API.saveObject.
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
import com.jalvonex.oularapp.adapter.TravelAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;

/**
 * 旅行主界面
 */
public class TravelActivity extends BasicNaviableActivity {
    private TravelAdapter journey_adapter;// 数据适配器

    private ArrayList<Travel> listTravel = new ArrayList<Travel>();// 数据列表
    private ArrayList<Travel> cache = new ArrayList<Travel>();
    private LayoutInflater inflater;// 刷新视图渲染器
    private View footer;// 刷新进度条
    /**
     * Last page requested; it starts at 1 and is restored from the shared store or from the saved
     * objects.
     */
    private int page = 1;
    private int pos;

    /**
     * Cleared while a next-page fetch runs, set again only after a non-empty page, and forced off
     * once the list passes 100 items.
     */
    private boolean hasRun = true;

    private Handler h = new Handler() {
        public void handleMessage(Message msg) {
            // Null here means either the cache signal from onCreate or a fetch that returned null;
            // in both cases the saved objects are tried.
            if (listTravel == null) {
                AppProgressDialog.cancel();
                listTravel = (ArrayList<Travel>) API.readObject(TravelActivity.this, "list_travel_" + appId + "_" + modId);
                if(listTravel == null){
                    // Nothing was saved either, so only the footer is hidden and no adapter or
                    // listeners are set.
                    footer.setVisibility(View.GONE);
                }else{
                    // The cast expects page to have been saved with the list by onDestroy.
                    page = (Integer) API.readObject(TravelActivity.this, "travel_page_" + appId + "_" + modId);
                    MTApplication.putShare("list_travel_" + appId + "_" + modId, listTravel);
                    // The list also goes into the shared store, and message 0 is re-sent now that
                    // listTravel is set, so case 0 builds the adapter.
                    h.sendEmptyMessage(0);
                }
                return;
            }

            switch (msg.what) {
                case 0:// 首次加载数据
                    AppProgressDialog.cancel();
                    updateVer();
                    journey_adapter = new TravelAdapter(
                            TravelActivity.this,
                            listTravel,
                            mod.getStyle().getCellStyle(),
                            listview);
                    listview.setAdapter(journey_adapter);
                    setListeners();
                    break;
                case 1:// 加载下一页
                    footer.setVisibility(View.GONE);
                    // An empty page removes the footer and leaves hasRun false; page keeps the
                    // number that was just requested.
                    if (cache == null || cache.size() == 0) {
                        listview.removeFooterView(footer);
                    } else {
                        // pos is the old row count: with 30 rows and 10 new ones, the list jumps
                        // to row 30, the first new one.
                        pos = listTravel.size();
                        for (Travel journety : cache) {
                            listTravel.add(journety);
                        }
                        journey_adapter.notifyDataSetChanged();
                        listview.setSelection(pos);
                        hasRun = true;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册异常统计服务
        MobclickAgent.onError(this);
        findViews();
        if(MTApplication.getShare("list_travel_" + appId + "_" + modId) == null){
            AppProgressDialog.show(TravelActivity.this);
            Thread t = new Thread(new Runnable() { 
                public void run() { 
                    File file=new File(dataAccess.getString("STORE") + "List/list_travel_" + appId + "_" + modId + ".oular");
                    // 无需更新且有本地缓存时交由Handler读取缓存
                    if(!isUpdate() && file.exists()){
                        // null is a signal for h to read the saved list, not an empty result.
                        listTravel  = null;
                    }else{
                        // page is still 1 here, so this fetches the first page.
                        listTravel = SAXMain.readJourney(dataAccess.getString("JOURNEY_URL") + page + "&appModuleId=" + modId);
                    }
                    h.sendEmptyMessage(0); 
                }         
            });
            t.start();
        } else {
            if(MTApplication.getShare("travel_page_"+appId+"_"+modId) == null){
                page = 1;
            }else{
                page =  (Integer) MTApplication.getShare("travel_page_" + appId + "_" + modId);
            }
            listTravel = (ArrayList<Travel>) MTApplication.getShare("list_travel_" + appId + "_" + modId);
            journey_adapter = new TravelAdapter(
                    TravelActivity.this,
                    listTravel,
                    mod.getStyle().getCellStyle(),
                    listview);
            listview.setAdapter(journey_adapter);
            setListeners();
        }
    }


    private void findViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.weibo_refresh, null);
        listview.addFooterView(footer);
        listview.setDivider(getResources().getDrawable(R.drawable.news_list_divider));
    }

    protected void onDestroy() {
        if (listTravel != null) {
            MTApplication.putShare("travel_page_"+appId+"_"+modId, page);
            MTApplication.putShare("list_travel_" + appId + "_" + modId, listTravel);
            // The disk copy lets a later start, when no update is needed, load the list through
            // the null-signal path instead of the network.
            API.saveObject(this, listTravel, "list_travel_" + appId + "_" + modId);
            API.saveObject(this, page, "travel_page_" + appId + "_" + modId);
        }
        super.onDestroy();
    }

    private void setListeners() {
        listview.setOnItemClickListener(new ListItemClickListener());

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 1) {
                    // 条目超过100条后不再加载
                    if (totalItemCount > 100) {
                        footer.setVisibility(View.GONE);
                        // Paging stays off for the rest of this screen; 100 rows plus the footer
                        // already count as 101.
                        hasRun = false;
                        // 滑到底部后自动加载下一页
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount && API.checkNet(TravelActivity.this)) {
                        if (hasRun) { 
                            hasRun = false;
                            // Advanced before the thread starts, so the request asks for the next
                            // page.
                            page = page + 1;
                            footer.setVisibility(View.VISIBLE);
                            Thread thread = new Thread(new Runnable() { 
                                @Override 
                                public void run() { 
                                    cache = SAXMain.readJourney(dataAccess.getString("JOURNEY_URL") + page + "&appModuleId=" + modId);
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

    class ListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 去除刷新后点击bug
            if (listTravel.size() == 0 || position >= listTravel.size()) {

            } else {
                Intent in = new Intent(TravelActivity.this, TravelDesc.class);
                Bundle bundle = new Bundle();
                // 传递数据
                bundle.putSerializable("bean", listTravel.get(position));
                // fav_id is the row's aid prefixed with "t_"; id carries the row position.
                bundle.putString("fav_id", "t_"+listTravel.get(position).aid);
                bundle.putInt("type", DataSet.TYPE_TRAVEL);
                bundle.putInt("id", position);
                bundle.putString("idtype", "activityid");
                //传递模块ID
                bundle.putInt("modId", modId);
                in.putExtras(bundle);
                startActivity(in);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //		导入友盟统计包,在页面关闭时
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //		导入友盟统计包,在页面获得焦点时
        MobclickAgent.onResume(this);
    }

}
