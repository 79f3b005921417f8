/*
 * Builds request URLs for account actions from a server base URL read from local settings. Each
 * request runs on a CustThread, which fetches and parses the XML reply and posts the resulting
 * BasicConnectBean to a Handler, keyed by a request code. The handler picks a per-code Result
 * callback. On success, that callback starts a background thread that writes the change through
 * AccountDBHelper. The helper then calls onDBComplete, which passes the latest bean to the
 * registered listener and copies the default user into shared settings. The fields user, bean and
 * returnInfo are shared by the request, handler and database steps, and the most recent write
 * wins.
 */
package com.jalvonex.oularapp.account;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Registers itself with AccountDBHelper in init, so every database operation started by the
 * handler reports back through onDBComplete.
 */
public class AccountSys implements AccountDBHelper.onDBCompleteListener {
	/**
	 * Request codes, used as Message.what when a reply is posted and, for most of them, copied
	 * into bean.func so the listener can tell which request a reply belongs to.
	 */
	public static final int ACCOUNT_LAUNCH_HANDLER = 17;
    public static final int ACCOUNT_ADD_NEW_USER = 18;
    public static final int ACCOUNT_PERFECT_USER_INFO = 19;
    public static final int ACCOUNT_SET_DEFAULT_USER = 20;
    public static final int ACCOUNT_LOGOFF_USER = 21;
    public static final int ACCOUNT_GET_ALL_ACCOUNT = 22;
    public static final int ACCOUNT_BIND_EMAIL_AND_PWD = 23; 
    public static final int ACCOUNT_UPDATE_USER_PWD = 24;
    public static final int ACCOUNT_RESET_PWD = 25;
	
    /**
     * Codes for removing a binding; the handler does not set bean.func for these, nor for the
     * launch and password codes.
     */
    public static final int ACCOUNT_CANCEL_WEIBO = 33;
    public static final int ACCOUNT_CANCEL_QQ = 34;
    public static final int ACCOUNT_CANCEL_RR = 35;
	
	private static final String TAG = "AccountSys";
	/**
	 * Suffix put after the uid in icon file names; for example uid "42" gives captureImagePath +
	 * "42.jpg".
	 */
	protected String captureImageFileName = ".jpg";
	public interface onAccountCompleteListener{
		public void onAccountComplete(BasicConnectBean bean);
	}
	private static AccountSys instance;
	private static Object INSTANCE_LOCK = new Object();
	
	/**
	 * The reply most recently delivered to the handler; onDBComplete forwards this field, so the
	 * listener always receives whichever reply arrived last.
	 */
	private BasicConnectBean bean;
	
	private Context context;
	
	protected String captureImagePath;

	/**
	 * The user passed to the latest request method; handler callbacks read its uid, email and
	 * password after the reply arrives.
	 */
	private UserInfo user;
	
	DataAccess da;
	
	onAccountCompleteListener listener;
	
	/**
	 * Base URL with its query string already begun, since every action appends "&a=..." or
	 * "&action=..." to it.
	 */
	private String serverCell = null;
	
	/**
	 * User parsed from the latest reply, shared with the background database threads that the
	 * callbacks start.
	 */
	private UserInfo returnInfo = null;
	public AccountDBHelper dbHelp;

	/**
	 * Double-checked creation under INSTANCE_LOCK; init runs only on a call that saw no instance,
	 * and it gets the application context so the singleton holds no shorter-lived context.
	 */
	public static AccountSys getInstance(Context context){
		if(instance == null){
			synchronized (INSTANCE_LOCK) {
				if(instance == null){
					instance = new AccountSys();
				}
			}
			instance.init(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Order matters here: the helper and DataAccess must exist before settings are read, and the
	 * listener must be registered before the two background loads start so that their completions
	 * reach onDBComplete.
	 */
	public void init(Context context){
		this.context = context;
		dbHelp = AccountDBHelper.getInstance(context);	
		da = new DataAccess(context);
		// Portrait directory placed under the stored path kept at key "DB_STOTRE"; all icon
		// locations below are built from it.
		captureImagePath = da.getString("DB_STOTRE")+"/.portrait/";
		serverCell = da.getString("SERVER_WEIBO_APPID");
		dbHelp.SetOnDBCompleteListener(this);
		
		updateDefaultInfo();
		getAllUserInfoFromUrl();
    }
	
	/**
	 * Sends the local default uid; the reply's user list is stored only when that uid is "0".
	 */
	public void launchAccount(){
		String url = getServerCell()+"&a=newAppReg&defaultuid="+dbHelp.getDefaultUid();
		CustThread thread = new CustThread(url,ACCOUNT_LAUNCH_HANDLER);
		thread.start();
    }
	
	/**
	 * Latest user list from a launch or get-all reply.
	 */
	ArrayList<UserInfo> all = new ArrayList<UserInfo>();
	/**
	 * Most recently started request thread; each request replaces it.
	 */
	CustThread thread;
	/**
	 * state is passed through as the create parameter. The method always returns true; the real
	 * outcome arrives later through the handler and the listener. Email and password are
	 * URI-encoded before sending.
	 */
	public boolean addAnotherUser(UserInfo user,String state){// use user's email and pwd  create :true  or false
		this.user = user;
		String url =getServerCell()+"&a=addUserToDevice&pass="+Uri.encode(user.password)+"&email="+Uri.encode(user.email)+"&create="+state;
		thread = new CustThread(url,ACCOUNT_ADD_NEW_USER);
		thread.start();
		return true;
	}
	
	/**
	 * Each optional field is appended only when it is non-empty, except sign, which is appended
	 * whenever it is non-null, so an empty sign is still sent.
	 */
	public boolean perfectUserInfo(UserInfo user){ // use user's uid update user's name,sign,email,sex,emotion,age
		this.user = user;
		String url =getServerCell()+"&a=completeUserInfo"+user.getPinUid();

        if(user.getName() != null && !user.getName().equals(""))
            url = url + user.getPinName(); 
        if(user.getSign() != null)
            url = url + user.getPinSign();
        if(user.getEmail() != null && !user.getEmail().equals("")){
            url = url + user.getPinEmail();
        }
		
		if(user.getEmotionType() != null && !user.getEmotionType().equals("")){
			url = url + user.getPinEmotionType();
		}
		if(user.getSexType()!= null && !user.getSexType().equals("")){
		    url = url + user.getPinSexType();
		}
		if(user.getAgeType() != null && !user.getAgeType().equals("")){
	        url =url + user.getPinAgeType();
		}
		
		thread = new CustThread(url,ACCOUNT_PERFECT_USER_INFO);
		thread.start();
		return true;
	}
	
	public boolean setDefaultUser(UserInfo user){// use user's uid set default one
		this.user = user;
		String url =getServerCell()+"&a=setDefaultUser"+user.getPinUid();
		thread = new CustThread(url,ACCOUNT_SET_DEFAULT_USER);
		thread.start();
		return true;
	}
	
	public boolean logoffUser(UserInfo user){// use user's uid logoff user
		this.user = user;
		String url =getServerCell()+"&a=logoutFromDevice"+user.getPinUid();
		thread = new CustThread(url,ACCOUNT_LOGOFF_USER);
		thread.start();
		return true;
	}
	
	/**
	 * Only builds and returns the URL, without starting a request, but it still records user for
	 * later callbacks.
	 */
	public String getBindWeiBoUrl(UserInfo user){//sina
		this.user = user;
		String url =getServerCell()+"&a=bindAccount"+user.getPinUserid()+"&type=sina";
		return url;
	}
	
	public String getBindQqUrl(UserInfo user){//qq
		this.user = user;
		String url =getServerCell()+"&a=bindAccount"+user.getPinUserid()+"&type=qq";
		return url;
	}
	public String getBindRRUrl(UserInfo user){//rr
		this.user = user;
		// The rr binding uses an action parameter rather than a, and has no type.
		String url =getServerCell()+"&action=bindToRenRen"+user.getPinUserid();
		return url;
	}
	
	/**
	 * All three of uid, email and password must be non-null; otherwise nothing is sent and no
	 * callback ever fires.
	 */
	public void bindEmailAndPwd(UserInfo user){//need uid,email ,pwd
		this.user = user;
		if(user.uid != null && user.email != null && user.password != null){
		String url =getServerCell()+"&a=emailBindToUser"+user.getPinUid()+"&email="+Uri.encode(user.email)+"&pass="+Uri.encode(user.password);	
	    thread = new CustThread(url,ACCOUNT_BIND_EMAIL_AND_PWD);
		thread.start();
		}
	}
	
	/**
	 * The reply's users are stored with updateOrAddAll, which is also what init relies on to
	 * refresh the local account list.
	 */
	public void getAllUserInfoFromUrl(){// this method gets all users then saves them through dbHelp
		String url =getServerCell()+"&a=getAllUserInfoFromDevice";
		thread = new CustThread(url,ACCOUNT_GET_ALL_ACCOUNT);
		thread.start();
	}

	/**
	 * Leaves this.user unchanged; the reply only produces a toast and never reaches the listener.
	 */
	public void updateUserPwd(UserInfo user,String newPwd){
		String url = getServerCell() + "&a=updateUserPassword&email="+Uri.encode(user.email)+"&pass="+Uri.encode(user.password)+"&newpass="+Uri.encode(newPwd);
		thread = new CustThread(url,ACCOUNT_UPDATE_USER_PWD);
		thread.start();
	}
	
	/**
	 * user.password is sent as the new password, together with the given authcode.
	 */
	public void resetUserPwd(UserInfo user,String authcode){
		String url = getServerCell() + "&a=resetUserPass&email="+Uri.encode(user.email)+"&newpass="+Uri.encode(user.password)+"&authcode="+Uri.encode(authcode);
		thread = new CustThread(url,ACCOUNT_RESET_PWD);
		thread.start();
	}
	
	/**
	 * Image uploads go to the base URL itself, with no action appended.
	 */
	public String uploadImageUrl(){// url for upload image
		String url = getServerCell();
		return url;
	}
	
	public UserInfo getDefaultUserLocal(){
		return dbHelp.retrieveDefaultUser();
	}
	
	public void setOnAccountSysListener(onAccountCompleteListener listener){
		this.listener = listener;
	}
	
	public String getIconLocation(String uid){
		return captureImagePath+uid+captureImageFileName;
	}
	/**
	 * Two temporary names per uid, "temp" + uid and "temp2" + uid, kept next to the final icon
	 * file.
	 */
	public String getTempIconLocation(String uid){
		return captureImagePath+"temp"+uid+captureImageFileName;
	}
	
	public String getTempIconLocation2(String uid){
		return captureImagePath+"temp2"+uid+captureImageFileName;
	}
	
	/**
	 * Only builds the URL; the caller makes the request.
	 */
	public String getAuthUrl(String email){
		String url = getServerCell()+"&a=getAuthCode&email=";
		url = url+Uri.encode(email);
		return url;
	}
	
	/**
	 * The uid is concatenated without encoding, unlike email and password elsewhere.
	 */
	public void cancelWeiBoBind(UserInfo user){
		this.user = user;
		 String uid = user.uid;
		 String url = getServerCell() +"&a=cancelBind&uid="+uid+"&type=sina";
		 thread = new CustThread(url,ACCOUNT_CANCEL_WEIBO);
		 thread.start();
	}
	
	public void cancelQqBind(UserInfo user){
		this.user = user;
		 String uid = user.uid;
		 String url = getServerCell()+"&a=cancelBind&uid="+uid+"&type=qq";
		 thread = new CustThread(url,ACCOUNT_CANCEL_QQ);
		 thread.start();
	}
	public void cancelRrBind(UserInfo user){
		this.user = user;
		 String uid = user.uid;
		 // Uses the "SHARE_URL" setting and starts its own query with "?action=", so setServerCell
		 // does not affect this request.
		 String url = da.getString("SHARE_URL")+"?action=cancelBind&uid="+uid+"&type=rr";
		 thread = new CustThread(url,ACCOUNT_CANCEL_RR);
		 thread.start();
	}
	
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance. That thread needs a Looper, and every callback below runs on it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
				// Each reply overwrites the shared bean before dispatch; a null reply is ignored
				// entirely.
				bean = (BasicConnectBean) msg.obj;
				if(bean != null){
				switch (msg.what) {
				case ACCOUNT_LAUNCH_HANDLER:
		            handleAccount(new Result() {
						@Override
						public void handleResult(final BasicConnectBean bean) {
							all = bean.getUsers();
							// The server list is stored only when no default user is recorded
							// locally, that is, when the default uid is "0".
							if(dbHelp.getDefaultUid().equals("0")){
								if(all != null){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.updateOrAddAll(bean.getUsers());
									}
								}).start();
								}
							}
						}
					},bean);
					break;
				case ACCOUNT_ADD_NEW_USER:
					bean.func = ACCOUNT_ADD_NEW_USER;
		            handleAccount(new Result() { 
						@Override
						public void handleResult(BasicConnectBean bean) {
							// An error reply goes straight to the listener; a success reaches it
							// only later, through onDBComplete, once addUser finishes.
							if(bean.getErr_code().equals("0")){
								returnInfo = bean.getUser();
								if(returnInfo.uid != null && returnInfo.uid != ""){
									if(returnInfo.uid != user.uid){
										new Thread(new Runnable() {
											@Override
											public void run() {
												dbHelp.addUser(returnInfo);
											}
										}).start();
									}
								}
							}else{
								listener.onAccountComplete(bean);
							}
						}
					},bean);
					break;
				case ACCOUNT_PERFECT_USER_INFO:
					bean.func = ACCOUNT_PERFECT_USER_INFO;
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							
							// No err_code check here; any reply that carries a non-empty uid
							// updates the stored record.
							returnInfo = bean.getUser();
							if(returnInfo != null && returnInfo.uid != null && returnInfo.uid != ""){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.updateUserInfo(returnInfo);
									}
								}).start();
							}
						}
					},bean);

					break;
				case ACCOUNT_SET_DEFAULT_USER:
					bean.func = ACCOUNT_SET_DEFAULT_USER;
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							// Success is judged by comparing err_msg with a fixed text, not by
							// err_code.
							if(bean.getErr_msg().equals("设置成功")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.changeDefault(user.getUid(),"true");
									}
								}).start();
							}
						}
					},bean);
					break;
				case ACCOUNT_LOGOFF_USER:
					bean.func = ACCOUNT_LOGOFF_USER;
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							// The local record is deleted only after the server confirms with
							// err_code "0".
							if(bean.getErr_code().equals("0")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.delUserByUid(user.getUid());
									}
								}).start();
							}
						}
					},bean);
					break;
				case ACCOUNT_BIND_EMAIL_AND_PWD:
					bean.func = ACCOUNT_BIND_EMAIL_AND_PWD;
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							if(bean.getErr_code().equals("0")){
								returnInfo = bean.getUser();
								// Copies the credentials just sent onto the returned user, so the
								// stored record holds them even when the reply lacks them.
								if(user.password != null && user.password != ""){
									returnInfo.password = user.password;
								}
								if(user.email != null && user.email != ""){
									returnInfo.email = user.email;
								}
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.updateUserInfo(returnInfo);
									}
								}).start();

							}else{
								listener.onAccountComplete(bean);
							}
						}
					},bean);//need uid,email ,pwd
					break;
				case ACCOUNT_GET_ALL_ACCOUNT:
					bean.func = ACCOUNT_GET_ALL_ACCOUNT;
					handleAccount(new Result() {
						@Override
						public void handleResult(final BasicConnectBean bean) {
							all = bean.getUsers();
							if(all != null){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.updateOrAddAll(bean.getUsers());
									}
								}).start();
							}
						}
					},bean);
					break;
				case ACCOUNT_UPDATE_USER_PWD:
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							
							// Only a toast is shown; no database step runs, so neither the
							// listener nor updateDefaultInfo is triggered.
							if(bean.getErr_code().equals("0")){
								DT.showToast(context, "修改成功");
							}else{
								DT.showToast(context, "修改失败");
							}
						}
					},bean);
					break;
				case ACCOUNT_RESET_PWD:
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							
							if(bean.getErr_code().equals("0")){
								DT.showToast(context, "修改成功");
								// On success the returned user is saved with addUser, which later
								// notifies the listener through onDBComplete ADD_USER.
								returnInfo = bean.getUser();
								if(returnInfo.uid != null && returnInfo.uid != ""){
									new Thread(new Runnable() {
										@Override
										public void run() {
											dbHelp.addUser(returnInfo);
										}
									}).start();
								}
							}else{
								DT.showToast(context, "修改失败");
							}
						}
					},bean);
					break;	
				case ACCOUNT_CANCEL_WEIBO:
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							// The binding is removed locally only after err_code "0", keyed by the
							// uid of the user the cancel request was made for.
							if(bean.getErr_code().equals("0")){
								returnInfo = bean.getUser();
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.delWeiboInfo(user.uid);
									}
								}).start();
								
							}
						}
					},bean);
					break;
				case ACCOUNT_CANCEL_QQ:
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							if(bean.getErr_code().equals("0")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.delQqInfo(user.uid);
									}
								}).start();
								
							}
						}
					},bean);
					break;
				case ACCOUNT_CANCEL_RR:
					handleAccount(new Result() {
						@Override
						public void handleResult(BasicConnectBean bean) {
							if(bean.getErr_code().equals("0")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										dbHelp.delRrInfo(user.uid);
									}
								}).start();
								
							}
						}
					},bean);
					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * Runs the callback synchronously on the handler's thread; the callbacks push database writes
	 * onto their own threads.
	 */
	public void handleAccount(Result result,BasicConnectBean bean) {// inside executive method
		result.handleResult(bean);
	}

	public interface Result {// deal with returned results
		public void handleResult(BasicConnectBean bean);
	}

	/**
	 * The parser fetches and parses the URL in one step. Any exception, whether from the network
	 * or the XML, is turned into a reply with err_code "1" and a fixed message, so callers always
	 * get a bean and never an exception.
	 */
	public static BasicConnectBean basicConnection(String url) {
			BasicConnectHandler defaulthandler = new BasicConnectHandler();
			BasicConnectBean bean = null;
	       try  
	        {  
	           SAXParserFactory factory = SAXParserFactory.newInstance();  
	           // keep external entities out of the server response
	           try {
	               // Failures to set these features are swallowed, so parsing still goes ahead on
	               // parsers that do not support them.
	               factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	               factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	           } catch (Exception ignored) {
	           }
	           SAXParser parser=factory.newSAXParser(); 
	           parser.parse(url, defaulthandler);
	        }  
	        catch (Exception e)
	        {   
	           // the failure comes back as an error answer, so the handler and listener learn of it
	           bean = new BasicConnectBean();
	           bean.setErr_code("1");
	           bean.setErr_msg("网络连接失败");
	           return bean;  
	        }	
	    bean = defaulthandler.getFeedBackBean();
		return bean;
	}

	/**
	 * Performs the blocking fetch off the handler's thread, then hands the parsed reply to the
	 * handler with its request code as what.
	 */
	public class CustThread extends Thread {
		int msgwhat;
		String url;
		public CustThread(String url,int msgwhat) {
			this.url = url;
			this.msgwhat = msgwhat;
		}

		public void run() {
				handler.sendMessage(handler.obtainMessage(msgwhat, basicConnection(url)));
		}

	}
	private UserInfo defaultUserInfo = null;
	/**
	 * Reads the default user on a worker thread, then copies it into settings; this runs at init
	 * and after every database completion.
	 */
	private void updateDefaultInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				defaultUserInfo = dbHelp.retrieveDefaultUser();
				syncAccount();
			}
		}).start();
	}
	
	/**
	 * Uses DataAccess.getInstance rather than the da field, and writes the default user's binding
	 * strings, name and uid under fixed keys for other code to read.
	 */
	private void syncAccount(){
		DataAccess da = DataAccess.getInstance();
		da.saveString("qqupdate", defaultUserInfo.qqStr);
		da.saveString("sinaupdate", defaultUserInfo.weiboStr);
		da.saveString("rrupdate", defaultUserInfo.rrStr);
		da.saveString("nickname", defaultUserInfo.name);
		da.saveString("appuid", defaultUserInfo.uid);
	}

	@Override
	public void onDBComplete(int func) {
		switch (func) {
		// ADD_USER and the three DEL_*_INFO cases forward bean even when it is null, whereas the
		// other forwarding cases check it first.
		case AccountDBHelper.ADD_USER:
			if(listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		case AccountDBHelper.CHANGE_DEFAULT:
			if(bean != null && listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		case AccountDBHelper.GET_DEFAULT_UID:
			break;
		case AccountDBHelper.UPDATE_USER_INFO:
			if(bean != null){
				if(listener != null){
					listener.onAccountComplete(bean);
				}
			}
			break;
		case AccountDBHelper.DEL_USER_BY_UID:
			if(bean!= null && listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		case AccountDBHelper.SET_DEFAULT_USER:
			break;
		case AccountDBHelper.UPDATE_OR_ADD_ALL:
			break;
		case AccountDBHelper.DEL_WEIBO_INFO:
			if(listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		case AccountDBHelper.DEL_QQ_INFO:
			if(listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		case AccountDBHelper.DEL_RR_INFO:
			if(listener != null){
				listener.onAccountComplete(bean);
			}
			break;
		default:
			break;
		}
		updateDefaultInfo();
	}

	/**
	 * A binding counts as present when its string is non-null and non-empty; the same test applies
	 * to qq and rr below.
	 */
	public boolean isBindSina(UserInfo user) {
        if (user.weiboStr != null && !"".equals(user.weiboStr)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBindQQ(UserInfo user) {
        if (user.qqStr != null && !"".equals(user.qqStr)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBindRR(UserInfo user) {
        if (user.rrStr != null && !"".equals(user.rrStr)) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Changes the base for every request built after this call, except cancelRrBind.
	 */
	public void setServerCell(String serverCell) {
		this.serverCell = serverCell;
	}

	public String getServerCell() {
		return serverCell;
	}
}
