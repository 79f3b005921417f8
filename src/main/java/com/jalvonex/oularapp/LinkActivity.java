/*
 * Lists a module's links and opens the tapped one in an external viewer. The list comes from
 * MTApplication's cache when present; otherwise LoadLinkListTask reads it from the server, or,
 * when isUpdate() is false and a saved file exists, returns null so onPostExecute loads the copy
 * saved with API.saveObject. setListeners binds the list to an adapter and sets the tap handler.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.LinkAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.javabean.Link;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;

/**
 * “友情连接”模块自定义代码
 * 
 */
public class LinkActivity extends BasicNaviableActivity {
	/**链接列表**/
	
	private ArrayList<Link> listLink = new ArrayList<Link>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// This module keeps its list with getCache and putCache, not getShare and putShare.
		if(MTApplication.getCache("list_link_"+appId+"_"+modId) == null)
		{
			LoadLinkListTask task = new LoadLinkListTask();
			task.execute();
		}else
		{
			listLink = (ArrayList<Link>)MTApplication.getCache("list_link_"+appId+"_"+modId);
			setListeners();
		}
	}
	
	private void setListeners()
	{
		listview.setAdapter(new LinkAdapter(this,listLink,mod.getStyle().getCellStyle()));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try{
				Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(listLink.get(position).linkurl.startsWith("http")?listLink.get(position).linkurl:"http://"+listLink.get(position).linkurl));
				startActivity(in);
				}catch(Exception e){}
			}
		});
	}
	class LoadLinkListTask extends AsyncTask<Void, Void, ArrayList<Link>>
	{

		@Override
		protected ArrayList<Link> doInBackground(Void... params) 
		{
			File file = new File(dataAccess.getString("STORE")+"List/list_link_"+appId+"_"+modId+".oular");
			// Returning null here tells onPostExecute to load the saved copy instead of using a
			// fresh read.
			if(!isUpdate() && file.exists())
			{
				return null;
			}else
			{
				return SAXMain.readLink( dataAccess.getString("LINK")+"&appModuleId="+modId);
			}
		}

		@Override
		protected void onPreExecute()
		{
			AppProgressDialog.show(LinkActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Link> result)
		{
			AppProgressDialog.cancel();
			// A fresh list is saved to disk and cache, and updateVer is called, only on this path.
			if(result != null)
			{
				API.saveObject(LinkActivity.this, result, "list_link_"+appId+"_"+modId);
				listLink = result;
				MTApplication.putCache("list_link_"+appId+"_"+modId, listLink);
				updateVer();
				setListeners();
			}else
			{
				listLink = (ArrayList<Link>) API.readObject(LinkActivity.this, "list_link_"+appId+"_"+modId);
				// With neither a fresh nor a saved list, no adapter is set.
				if(listLink != null)
				{
					MTApplication.putCache("list_link_"+appId+"_"+modId, listLink);
					setListeners();
				}
			}
			super.onPostExecute(result);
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
}
