/*
 * Shows a paged social feed for the current module, built from the module's sub type and sub name,
 * and opens WeiboDesc for a tapped entry. If MTApplication's shared store already holds a list for
 * this appId and modId, that list is reused. Otherwise the first load runs on a worker thread,
 * which also saves the first entry's icon as the module's icon file. Each page response carries
 * the token for the next request; it is kept in page and appended to sns_url. Worker threads
 * report to the Handler h, which builds or extends the adapter on the main thread, and onDestroy
 * stores the list and token for the next visit.
 */
package com.jalvonex.oularapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.WeiboAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 微博
 */
public class SnsActivity extends BasicNaviableActivity {
    private View footer;
    private LayoutInflater inflater; 
    private int pos;// 加载下一页后跳转的position

    WeiboAdapter weibo_adapter;

    /**
     * Starts empty and is replaced by the first response; a null here makes h only close the
     * dialog.
     */
    private ArrayList<Weibo> weibos = new ArrayList<Weibo>();
    private ArrayList<Weibo>cache = new ArrayList<Weibo>();
    private String sns_url;
    private boolean hasRun = true;
    /**
     * Next-page token, taken from the first entry of the latest non-empty response; empty until
     * the first load fills it.
     */
    private String page = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册异常统计服务
        MobclickAgent.onError(this);
        // Without a sub name there is no username to request, so the screen closes before any view
        // or thread is set up.
        if(mod.getSub_name() == null){
            DT.showToast("sns error");
            finish();
            return;
        }

        // Stores the sub type under app_sns_type in dataAccess.
        dataAccess.saveString("app_sns_type", mod.getSub_type());
        String TYPE = "&type=" + mod.getSub_type();
        try {
            // The username goes into a query string, so it is URL-encoded as UTF-8; the URL ends
            // with "&page=" so the token can be appended last.
            sns_url = dataAccess.getString("SNS_URL") 
            + TYPE + "&username=" + URLEncoder.encode(mod.getSub_name(), "utf-8") 
            + "&page=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        findViews();  

        // The key combines appId and modId, matching the keys onDestroy writes.
        if (MTApplication.getShare("list_weibo_" + appId + "_" + modId) == null) {
            AppProgressDialog.show(SnsActivity.this);
            Thread t = new Thread(new Runnable() { 
                @Override 
                public void run() { 
                    try {
                        // Any exception in this block, such as a null or empty list at get(0),
                        // sends 999, which only dismisses the dialog.
                        weibos = SAXMain.readweibos(sns_url + "&appModuleId=" + modId);
                        // The first entry's icon is stored as this module's icon file on every
                        // fresh load. A failed download or save leaves the list shown without it.
                        try {
                            saveWeiboBitmap(returnBitMap(weibos.get(0).getIcon()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The first request was sent with an empty page value, ending in
                        // "&page=&appModuleId="; the first entry of its response supplies the
                        // token placed after "&page=" in the next request.
                        page = weibos.get(0).getPage();
                        h.sendEmptyMessage(0); 
                    } catch (Exception e) {
                        h.sendEmptyMessage(999);
                    }
                }         
            });
            t.start();
        } else {
            if (MTApplication.getShare("weibo_page_" + appId + "_" + modId) == null) {
                // A stored list without a stored token falls back to "0".
                page = "0";
            } else {
                page = (String) MTApplication.getShare("weibo_page_" + appId + "_" + modId);
            }
            // The stored object is the list onDestroy put under this key.
            weibos = (ArrayList<Weibo>) MTApplication.getShare("list_weibo_" + appId + "_" + modId);
            weibo_adapter = new WeiboAdapter(
                    SnsActivity.this,
                    listview,
                    weibos, 
                    mod.getStyle().getCellStyle(),
                    modId);
            listview.setAdapter(weibo_adapter);
            setListeners();
        }
    }  

    protected void onDestroy() {
        // Only a list that was shown is kept: until the first load ends, weibos is still empty.
        if (weibos != null && weibo_adapter != null) {
            MTApplication.putShare("weibo_page_" + appId + "_" + modId, page);
            MTApplication.putShare("list_weibo_" + appId + "_" + modId, weibos);
        }
        super.onDestroy();
    }	

    public void findViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.weibo_refresh, null);
        // The footer is counted in totalItemCount, so an empty list gives 1 and onScroll does
        // nothing.
        listview.addFooterView(footer);

    } 

    public void setListeners() {

        listview.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) { 
                        // Taps on the footer row, whose position equals the entry count, are
                        // ignored.
                        if (position >= weibos.size()) {   
                        } else {

                            Weibo weibo = weibos.get(position);
                            Intent in = new Intent(SnsActivity.this, WeiboDesc.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("modId", modId);
                            bundle.putSerializable("weibo", weibo);
                            // The detail screen gets the whole entry as a Serializable plus its
                            // fields as separate strings; fav_id is the entry's aid prefixed with
                            // "n_".
                            bundle.putString("fav_id", "n_" + weibo.getAid());
                            //收藏内容ID
                            bundle.putString("other", weibo.getAid());
                            bundle.putInt("type", DataSet.TYPE_WEIBO);
                            //收藏标题
                            bundle.putString("title", weibo.getName());
                            bundle.putString("content", weibo.getContent());
                            //收藏时间
                            bundle.putString("right", weibo.getTime());
                            //收藏图标
                            bundle.putString("icon", weibo.getIcon());
                            bundle.putString("small_image", weibo.getImage());
                            bundle.putString("big_image", weibo.getBigimgae());
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                    }
                }
                );

        listview.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) { 
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) { 
                        // 列表无数据时不加载
                        if (totalItemCount > 1) {
                            // 条目超过150条后不再加载
                            if (totalItemCount > 150) {
                                // Past 150 items only the footer is hidden; hasRun is left as it
                                // is, and no fetch starts while the count stays above 150.
                                footer.setVisibility(View.GONE);
                                // 滑到底部后自动加载下一页
                            } else if (firstVisibleItem + visibleItemCount >= totalItemCount && API.checkNet(SnsActivity.this)) {
                                // hasRun stays cleared until h appends a non-empty page, so at
                                // most one fetch runs at a time.
                                if (hasRun) {
                                    hasRun = false;
                                    footer.setVisibility(View.VISIBLE);
                                    Thread thread = new Thread(new Runnable() { 
                                        @Override
                                        public void run() { 
                                            // page holds the token set by the last non-empty
                                            // response.
                                            cache = SAXMain.readweibos(sns_url + page + "&appModuleId=" + modId);
                                            h.sendEmptyMessage(1);
                                        }         
                                    });
                                    thread.start();
                                }
                            }
                        }
                    }
                }   
                ); 
    }

    private Handler h = new Handler(){ 
        public void handleMessage(Message msg) { 
            // weibos is null when the first read returned nothing usable; the handler then just
            // closes the dialog.
            if(weibos == null){
                AppProgressDialog.cancel();
                return;
            }

            switch (msg.what) { 
                case 0: 
                    weibo_adapter = new WeiboAdapter(
                            SnsActivity.this,
                            listview,
                            weibos, 
                            mod.getStyle().getCellStyle(),
                            modId);
                    listview.setAdapter(weibo_adapter);
                    // Listeners are set only once an adapter exists, so paging cannot start before
                    // the first page arrives.
                    setListeners();
                    AppProgressDialog.cancel();
                    break; 
                case 1:  
                    footer.setVisibility(View.GONE);
                    // An empty page removes the footer and keeps hasRun false, which ends paging
                    // for this screen; totalItemCount then counts only entries.
                    if (cache == null || cache.size() == 0) {
                        listview.removeFooterView(footer);
                    } else {
                        // The token for the following request comes from the first entry of this
                        // page.
                        page = cache.get(0).getPage();
                        // pos is the old entry count: with 20 entries and 10 new ones, the list
                        // scrolls to entry 20, the first new one.
                        pos = weibos.size();
                        for (Weibo weibo : cache) {
                            weibos.add(weibo);
                        }  
                        weibo_adapter.notifyDataSetChanged();
                        listview.setSelection(pos); 
                        hasRun = true;
                    } 
                    break; 
                // Sent when the first load throws; no adapter is set, so onDestroy stores nothing.
                case 999:
                    AppProgressDialog.cancel();
                    break;
            }
        }         
    }; 

    /**
     * 获取网络图片 
     * @param url  
     */  
    public Bitmap returnBitMap(String url) { 
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } 
        // An IOException while connecting or reading is printed and the method returns null;
        // decodeStream also returns null for data it cannot decode.
        try {
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();	
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        return bitmap;
    }
    /** 
     *保存微博头像
     * @param mBitmap 
     */ 
    public void saveWeiboBitmap(Bitmap mBitmap) { 
        // The file is named by modId, so each module keeps one icon file that every fresh load
        // replaces; nothing here creates the .weibo folder under STORE.
        File f = new File(dataAccess.getString("STORE") + ".weibo/icon_" + modId + ".jpg"); 
        try { 
            // createNewFile returns false for a file that already exists; FileOutputStream then
            // truncates it, so an old icon is overwritten.
            f.createNewFile(); 
        } catch (IOException e) {}  
        FileOutputStream fOut = null; 
        try { 
            fOut = new FileOutputStream(f); 
        } catch (FileNotFoundException e) { 
            e.printStackTrace(); 
        }   
        // Compressed as JPEG at quality 70 straight into the file stream.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut); 
        try { 
            fOut.flush(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        try { 
            fOut.close(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
    } 

    protected void onPause() {
        super.onPause();
        //			导入友盟统计包,在页面关闭时
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        //		导入友盟统计包,在页面获得焦点时
        MobclickAgent.onResume(this);
    }

}
