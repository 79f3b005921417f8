/*
 * Holds the app's static helpers, which other screens call directly: starting the account-binding,
 * share and comment screens, saving favourites, caching objects and images under the storage
 * folder, fetching one location fix, checking connectivity, uploading a photo and reshaping
 * bitmaps. The constructor must run once first, because it builds every server URL and storage
 * path from stored settings and saves them back into DataAccess. The file helpers below all read
 * the "STORE" path it writes. DataAccess is the shared key-value store: the constructor fills it,
 * and the other methods read from it.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalvonex.oularapp.Comment;
import com.jalvonex.oularapp.ShareSnsActivity;
import com.jalvonex.oularapp.ShowLogo;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Fav;
import com.skyhookwireless.wps.WPSAuthentication;
import com.skyhookwireless.wps.WPSContinuation;
import com.skyhookwireless.wps.WPSLocation;
import com.skyhookwireless.wps.WPSPeriodicLocationCallback;
import com.skyhookwireless.wps.WPSReturnCode;
import com.skyhookwireless.wps.XPS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class API {
	
	
	
	/**
	 * Picks the binding URL for the default local user from the login result code and opens
	 * NewSnsLoginActivity with it as the "url" extra. The type argument is unused. An unmatched
	 * code leaves url as initialised, and the activity is still started.
	 */
	public static void bind(Context con,int type,int code)
	{
		String url = "";
		AccountSys account = AccountSys.getInstance(con);
		UserInfo user = account.getDefaultUserLocal();
		switch(code)
		{
		case DataSet.SHARE_LOGIN_RESULT_CODE_SINA:
			url = account.getBindWeiBoUrl(user);
			break;
		case DataSet.SHARE_LOGIN_RESULT_CODE_RENREN:
			url = account.getBindRRUrl(user);
			break;
		case DataSet.SHARE_LOGIN_RESULT_CODE_QZONE:
			url = account.getBindQqUrl(user);
			break;
		}
		Intent intent = new Intent(con,NewSnsLoginActivity.class);
		intent.putExtra("url", url);
		con.startActivity(intent);
	}
	

	/**
	 * Builds the share text from the stored "appName", the item name and, for most types, its url,
	 * then opens ShareSnsActivity. A type with no case still starts the activity, just without a
	 * "text" extra.
	 */
	public static void share(Context con,String action,int type,String name,String url)
	{
		DataAccess dataAccess = new DataAccess(con);
		Intent intent = new Intent(con,ShareSnsActivity.class);
		intent.putExtra("action", action);
		switch(type)
		{
		case DataSet.TYPE_MUSIC:
			intent.putExtra("text", "我正在听 "+dataAccess.getString("appName")+" 的音乐  《"+name+"》");
			break;
		case DataSet.TYPE_NEWS:
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的新闻  《"+name+"》  地址是\n"+url);
			break;
		case DataSet.TYPE_MOVIE:
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的电影  《"+name+"》  地址是\n"+url);
			break;
		case DataSet.TYPE_BOOK:
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的书  《"+name+"》  地址是\n"+url);
			break;
		// Only the album case also passes the url as "picUrl", so the share screen gets the
		// picture itself and not just a link.
		case DataSet.TYPE_ABLUM: // picture
			intent.putExtra("text", "我正在看"+dataAccess.getString("appName")+" 的图片。地址是   "+url);
			intent.putExtra("picUrl", url);
			break;
		case DataSet.TYPE_VIDEO:
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的视频  "+name+"  地址是\n"+url);
			break;
		case DataSet.TYPE_TRAVEL: // journey
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的行程  《"+name+"》");
			break;
		case DataSet.TYPE_INFORMATION:
			intent.putExtra("text", "我正在看 "+dataAccess.getString("appName")+" 的资讯  《"+name+"》");
			break;
		// The forward text depends on the stored "app_sns_type", which defaults to "sina". An
		// "update" action for the matching service returns before any activity starts. Any other
		// sns value adds no text.
		case DataSet.TYPE_WEIBO: // forward a weibo post
			if("sina".equals(dataAccess.getString("app_sns_type","sina")))
			{
				if("sinaupdate".equals(action))
				{
					return;
				}
				else
				{
					intent.putExtra("text", "//转发自新浪微博@"+name+": "+url);
				}
			}
			else if("qq".equals(dataAccess.getString("app_sns_type","sina")))
			{
				if("qqupdate".equals(action))
				{
					return;
				}
				else
				{
					intent.putExtra("text", "//转发自腾讯微博@"+name+": "+url);
				}
			}
			break;
		}
		con.startActivity(intent);
	}
	
	/**
	 * Copies every argument into a new Fav and appends it to the shared in-memory list. No
	 * duplicate check is made, so saving the same item twice stores it twice.
	 */
	public static void fav(Context con,String fav_id,int id,int type,int mod_id
			,String title,String left,String right,String content,String url,String icon,String small_image,String middle_image,String big_image,String other,String beitai)
	{
		Fav fav = new Fav();
		fav.fav_id = fav_id;
		fav.id = id;
		fav.type = type;
		fav.mod_id = mod_id;
		fav.title = title;
		fav.left = left;
		fav.right = right;
		fav.content = content;
		fav.url = url;
		fav.icon = icon;
		fav.small_image = small_image;
		fav.middle_image = middle_image;
		fav.big_image = big_image;
		fav.other = other;
		fav.beitai = beitai;
		
		DataFav.FavList.add(fav);
		// The whole list is serialised and written out on every add, so the file always mirrors
		// the in-memory list after this call.
		DataFav.writeToXml(con, DataFav.writeToString(DataFav.FavList));
	}
	
	/**
	 * modId travels as a String extra, so the Comment screen must read it back with
	 * getStringExtra.
	 */
	public static void publishComment(Context con,String id,String idtype,int modId)
	{
		Intent intent = new Intent(con,Comment.class);
		intent.putExtra("id", id);
		intent.putExtra("idtype", idtype);
		intent.putExtra("modId", String.valueOf(modId));
		con.startActivity(intent);
	}
	/**
	 * Builds every server URL from the stored host, version, device id and app id, then saves each
	 * one under its own key. It must run before any helper that reads "STORE" or a URL key; until
	 * then those reads get their defaults.
	 */
	public API(ShowLogo showLogo)
	{
		DataAccess dataAccess = new DataAccess(showLogo);

		// DataSet.appVer, appId and deviceId are set here, before the query strings below, because
		// INDEX, WEIBO, FANSWALL and APPID concatenate them.
		DataSet.appVer = dataAccess.getString("appVer", "1.16");
		DataSet.appId = dataAccess.getString("appId");
		DataSet.appName = dataAccess.getString("appName");
		DataSet.deviceId = dataAccess.getString("deviceId");
		String IP = dataAccess.getString("IP", "api.example");
		String SERVER = "http://"+IP+"/";
		String NOMARL = "&c=normalapi";
		String SNS = "&c=account";
		String FANS = "&c=fanswall";
		String INDEX = "index.php?ua=android"+NOMARL+"&version="+DataSet.appVer+"&deviceid="+DataSet.deviceId;
		String APPID = "&appid="+DataSet.appId;
		
		String SERVER_INDEX = SERVER+INDEX;
		String SERVER_INDEX_APPID = SERVER+INDEX+APPID;
		String SERVER_APPID = SERVER+APPID;
		
		String WEIBO = "index.php?ua=android"+SNS+"&version="+DataSet.appVer+"&deviceid="+DataSet.deviceId;
		String FANSWALL = "index.php?ua=android"+FANS+"&version="+DataSet.appVer+"&deviceid="+DataSet.deviceId;
		String SERVER_FANSWALL_APPID = SERVER+FANSWALL+APPID;
		String SERVER_WEIBO = SERVER+WEIBO;
		String SERVER_WEIBO_APPID = SERVER_WEIBO+APPID;
		
		String SNS_URL = SERVER_WEIBO_APPID+"&a=accountViewUser";
		String SNS_PUB_NEW = SERVER_WEIBO_APPID+"&a=accountUpdate";
		String SHOW_SNS_COMMENT = SERVER_WEIBO_APPID+"&count=20&a=accountShowComments";
		String SNS_FORWARD = SERVER_WEIBO_APPID+"&a=accountForward";
		// STORE ends in "/", so callers append sub-paths such as "List/" or ".images/" directly,
		// without a separator.
		String STORE = Environment.getExternalStorageDirectory() + "/oularapp/oularapp"+DataSet.appId+"/";
		String IMAGE_STORE = Environment.getExternalStorageDirectory() + "/oularapp/oularSaveImage/";
		String DB_STOTRE = Environment.getExternalStorageDirectory() + "/oularapp";
		String RECOMMEND_URL = SERVER_INDEX_APPID+"&a=recommendSoft";
		String UPDATE_URL = SERVER_INDEX_APPID+"&a=appUpdate";
		String SHARE_URL = SERVER+"lib/weibo/user.php";
		String BIND_SINA_URL = SHARE_URL+"?oauth=sina";
		String REGISTER_URL = SHARE_URL+"?action=sinaRegister";
		String USER_PROFILE = SERVER_WEIBO_APPID+"&a=updateUserPassword";
		String INFORMATION_CATELIST_URL = SERVER_INDEX_APPID+"&a=newsCategoryList";
		// URLs ending in "page=", "aid=", "idtype=" and the like are saved incomplete. Callers
		// append the value themselves.
		String INFORMATION_URL = SERVER_INDEX_APPID+"&a=newslist&count=10&page=";
		String BOOK_LIST_URL = SERVER_INDEX_APPID+"&a=booklist&bid=0&page=1";
		String MOVIE_LIST_URL = SERVER_INDEX_APPID+"&a=movielist&mid=0&page=1"; 
		String ALBUM_LIST_CATE = SERVER_INDEX_APPID+"&a=albumCateList";
		String ALBUM_LIST = SERVER_INDEX_APPID+"&a=picalbumlist";
		String ALBUM_URL = SERVER_INDEX_APPID+"&a=piclist&page=1&picid=0&albumid=";
		String MUSIC_LINK = SERVER+"index.php?c=normalapi&a=baidump3";
		String MUSIC_LIST_URL = SERVER_INDEX_APPID+"&a=audiolist&page=1&albumid=";
		String MUSIC_ALBUM_URL = SERVER_INDEX_APPID+"&a=audioalbumlist&albumid=0";
		String VIDEO_URL_CATE = SERVER_INDEX_APPID+"&a=videoCategoryList&categoryid=0";
		String VIDEO_URL = SERVER_INDEX_APPID+"&a=videolist&albumid=0&page=1";
		String GET_VIDEO_URL = SERVER_INDEX_APPID+"&a=videoPlayLink";
		
		String COMMENT_URL = SERVER_INDEX_APPID+"&a=add_comment";
		String COMMENTLIST_URL = SERVER_INDEX_APPID+"&a=show_comment&idtype=";
		String ADD_FAV_URL = SERVER_INDEX_APPID+"&a=add_count&actiontype=fav&idtype=";
		String ADD_PLAY_URL = SERVER_INDEX_APPID+"&a=add_count&actiontype=play&idtype=";
		
		String INTRODUCE_URL = SERVER_INDEX_APPID + "&a=showUserintroduction";
		String METTING_REGISTER_URL = SERVER_INDEX_APPID + "&a=meetRegister";
		String JOURNEY_URL = SERVER_INDEX_APPID + "&a=showActivities&aid=0&page=";
		String GET_JOURNEY_PHOTO = SERVER_INDEX_APPID + "&a=showActivityPics&aid=";
		String ADD_JOURNEY_PHTOT = SERVER_INDEX_APPID + "&a=upload_activity_pic";
		String SHOW_TRAVEL_USERLIST = SERVER_INDEX_APPID + "&a=showActivityUserList&page=1&aid=";
		String UPDATE_TRAVEL_COUNT = SERVER_INDEX_APPID + "&a=update_activity_count";
		String GET_MEETING_PEOPLE = SERVER_INDEX_APPID + "&a=showMeetparticipantsList";
		
		String SHOW_USER = SERVER_FANSWALL_APPID + "&a=viewuserinfo&id=";
		String ADD_FANS = SERVER_FANSWALL_APPID + "&a=addFansWords";
		String SHOW_FANS = SERVER_FANSWALL_APPID + "&a=showFansWords&page=";
		String SHOW_FANS_PHOTO = SERVER_FANSWALL_APPID + "&a=showFansPics";
		String SHOW_FANS_RECENT_WORDS = SERVER_FANSWALL_APPID + "&a=showRecentFans";
		String SHOW_FANS_COMMENT = SERVER_FANSWALL_APPID + "&a=showComments&page=";
		String PUB_FANS_COMMENT = SERVER_FANSWALL_APPID + "&a=pubcomment";
		String REPLY_FANS_COMMENT = SERVER_FANSWALL_APPID + "&a=commentReply";
		
		String MAIN_TEAM = SERVER_INDEX_APPID + "&a=showTeam";
		
		String LINK =  SERVER_INDEX_APPID + "&a=showlink";
		
		String FILMREVIEW =  SERVER_INDEX_APPID + "&a=reviewList&rid=0&page=";
		
		String FILMREVIEW_DESC =  SERVER_INDEX_APPID + "&a=reviewList&vid=";
		
		String COPYRIGHT =  SERVER_INDEX_APPID + "&a=showCopyright";
		
		dataAccess.saveString("STORE", STORE);
		dataAccess.saveString("IMAGE_STORE", IMAGE_STORE);
		dataAccess.saveString("RECOMMEND_URL", RECOMMEND_URL);
		dataAccess.saveString("UPDATE_URL", UPDATE_URL);
		dataAccess.saveString("SHARE_URL", SHARE_URL);
		dataAccess.saveString("BIND_SINA_URL", BIND_SINA_URL);
		dataAccess.saveString("REGISTER_URL", REGISTER_URL);
		dataAccess.saveString("USER_PROFILE", USER_PROFILE);
		dataAccess.saveString("INFORMATION_URL", INFORMATION_URL);
		dataAccess.saveString("INFORMATION_CATELIST_URL", INFORMATION_CATELIST_URL);
		dataAccess.saveString("BOOK_LIST_URL", BOOK_LIST_URL);
		dataAccess.saveString("MOVIE_LIST_URL", MOVIE_LIST_URL);
		dataAccess.saveString("ALBUM_LIST_CATE", ALBUM_LIST_CATE);
		dataAccess.saveString("ALBUM_LIST", ALBUM_LIST);
		dataAccess.saveString("ALBUM_URL", ALBUM_URL);
		dataAccess.saveString("MUSIC_LINK", MUSIC_LINK);
		dataAccess.saveString("MUSIC_LIST_URL", MUSIC_LIST_URL);
		dataAccess.saveString("MUSIC_ALBUM_URL", MUSIC_ALBUM_URL);
		dataAccess.saveString("VIDEO_URL_CATE", VIDEO_URL_CATE);
		dataAccess.saveString("VIDEO_URL", VIDEO_URL);
		dataAccess.saveString("GET_VIDEO_URL", GET_VIDEO_URL);
		dataAccess.saveString("COMMENT_URL", COMMENT_URL);
		dataAccess.saveString("COMMENTLIST_URL", COMMENTLIST_URL);
		dataAccess.saveString("ADD_FAV_URL", ADD_FAV_URL);
		dataAccess.saveString("ADD_PLAY_URL", ADD_PLAY_URL);
		
		dataAccess.saveString("INTRODUCE_URL", INTRODUCE_URL);
		dataAccess.saveString("METTING_REGISTER_URL", METTING_REGISTER_URL);
		dataAccess.saveString("JOURNEY_URL", JOURNEY_URL);
		dataAccess.saveString("GET_JOURNEY_PHOTO", GET_JOURNEY_PHOTO);
		dataAccess.saveString("ADD_JOURNEY_PHTOT", ADD_JOURNEY_PHTOT);
		dataAccess.saveString("SHOW_TRAVEL_USERLIST", SHOW_TRAVEL_USERLIST);
		dataAccess.saveString("UPDATE_TRAVEL_COUNT", UPDATE_TRAVEL_COUNT);
		
		dataAccess.saveString("SHOW_USER", SHOW_USER);
		dataAccess.saveString("GET_MEETING_PEOPLE", GET_MEETING_PEOPLE);
		dataAccess.saveString("ADD_FANS", ADD_FANS);
		dataAccess.saveString("SHOW_FANS", SHOW_FANS);
		dataAccess.saveString("SHOW_FANS_PHOTO", SHOW_FANS_PHOTO);
		dataAccess.saveString("SHOW_FANS_RECENT_WORDS", SHOW_FANS_RECENT_WORDS);
		dataAccess.saveString("SHOW_FANS_COMMENT", SHOW_FANS_COMMENT);
		dataAccess.saveString("PUB_FANS_COMMENT", PUB_FANS_COMMENT);
		dataAccess.saveString("REPLY_FANS_COMMENT", REPLY_FANS_COMMENT);
		
		dataAccess.saveString("MAIN_TEAM", MAIN_TEAM);
		
		dataAccess.saveString("LINK", LINK);
		
		dataAccess.saveString("FILMREVIEW", FILMREVIEW);
		dataAccess.saveString("FILMREVIEW_DESC", FILMREVIEW_DESC);
		
		dataAccess.saveString("COPYRIGHT", COPYRIGHT);
		
		dataAccess.saveString("SERVER_APPID", SERVER_APPID);
		dataAccess.saveString("DB_STOTRE", DB_STOTRE);
		
		dataAccess.saveString("SNS_URL", SNS_URL);
		dataAccess.saveString("SHOW_SNS_COMMENT", SHOW_SNS_COMMENT);
		dataAccess.saveString("SNS_FORWARD", SNS_FORWARD);
		dataAccess.saveString("SNS_PUB_NEW", SNS_PUB_NEW);
		
		
		
		dataAccess.saveString("SERVER_WEIBO_APPID", SERVER_WEIBO_APPID);
		
		
		
	}
	/**
	 * Returns true only when there is an active network and it reports itself available. A null
	 * active network counts as offline.
	 */
	public static boolean checkNet(Context context)
	{
		ConnectivityManager mConnectivity=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=mConnectivity.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Serialises the object to STORE + "List/" + name + ".oular". Errors are printed and
	 * swallowed, so the caller gets no sign that the write failed.
	 */
	public static void saveObject(Context con,Object object,String name)
	{
		DataAccess dataAccess = new DataAccess(con);
		FileOutputStream f_out;
		try {
			f_out = new FileOutputStream(dataAccess.getString("STORE","")+"List/"+name+".oular");
			ObjectOutputStream s = new ObjectOutputStream(f_out);
			s.writeObject(object);
			s.flush();
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static Object readObject(Context con,String name)
	{
		
		Object o = null;
		DataAccess dataAccess = new DataAccess(con);
		FileInputStream f_in;
		try {
			// Reads from the same path that saveObject writes to.
			f_in = new FileInputStream(dataAccess.getString("STORE","")+"List/"+name+".oular");
			ObjectInputStream s = new ObjectInputStream(f_in) {
				// The folder is shared storage, so only the classes that saveObject writes are read:
				// lists, maps, numbers and the app's beans (strings need no class).
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String cls = desc.getName();
					if (!cls.startsWith("com.jalvonex.oularapp.javabean.") && !cls.startsWith("com.jalvonex.oularapp.newalbumfunc.")
							&& !cls.equals("java.util.ArrayList") && !cls.equals("java.util.HashMap")
							&& !cls.equals("java.lang.Integer") && !cls.equals("java.lang.Number")) {
						// InvalidClassException is an IOException, so a rejected class ends in the
						// IOException handler below, and the method returns null.
						throw new InvalidClassException(cls, "not a cached list");
					}
					return super.resolveClass(desc);
				}
			};
			o = s.readObject();
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Null is returned for a missing file, a rejected class or any read error. Callers must
		// check for null before casting.
		return o;
	}
	public static void ShowToastNoNet(Context con)
	{
		DT.showToast(con, con.getResources().getString(R.string.no_net));
	}
	
	/**
	 * Asks the location service for a fix and saves latitude and longitude as strings under "lat"
	 * and "lon". Both callbacks return WPS_STOP, so at most one fix is stored. On an error nothing
	 * is saved, and earlier values stay.
	 */
	public static void getLocation(Context con)
	{
		final DataAccess dataAccess = new DataAccess(con);
		WPSAuthentication auth = new WPSAuthentication("YOUR_WPS_USERNAME", "YOUR_WPS_REALM");
		WPSPeriodicLocationCallback _xpscallback = new WPSPeriodicLocationCallback() {
			@Override
			public void done() {
			}
			@Override
			public WPSContinuation handleError(WPSReturnCode error) {
				return WPSContinuation.WPS_STOP;
			}

			@Override
			public WPSContinuation handleWPSPeriodicLocation(WPSLocation location) {
				String lat = String.valueOf(location.getLatitude());
				String lon = String.valueOf(location.getLongitude());
				dataAccess.saveString("lat", lat);
				dataAccess.saveString("lon", lon);
				return WPSContinuation.WPS_STOP;
			}
		};
		
		XPS xps = new XPS(con);
		xps.getXPSLocation(auth, 30, 250, _xpscallback);		
	}
	/**
	 * Returns the path of the cached icon, or the same value as the missing case when the file is
	 * absent, empty, or the url cannot be sliced.
	 */
	public static String getLocalIcon(Context con,String url)
	{
		DataAccess dataAccess = new DataAccess(con);
		File mFile = null;
		String s= "";
		try{
			// the cached file is named after the 10 characters that follow "cn" and a separator in the url
			mFile = new File(dataAccess.getString("STORE","")+".images/"+url.substring(url.lastIndexOf("cn")+3,url.lastIndexOf("cn")+13)+".jpg");
			// && binds tighter than ||, so this reads (missing and not a directory) or zero
			// length. A missing file also has length 0.
			if(!mFile.exists()&& !mFile.isDirectory()||mFile.length()==0)
			{
				return "";
			}
			else 
			{
				return mFile.toString();
			}
		}
		catch (Exception e) {
			return s;
		}
	}
	/**
	 * Casts without checking, so any Drawable that is not a BitmapDrawable throws
	 * ClassCastException.
	 */
	public static Bitmap convertDrawableToBitmap(Drawable temp)
	{
		Bitmap bit = ((BitmapDrawable)temp).getBitmap();
		return bit;
	}
	/**
	 * Draws an opaque rounded rectangle, then paints the source with SRC_IN, which keeps source
	 * pixels only where the rectangle is. The corners come out transparent. A null bitmap is
	 * returned as it is.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return bitmap;
		}
		Bitmap output = Bitmap
				.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
				.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 canvas to fully transparent, so everything outside the rounded
		// shape stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	/**
	 * Scales each axis on its own to w by h, so the aspect ratio is not kept. For example, 100x50
	 * scaled to 200x200 gives factors 2.0 and 4.0. The final true argument turns on bilinear
	 * filtering.
	 */
	public static Bitmap resizeImage(Bitmap bitmap,int w,int h)    
	{    
		if(bitmap==null)
		{
			return null;
		}
		Bitmap BitmapOrg = bitmap;   

		int width = BitmapOrg.getWidth(); 
		int height = BitmapOrg.getHeight(); 
    
		int newWidth = w;
		int newHeight = h;
    
		float scaleWidth = ((float) newWidth) / width;   
		float scaleHeight = ((float) newHeight) / height;  
		Matrix matrix = new Matrix();   
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,   
                          width, height, matrix, true); 
		return resizedBitmap; 
	}   
	/**
	 * Renders the view into a fixed 70x90 bitmap. The view is laid out to exactly those bounds
	 * first, so it draws at that size whatever its own measured size.
	 */
	public static Bitmap loadBitmapFromView(View v) {
	    Bitmap b = Bitmap.createBitmap(70,  90, Bitmap.Config.ARGB_8888);  
	    Canvas c = new Canvas(b);
	    v.layout(0, 0, 70, 90);
	    v.draw(c);
	    return b;
	}
	/**
	 * Returns null for a null drawable; otherwise the drawable's bitmap, resized to its own size
	 * and then rounded.
	 */
	public static Bitmap getRoundedIcon(Drawable temp,float roundPx)
	{
		Bitmap bitmap = null;
		if(temp == null)
		{
			return null;
		}
		Bitmap bit = API.convertDrawableToBitmap(temp);
		if(bit != null)
		{
			bit = API.resizeImage(bit, bit.getWidth(), bit.getHeight());
			bitmap = API.getRoundedCornerBitmap(bit, 10);
		}
		return bitmap;
	}
	/**
	 * Looks for a cached copy named after the last path segment of the url. For example,
	 * ".../a/b.jpg" maps to STORE + ".images/b.jpg". It returns the path only if the file has
	 * content.
	 */
	public static String getLocalImage(Context con,String url)
	{
		DataAccess dataAccess = new DataAccess(con);
		File mFile = new File(dataAccess.getString("STORE","")+".images/"+url.substring(url.lastIndexOf("/")+1));
		if(!mFile.exists()&& !mFile.isDirectory()||mFile.length()==0)
		{
			return "";
		}
		else 
		{
			return mFile.toString();
		}
	}
	/**
	 * Removes tags non-greedily, so "<b>hi</b>" becomes "hi". Since "." does not match a newline,
	 * a tag that spans lines is left in place. Entities are not decoded. A null html throws.
	 */
	public static String clearHTML(String html)
	{
		String txtcontent = html.replaceAll("<.*?>","");
		return txtcontent;
	}
	/**
	 * Posts the file from STORE + ".images/" as the "Filedata" field and shows a progress dialog
	 * until either callback cancels it.
	 */
	public static void uploadPhoto( final Context context, String actionUrl, String fileName) 
	{
		
		final DataAccess dataAccess = new DataAccess(context);
		AppProgressDialog.show(context,context.getResources().getString(R.string.uploading_wait));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// If the file is missing, the error is only printed. The post below still goes out,
			// without the file field.
			params.put("Filedata", new FileInputStream(dataAccess.getString("STORE")+".images/"+fileName), fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(actionUrl, params ,new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(String content) 
			{	
				
				// The reply is treated as success only if it contains an error code of 0. Any
				// other body shows the failure toast.
				if(content.contains("<err_code>0</err_code>"))
				{
					DT.showToast(context, context.getResources().getString(R.string.publish_success));
				}
				else
				{
					DT.showToast(context, context.getResources().getString(R.string.publish_fail));
				}
				AppProgressDialog.cancel();
            }
			@Override
			public void onFailure(Throwable error, String content)
			{
				DT.showToast(context, context.getResources().getString(R.string.publish_fail));
				AppProgressDialog.cancel();
			}
		});
		
	}
	/**
	 * Returns true if any entry in STORE + "albumsong/" has exactly this name. It reads the store
	 * through DataAccess.getInstance() rather than a Context.
	 */
	public static boolean checkFile(String savString)
	{
		File f;
		try {
			f = new File(DataAccess.getInstance().getString("STORE")+"albumsong/");
			// listFiles returns null when the folder is missing. The loop then throws, and the
			// catch turns that into false.
			File[]files=f.listFiles();
			for(File file:files)
			{
				if(savString.equals(file.getName()))
				{
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
}
