/*
 * Shows a bitmap inside an ImageShotView in a dialog with no title. When the button is pressed, it
 * writes the view's resulting bitmap to aimImagePath as a JPEG and closes. Only the four-argument
 * constructor supplies the activity and bitmap that onCreate uses.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvonex.oularapp.account.imagShot.ImageShotView;
import com.jalvonex.oularapp.app_10024.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomDialog extends Dialog {


	ImageShotView is;
	Bitmap bitMap;
	Activity con;
	String srcImagePath;
	String aimImagePath;
	Button btn;
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Activity context, Bitmap bit,
			String srcImagePath, String aimImagePath) {
		super(context);
		con = context;
		bitMap = bit;
		this.srcImagePath = srcImagePath;
		this.aimImagePath = aimImagePath;
        // Requested in the constructor because window features must be set before onCreate calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_shaderview);

		is = new ImageShotView(con);
		is.setBitmap(bitMap);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_shader);
		ll.addView(is);

		btn = (Button) findViewById(R.id.shot_btn);
		btn.setHeight(5);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bitMap = is.getBitmap();
				saveMyBitmap(bitMap, aimImagePath);
				dismiss();
			}
		});
	}

	/**
	 * Creates missing parent directories, then opens the file for writing, which replaces any
	 * earlier contents. A failed createNewFile is ignored, since opening the stream also creates
	 * the file.
	 */
	protected void saveMyBitmap(Bitmap mBitmap, String filePath) {

		File f = new File(filePath);
		f.getParentFile().mkdirs();
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
		     fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
		 e1.printStackTrace();
		}

		// Quality 70 on the 0 to 100 JPEG scale trades file size against detail. Flush and close
		// each catch their own IOException.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		try {
			fOut.flush();
		} catch (IOException e1) {
		 e1.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e1) {
		 e1.printStackTrace();
		}
	}

}
