/*
 * Lists the stored accounts, showing row 0 as the current one and giving every other row a switch
 * button and a delete button. GetAllUserTask reads all users from AccountSys's database helper off
 * the UI thread and hands them to CusAdapter; it runs on every resume and again whenever
 * AccountSys reports that a default-user change or logoff has finished. The row buttons start
 * those AccountSys calls behind a progress dialog, which the reload cancels. The title's right
 * button opens AddAccount while fewer than five accounts are loaded.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.account.handleAccount.AddAccount;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

import java.io.File;
import java.util.ArrayList;

public class AccountSwitchActivity extends Activity implements View.OnClickListener,AccountSys.onAccountCompleteListener
{
	private LayoutInflater inflater;
	private ListView listview;
	private Button backBtn,	addAcountBtn;
	private ArrayList<UserInfo> accountInfo;
	private CusAdapter adapter;
	private AccountSys account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_newaccount_switcher);
		account=AccountSys.getInstance(this);
		listview=(ListView)findViewById(R.id.new_account_switcher_lv);
		// Rows are not clickable (see also isEnabled); only the buttons inside a row act.
		listview.setClickable(false);
		inflater=getLayoutInflater();
		backBtn=(Button)findViewById(R.id.btn_basic_title_back);
		backBtn.setOnClickListener(this);
		addAcountBtn=(Button)findViewById(R.id.btn_basic_title_right);
		addAcountBtn.setOnClickListener(this);
		addAcountBtn.setVisibility(View.VISIBLE);
		addAcountBtn.setBackgroundResource(R.drawable.account_switch_adduser);
		addAcountBtn.setPadding(10, 5, 10, 5);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_basic_title_back:
			this.finish();
			break;
		case R.id.btn_basic_title_right:
			// Counts the list from the last GetAllUserTask result, so the limit of five applies to
			// what is shown.
			if(accountInfo.size() < 5)
			{
				Intent intent = new Intent(this,AddAccount.class);
				this.startActivity(intent);
			}
			else
			{
				DT.openDialog(this, "抱歉，最多只能添加5个账户");
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so AccountSys results reach this activity, and the list is
		// reloaded so an account added in AddAccount appears on return.
		account.setOnAccountSysListener(this);
		new GetAllUserTask().execute();
	}

	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		// Both handled results reload the list through runOnUiThread, since an AsyncTask must be
		// started on the UI thread; other func values are ignored.
		switch(bean.func)
		{
		case AccountSys.ACCOUNT_SET_DEFAULT_USER:
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					new GetAllUserTask().execute();
				}});
			break;
		case AccountSys.ACCOUNT_LOGOFF_USER:
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					new GetAllUserTask().execute();
				}});
			break;
		}
	}
	
	public class GetAllUserTask extends AsyncTask<Void,Void,ArrayList<UserInfo>>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			accountInfo = result;
			// Closes the progress dialog opened by the switch or delete button.
			AppProgressDialog.cancel();
			// The adapter is made once and reads accountInfo directly, so replacing the field and
			// notifying is enough to refresh it.
			if(adapter == null)
			{
				adapter = new CusAdapter();
			}
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute hands the rows to the adapter on the UI thread.
			return account.dbHelp.retrieveAllUser();
		}	
	}

	class CusAdapter extends BaseAdapter {
		
		/**
		 * Position of the row being bound, written by getView and read there for the
		 * current-account check.
		 */
		int  CurrentPosition;
		@Override
		public int getCount() {
			return accountInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			CurrentPosition=position;
			ViewHolder holder;
			// Listeners are set only when a view is inflated; they read the row from the button's
			// tag, which is rewritten on each bind.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.z_newaccount_switch_view, null);
				holder=new ViewHolder();
				holder.icon=(ImageView)convertView.findViewById(R.id.account_item_iv);
				holder.id=(TextView)convertView.findViewById(R.id.switchview_id_tv);
				holder.nickname = (TextView)convertView.findViewById(R.id.switchview_id_nickname);
				holder.currentAccountBtn=(Button)convertView.findViewById(R.id.current_account_btn);
				holder.currentAccountBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row that this view shows now, which changes when the list reuses the view.
						int position = (Integer) v.getTag();
						if(position != 0)
						{
							AppProgressDialog.show(AccountSwitchActivity.this);
							account.setDefaultUser(accountInfo.get(position));
						}
					}
				});
				holder.logoffBtn=(Button)convertView.findViewById(R.id.logoff_btn);
				holder.logoffBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Final so the confirm handler can use it; the account is looked up only
						// when confirm is tapped.
						final int position = (Integer) v.getTag();
						if(position != 0)
						{
							AlertDialog.Builder ad=new AlertDialog.Builder(AccountSwitchActivity.this);
							ad.setTitle("提示");
							ad.setMessage("确定要删除该账户吗");
							ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppProgressDialog.show(AccountSwitchActivity.this);
									account.logoffUser(accountInfo.get(position));
								}
							});
							ad.setNegativeButton("取消", null);
							ad.show();
						}
					}
				});
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Both branches set text, clickability and visibility because a recycled view keeps
			// whatever the previous row set.
			if(CurrentPosition==0){
				
				holder.currentAccountBtn.setText(R.string.current_account);
				holder.currentAccountBtn.setClickable(false);
				holder.logoffBtn.setVisibility(View.GONE);
			}
			else{
				holder.currentAccountBtn.setText(R.string.change_account);
				holder.currentAccountBtn.setClickable(true);
				holder.logoffBtn.setVisibility(View.VISIBLE);
			}
			holder.currentAccountBtn.setTag(position);
			holder.logoffBtn.setTag(position);
			
			holder.id.setText(accountInfo.get(position).uid);
			if(accountInfo.get(position).name!=null)holder.nickname.setText(accountInfo.get(position).name);
			// Uses the same per-uid icon path that AccountIconLoader caches into, falling back to
			// the app icon; the file is decoded on the UI thread.
			String path = account.getIconLocation(accountInfo.get(position).uid);
			File file = new File(path);
			if(file.exists())
			{
				Bitmap bit = BitmapFactory.decodeFile(path);
				holder.icon.setImageBitmap(bit);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.icon);
			}
			
			return convertView;
		}

		
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs only on inflation.
	 */
	static class ViewHolder{
		ImageView icon;
		TextView id,nickname;
		Button currentAccountBtn,logoffBtn;
		
	}

}
