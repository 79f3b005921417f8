/*
 * Holds the zoom factor and pan position of one image, plus the image's visible edges, and answers
 * whether those edges have moved past the bitmap. Zoom is kept between 1 and 5. At zoom 1 the pan
 * is fixed at the centre (0.5, 0.5), and pan setters are ignored. Setters only call setChanged, so
 * observers hear of a change only when a caller invokes notifyObservers.
 */
package com.jalvonex.oularapp.account.imagShot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Observable;

/**
 * 缩放的状态实体
 *
 */
public class ImageZoomState extends Observable {
    /**图片缩放的倍数*/
    private float mZoom;
    /**x 水平移动轴*/
    private float mPanX;
    /**y 垂直轴*/
    private float mPanY;
    /**背景图片*/
    private Bitmap bmp;
    
    private float left;
    private float right;
    private float top;
    private float bottom;
    
    private Context con;
    
    
    public ImageZoomState(Context con) {
        this.con=con;
        mZoom=1f;
        mPanX = 0.5f;
        mPanY = 0.5f;
    }

    public void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
    }
    
    /**
     * Decodes a drawable resource using the context given to the constructor.
     */
    public void setBitmap(int id){
        bmp = BitmapFactory.decodeResource(con.getResources(), id);
    }
    
    public void setImage(Drawable drawable){
        // Only a BitmapDrawable is accepted; any other Drawable type fails this cast.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        bmp=bd.getBitmap();
    }

    public void setLeft(float f){
        left = f;
    }
    
    public void setRight(float f){
        right = f;
    }
    
    public void setTop(float f){
        top = f;
    }
    
    public void setBottom(float f){
        bottom = f;
    }
    
    /**
     * The edge checks compare the stored edges with zero and with the bitmap's size, so a bitmap
     * must be set before isRight or isBottom is called.
     */
    public boolean isLeft() {
        if(left<0)  return true;
        return false;
    }
    
    public boolean isRight() {
        if(right>bmp.getWidth()) return true;
        return false;
    }
    
    public boolean isTop(){
        if(top<0) return true;
        return false;
    }
    
    public boolean isBottom() {
        if(bottom>bmp.getHeight()) return true;
        return false;
    }
    
    public float getmZoom() {
        return mZoom;
    }

    /**
     * The change test compares the raw argument, so setmZoom(0.5) at zoom 1 still calls setChanged
     * even though the zoom stays 1.
     */
    public void setmZoom(float mZoom) {
        if (this.mZoom != mZoom) {
            // A value under 1 becomes 1 and also re-centres the pan below, so returning to no zoom
            // always recentres the image.
            this.mZoom = (mZoom < 1 ? 1 : mZoom);
            if (this.mZoom == 1) {
                mPanX = 0.5f;
                mPanY = 0.5f;
            }
            // An upper clamp applied after the lower one: setmZoom(7) stores 7, then 5.
            if(mZoom >5){
                this.mZoom=5;
            }
            setChanged();
        }
    }

    public float getmPanX() {
        return mPanX;
    }

    public void setmPanX(float mPanX) {
        // Panning only counts while zoomed in, which keeps an unzoomed image centred.
        if (this.mZoom != 1 && this.mPanX != mPanX) {
            this.mPanX = mPanX;
            setChanged();
        }
    }

    public float getmPanY() {
        return mPanY;
    }

    public void setmPanY(float mPanY) {
        if (this.mZoom != 1 && this.mPanY != mPanY) {
            this.mPanY = mPanY;
            setChanged();
        }
    }

    
    /**
     * With aspectQuotient 2 and zoom 3, this gives min(3, 6) = 3, while getZoomY gives min(3, 1.5)
     * = 1.5. The axis the quotient shrinks gets the reduced factor.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }
}
