/*
 * Base activity that lets a subclass pick a profile image from the camera or the gallery, crop it
 * to a square, save it to a local file and post data to a server. initChooseImageDialog shows two
 * buttons; onClick starts the camera, which writes to TempImagePath, or a gallery chooser.
 * onActivityResult decodes a downsampled bitmap, sends it to a crop activity, then saves the
 * returned crop to captureImagePath, calls the LoadIconListener and marks the image as shot.
 * postContentToUrl posts parameters and parses the XML reply into a UserInfo stored through the
 * account database. Subclasses must set TempImagePath, captureImagePath and the listener before
 * the dialog is used.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UploadImageFuncActivity extends Activity implements View.OnClickListener{
	protected  String url;  //上传头像的请求地址
	protected  AlertDialog show_photo_dialog;
	protected   final int REQUEST_IMAGE_CAPTURE=16946;     //拍照	
	protected   final int PHOTO_PICKED_WITH_DATA=16945;      //直接从相册中获取
	protected  final int  IMAGE_CROP_FUNC=16947;      //剪切功能
	protected  CustomDialog dialog;
	protected  String  uid;
	protected  String  action;
	protected  AccountSys account;
	protected  String   TempImagePath;  //缓存图像的地址
	protected   String  captureImagePath;  //捕获的图像保存到本地
	protected   Bitmap  bitMap;
	protected   String   captureImageFileName;
	private  UserInfo user;
	private  int  backPressCount=0;
	private   LoadIconListener loadIconListener;
	protected int uploadIconState=UPLOAD_ICON_STATE_INIT;  //上传状态，默认的状态码为-1,1代表已截取头像尚未提交，2代表上传成功
	private  static  final  int  UPLOAD_ICON_STATE_INIT=-1;
	private  static  final  int UPLOAD_ICON_STATE_SHOT=1;
	private  static  final  int UPLOAD_ICON_STATE_SUCCESS=2;
	/**
	 * Set by onKeyDown when the back key reaches this activity; the crop result branch then
	 * finishes the activity instead of saving the crop.
	 */
	private boolean  button_back=false;
	private  static  final  int  DEL_IMAGE_FILE_COMPLETE=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so postContentToUrl can write the parsed user through account.dbHelp.
		account=AccountSys.getInstance(this);
		user=new UserInfo();
	}
	/**
	 * The listener is called without a null check when a crop comes back, so it must be set before
	 * the crop flow starts.
	 */
	protected  void    setLoadIconListener(LoadIconListener  loadIconListener){
		this.loadIconListener=loadIconListener;
	}
	protected   void   initChooseImageDialog(){
		View  v=getLayoutInflater().inflate(R.layout.travel_photo,null);
		Button   takePhotos=(Button) v.findViewById(R.id.take_photos);
		Button   findAlbums=(Button) v.findViewById(R.id.find_albums);
		takePhotos.setOnClickListener(this);
		findAlbums.setOnClickListener(this);
		// Kept in a field so onClick can dismiss it before starting the camera or gallery.
		show_photo_dialog = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.choose_photo))  
		.setView(v).setNegativeButton(getResources().getString(R.string.cancel),null)      		
		.show(); 
	}


	
	protected void postContentToUrl(String url, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params,	new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String feedbackContent=null;
				try {
					// The success state is set here, before any XML parsing, so a reply that later
					// fails to parse still leaves state 2.
					feedbackContent=new String(content.getBytes("ISO8859-1"),"utf-8");
					uploadIconState=UPLOAD_ICON_STATE_SUCCESS;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					// The parser reads the raw reply through the platform default charset, not the
					// converted string above.
					InputStream is = new ByteArrayInputStream(content.getBytes());
					BasicConnectHandler defaulthandler = new BasicConnectHandler();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// 禁止解析外部实体
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}
					SAXParser parser = factory.newSAXParser();
					parser.parse(is, defaulthandler);
					// The parsed user replaces the field and is written to the local database; any
					// parse or database exception is swallowed, leaving the stored user unchanged.
					user=defaulthandler.getFeedBackBean().getUser();
					account.dbHelp.updateUserInfo(user);
				} catch (Exception e) {
				}
			}
		});
	}
	protected  void   doTakePhoto(String filePath){
		// Removing the old file means a cancelled capture leaves no file, so the later decode
		// returns null and no crop starts.
		deleteFile(filePath);
		Intent   mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		mIntent.putExtra(  MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath))  );  
		startActivityForResult(mIntent, REQUEST_IMAGE_CAPTURE);  
	}

	protected void doSelectImageFromLoacal(){
		Intent localIntent = new Intent();   
		localIntent.setType("image/*");   
		localIntent.setAction(Intent.ACTION_GET_CONTENT);   
		Intent localIntent2 = Intent.createChooser(localIntent,   getResources().getString(R.string.choose_photo)); 
		startActivityForResult(localIntent2, PHOTO_PICKED_WITH_DATA);    
	}
 
	
	
	/**
	 * Reads only the image bounds, then picks a sample size aimed at about 300 pixels per side.
	 * Example: 3264x2448 gives 3264/300=10 and 2448/300=8, the larger is 10, so inSample is 11.
	 * For 400x250, 400/300=1, so the result is 2. Images within 300x300 get 1.
	 */
	private   int    getInSampleSizeFromPath(String   path){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int 	width_new =dm. widthPixels;
		int 	height_new=dm.heightPixels;
		float   density=dm.density;
		Float  width_f=new Float((float)width_new*density);
		Float  height_f=new Float((float)height_new*density);
		width_new=300;
		height_new=300;
		int 	width=0,height=0,inSample=1;
		BitmapFactory.Options   bitOpt=new BitmapFactory.Options();
		bitOpt.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(	path, bitOpt);		
		width=bitOpt.outWidth;
		height=bitOpt.outHeight;
		if(width>width_new||height>height_new){
			// Integer division runs before the float conversion, so the fraction is dropped; the
			// +1 below makes up for it.
			float width_content=width/width_new;
			float height_content=height/height_new;
			float scaleSample=width_content>height_content?width_content:height_content; //确认靠近那侧边缘了
			Float f=new Float(scaleSample);
			inSample=f.intValue()+1;
		}
		return inSample;
	}
	/**
	 * Same calculation as for a file path, but with a 200-pixel target, reading the bounds through
	 * the content resolver. If the stream cannot be opened, no bounds are read, neither size
	 * exceeds 200 and the sample size is 1.
	 */
	private   int   getInSampleSizeFromUri(Uri uri){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int 	width_new =dm. widthPixels;
		int 	height_new=dm.heightPixels;
		float   density=dm.density;
		Float  width_f=new Float((float)width_new*density);
		Float  height_f=new Float((float)height_new*density);
		width_new=200;
		height_new=200;
		int 	width=0,height=0,inSample=1;
		BitmapFactory.Options   bitOpt=new BitmapFactory.Options();
		bitOpt.inJustDecodeBounds=true;
		try {
			BitmapFactory.decodeStream(getContentResolver().openInputStream(uri),  null, bitOpt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
		width=bitOpt.outWidth;
		height=bitOpt.outHeight;
		if(width>width_new||height>height_new){
			float width_content=width/width_new;
			float height_content=height/height_new;
			float scaleSample=width_content>height_content?width_content:height_content; //确认靠近那侧边缘了
			Float f=new Float(scaleSample);
			inSample=f.intValue()+1;
		}
		return inSample;
	}	
	@Override
	protected   void    onActivityResult(int  requestCode, int resultCode, Intent data) {
		// The result code is not checked; each branch decodes at reduced size in RGB_565, two
		// bytes per pixel, to limit memory before the bitmap is placed in the crop intent.
		if(requestCode==REQUEST_IMAGE_CAPTURE){   //用Camera拍照
			try{
				BitmapFactory.Options  opts=new BitmapFactory.Options(); //解码的一些配置
				opts.inSampleSize=getInSampleSizeFromPath(TempImagePath);
				opts.inPreferredConfig=Bitmap.Config.RGB_565;
				bitMap=BitmapFactory.decodeFile(TempImagePath,opts);  
				if(bitMap!=null)
					doCropPhoto(bitMap);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(requestCode==PHOTO_PICKED_WITH_DATA){  
			if(data != null && data.getData() != null){
				Uri   selectedImageUri =data.getData();
				try {
					BitmapFactory.Options   opts=new  BitmapFactory.Options();							
					opts.inSampleSize=getInSampleSizeFromUri(selectedImageUri);
					opts.inPreferredConfig=Bitmap.Config.RGB_565;  //设置解码参数
					bitMap=BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri),  null, opts);
					if(bitMap!=null)
						doCropPhoto(bitMap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		else if(requestCode==IMAGE_CROP_FUNC){			
			// The pre-crop bitmap is no longer needed, because the crop activity returns its own
			// bitmap in the result extras.
			if(bitMap!=null&&!bitMap.isRecycled()){
				bitMap.recycle();
			}
			if(button_back){
				finish();
			}
			else if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					bitMap=bundle.getParcelable("data");
					ByteArrayOutputStream   output=new ByteArrayOutputStream();
					bitMap.compress(Bitmap.CompressFormat.JPEG, 75, output);
					// The saved file must exist before the listener runs, and the shot state then
					// arms the double-press check in processBack.
					saveMyBitmap(bitMap,captureImagePath);				
					loadIconListener.onloadIconFunc();
					uploadIconState=UPLOAD_ICON_STATE_SHOT;
				}
			}
		}
		// Every request code, including unknown ones, is passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View  v) {
		switch(v.getId()){
		case  R.id.take_photos:
			show_photo_dialog.dismiss();
			doTakePhoto(TempImagePath);
			break;
		case  R.id.find_albums:
			show_photo_dialog.dismiss();
			doSelectImageFromLoacal();
			break;	
		}		
	}
	
	protected    void    doCropPhoto(Bitmap  bit){
		if(bit!=null){
			Intent intent=getCropImageIntent(bit);
			startActivityForResult(intent, IMAGE_CROP_FUNC);			
		}
	}
	/**
	 * Tries a named gallery crop activity first; clearing the component lets any app that handles
	 * the crop action resolve it. The extras ask for a 1:1 crop scaled to 320x320, returned as a
	 * bitmap under "data" because return-data is true.
	 */
	public Intent getCropImageIntent(Bitmap data) { 
		Intent intent = new Intent("com.android.camera.action.CROP");//始终返回一个图像 
		intent.setClassName("com.android.gallery", "com.android.gallery.ui.CropImage");
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			// 没有这个图库时交给系统里能剪切图片的程序
			intent.setComponent(null);
		}
		intent.setType("image/*"); 
		// The bitmap travels inside the intent, so its size is bounded by the downsampling done in
		// onActivityResult.
		intent.putExtra("data", data); 
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320); 
		intent.putExtra("return-data", true); 
		return intent; 
	} 	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(keyCode==KeyEvent.KEYCODE_BACK){
		    button_back=true;
	   }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean deleteFile( String  filename) {
		boolean   delOK=true;
		File    file=new File(filename);		
		if (file.isFile () && file.exists()) {
			file.delete();
		}
		else{
			delOK=false;  //文件不存在，或则不是文件
		}
		return   delOK;
	}	

	
	/**
	 * backPressCount is never reset. With a shot but unsubmitted image, the first press only shows
	 * a toast and a later press deletes the saved file and finishes; in any other state a press
	 * finishes at once. If the image is shot after earlier presses, one press deletes and exits.
	 */
	protected   void  processBack(){
		backPressCount++;
		if(backPressCount==1&&uploadIconState==UPLOAD_ICON_STATE_SHOT){
			runOnUiThread(new Runnable(){
				public void run() {
					DT.showToast("头像尚未提交，再次点击退出");
				}				
			});			
		}
		else{
			if(uploadIconState==UPLOAD_ICON_STATE_SHOT){
				// The handler binds to the calling thread, the UI thread here, so the deletion is
				// posted after the current event and finish runs only once the delete message
				// arrives.
				final Handler  mhandler=new Handler(){
					public void handleMessage(Message msg){
						switch(msg.what){
							case  DEL_IMAGE_FILE_COMPLETE:
								finish();  //删除文件完毕，退出程序
								break;
						}
					}
				};
				mhandler.post(new  Runnable(){
					@Override
					public void run() {
						deleteFile(captureImagePath);
						mhandler.sendEmptyMessage(DEL_IMAGE_FILE_COMPLETE);
					}					
				});
			}
			else{
				finish();
			}
		}
	}
	@Override
	public void onBackPressed() {
		processBack();
	}	
	/**
	 * Creates missing parent folders, then writes the bitmap as a JPEG at quality 70, replacing
	 * any file already at that path; I/O errors are printed and not thrown.
	 */
	protected   void  saveMyBitmap(Bitmap  mBitmap, String   filePath){
        File  f=new File(filePath);
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream  fOut = null;
        try {
            fOut=new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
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
	@Override
	protected void onDestroy() {
		// Frees the last decoded or cropped bitmap if the crop flow did not already recycle it.
		if(bitMap!=null&&!bitMap.isRecycled()){
			bitMap.recycle();
		}
		super.onDestroy();
	}
	/**
	 * Callback run after the cropped image has been written to captureImagePath, so the
	 * implementer can load it from that path.
	 */
	public  interface LoadIconListener{
		public void  onloadIconFunc();
	}
}
