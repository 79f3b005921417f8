/*
 * Shows a module's introduction as HTML in a WebView. The text comes from MTApplication's shared
 * store when present; otherwise LoadIntroduceTask either reads it from the server or, when
 * isUpdate() is false and a saved file exists, leaves introduction null so onPostExecute reads the
 * copy saved with API.saveObject. load wraps whichever text was found in an html body and shows
 * it.
 */
package com.jalvonex.oularapp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Introduction;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;

/**
 * “关于”模块自定义代码：关于
 *
 */
public class IntroductionActivity extends BasicNaviableActivity
{
	private String content;
	private WebView webview;
	private Introduction introduction;	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.introduction_activtity);
		linearBisic.setBackgroundColor(Color.parseColor("#000000"));
		if(MTApplication.getShare("introduce_"+appId+"_"+modId) == null)
		{
			LoadIntroduceTask task = new LoadIntroduceTask();
			task.execute();
		}else
		{
			content = (String) MTApplication.getShare("introduce_"+appId+"_"+modId);
			load();
		}
	}
	/**显示内容*/
	private void load()
	{
		webview = (WebView) findViewById(R.id.webview_user_introduction);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //使内容能宽度一致
		// The content string is placed as-is between the body tags, with an empty base URL.
		webview.loadDataWithBaseURL("", "<html><body>"+content+"</body></html>", "text/html", "utf-8", "");
		
	}
	
	class LoadIntroduceTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			File file = new File(dataAccess.getString("STORE")+"List/introduce_"+appId+"_"+modId+".oular");
			// introduction set to null is the signal for onPostExecute to use the saved copy
			// instead of a fresh read.
			if(!isUpdate() && file.exists())
			{
				introduction = null;
			}else
			{
				introduction = SAXMain.readIntroduction(dataAccess.getString("INTRODUCE_URL")+"&appModuleId="+modId);
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			AppProgressDialog.show(IntroductionActivity.this);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// A fresh read is stored in memory and on disk, and updateVer is called, only on this
			// path.
			if(introduction != null)
			{
				content = introduction.content;
				MTApplication.putShare("introduce_"+appId+"_"+modId, introduction.content);
				API.saveObject(IntroductionActivity.this, content, "introduce_"+appId+"_"+modId);
				updateVer();
				load();
			}else
			{
				content = (String)API.readObject(IntroductionActivity.this,"introduce_"+appId+"_"+modId);
				
				// With no fresh read and no saved copy nothing is loaded and the WebView stays
				// empty.
				if(content != null)
				{
					MTApplication.putShare("introduce_"+appId+"_"+modId,content);
					load();
				}
			}
			
			// The dialog is closed on both paths.
			AppProgressDialog.cancel();
		}	
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
