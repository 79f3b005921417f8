/*
 * Shows an image in a zoomable view inside an inflated layout and can hand back what that view
 * currently displays, cropped by a margin. setBitmap gives the bitmap to one ImageZoomState, then
 * passes that same state to both the touch listener and the zoom view. getBitmap captures the zoom
 * view's drawing cache and trims the same number of pixels from every edge. The trim amount comes
 * from the photoFrame view's tag.
 */
package com.jalvonex.oularapp.account.imagShot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvonex.oularapp.app_10024.R;

public class ImageShotView extends FrameLayout {
    /**
     * Kept as an Activity because getBitmap needs its window manager to read the display metrics.
     */
    private Activity con;
    private ImageZoomView zoomView; 
    private ImageZoomState zoomState; 
    private SimpleImageZoomListener zoomListener; 
    private View photoFrame;
    
    public ImageShotView(Activity context) {
        this(context,null);
    }
    
    public ImageShotView(Activity context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.image_shot, this);
        this.con = context;
        zoomView = (ImageZoomView) findViewById(R.id.zoomView); 
        zoomState = new ImageZoomState(context); 
        zoomListener = new SimpleImageZoomListener();
        photoFrame = findViewById(R.id.photoFrame);
    }
    
    /**
     * The state gets the bitmap before the listener and view receive that state, so neither is
     * wired to a state without an image.
     */
    public void setBitmap(Bitmap bmp){
        zoomState.setBitmap(bmp);
        zoomListener.setZoomState(zoomState); 
        zoomView.setImage(bmp); 
        zoomView.setImageZoomState(zoomState); 
        zoomView.setOnTouchListener(zoomListener); 
        zoomView.setClickable(true);
    }
    
    public Bitmap getBitmap(){
        // Dropping the old cache before enabling it makes the capture reflect the current zoom and
        // pan, not an earlier frame.
        zoomView.destroyDrawingCache();  
        zoomView.setDrawingCacheEnabled(true);  
        Bitmap bmp = Bitmap.createBitmap(zoomView.getDrawingCache());
        DisplayMetrics dm = new DisplayMetrics();
        con.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int width = dm.widthPixels;//屏幕的宽度
        int height = dm.heightPixels;//屏幕的高度
        /**
         * 下面是要截取bmp的在屏幕上的实际位置，通过框架photoFrame中的tag的值作为上下左右的空白数来裁剪
         */
        int margin=Integer.parseInt(photoFrame.getTag().toString());
        // Removes margin pixels from every edge, so the tag must parse as a non-negative integer with
        // margin*2 smaller than both sides. For example, a 480x480 capture with tag "20" becomes
        // 440x440, starting at (20,20).
        Bitmap rebmp = Bitmap.createBitmap(bmp,margin, margin, bmp.getWidth()-margin*2, bmp.getHeight()-margin*2);
        // Only the cropped bitmap is returned, so the full capture is released here.
        bmp.recycle();
        return rebmp;
    }
}
