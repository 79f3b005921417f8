/*
 * Scans QR codes from the live preview: onCreate registers this activity as the surface callback,
 * surfaceCreated opens the camera and binds it to the surface, surfaceChanged starts preview with
 * this activity as the frame callback, and surfaceDestroyed stops and releases the camera.
 * onPreviewFrame decodes each frame's luminance with one reused QRCodeReader; the first success
 * shows the text and unhooks the callback.
 */
package com.jalvonex.tools.qrcode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvonex.oularapp.app_10024.R;

import java.io.IOException;

/**
 * 二维码扫描: 在相机预览帧上解码, 把结果显示在 txtResult 中
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceView surfaceView;
	private TextView txtResult;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrcode);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// PUSH_BUFFERS is the surface type that camera preview needs on older Android versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Every size change re-registers the callback and restarts preview, so after a surface
		// change decoding resumes even if a result was already shown.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧为YUV格式, 前 width*height 个字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decode throws a ReaderException subtype when no code is found; either way the
			// finally resets the reader for the next frame.
			Result result = reader.decode(bitmap);
			txtResult.setText(result.getText());
			// 识别成功后停止解码, 画面保留
			camera.setPreviewCallback(null);
		} catch (ReaderException e) {
			// 本帧未识别, 继续下一帧
		} finally {
			reader.reset();
		}
	}
}
