/*
 * Adapts a list of PhotoAlbum items for either a grid or a list. The mode is fixed by which
 * constructor is used. Grid mode fills the cell with a square 150dp image and hides the title.
 * List mode uses a 100dp image and shows the title. Thumbnails load through AsyncImageLoaderPhoto:
 * a progress bar shows until the image is cached, and the callback finds the target by its URL tag
 * in whichever container the mode uses. Two static helpers convert between dp and pixels.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.PhotoAlbum;

import java.util.ArrayList;

/**
 * 相簿列表的适配器  可以设置网格显示和列表显示的适配器
 * 
 */
public class AlbumnActivityAdapter extends ArrayAdapter<PhotoAlbum> {
    /**
     * Stays true for the GridView constructor; the ListView constructor sets it false. getView and
     * the load callback branch on it.
     */
    private boolean isGrid =true;
    private LayoutInflater inflater;
    private GridView gridView;
    private ListView listView;
    private AsyncImageLoaderPhoto asyncImageLoader;
    PhotoAlbum photo;
    ArrayList<PhotoAlbum> photos;
    private Context context;
   
    /**
     * Grid cell image size in pixels, set only by the grid constructor.
     */
    private int gridSize;

    /**
     * List row image size in pixels, set only by the list constructor.
     */
    private int listSize;
    
    private float scaleWidth,scaleHeight;
    
    /**
     * Only gridView is set here, and listView stays null, which is why the callback picks the
     * container by isGrid.
     */
    public AlbumnActivityAdapter(Activity acitivity, ArrayList<PhotoAlbum> photoList, GridView gridView) {
        super(acitivity, 0, photoList);
        
        this.gridView = gridView;
        asyncImageLoader = new AsyncImageLoaderPhoto();
        inflater = acitivity.getLayoutInflater();
        context =acitivity;
        // At density 1.5 this is (int)(150 * 1.5 + 0.5) = 225 pixels.
        gridSize = dip2px(context, 150);

    }
    
    /**
     * The list-mode counterpart: gridView stays null and only listSize is computed.
     */
    public AlbumnActivityAdapter(Activity acitivity, ArrayList<PhotoAlbum> photoList, ListView listView) {
        super(acitivity, 0, photoList);
        
        isGrid = false;
        
        this.listView = listView;
        asyncImageLoader = new AsyncImageLoaderPhoto();
        inflater = acitivity.getLayoutInflater();
        context =acitivity;
        
        // At density 2 this is (int)(100 * 2 + 0.5) = 200 pixels.
        listSize = dip2px(context, 100);
        
    }

    @Override
    public long getItemId(int position) {

        return position;
    }
    /**
     * 在此利用了ViewHolder技术：复用convertView，并通过附带的ViewHolder获取控件，避免重复findViewById
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_image, null);
            holder = new Holder();
            holder.fl_album =(FrameLayout) convertView.findViewById(R.id.fl_album_image);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_album_ItemImage);
            holder.progressbar =(ProgressBar) convertView.findViewById(R.id.progressbar_loading_image);
            holder.tv_name =(TextView)convertView.findViewById(R.id.tv_album_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PhotoAlbum album = this.getItem(position);
        // Each branch sets every layout value and the title visibility, so a recycled view never
        // keeps settings from its last bind.
        if(isGrid){
            holder.tv_name.setVisibility(View.GONE);
            // In grid mode the frame fills its parent, and the image is a fixed centred square
            // inside it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            holder.fl_album.setLayoutParams(params);
            
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gridSize, gridSize, Gravity.CENTER);
            holder.imageView.setLayoutParams(layoutParams);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            // In list mode the frame wraps its content, and the title text shows next to the
            // smaller square image.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.fl_album.setLayoutParams(params);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(album.imgTitle);
            
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(listSize, listSize, Gravity.CENTER);
            holder.imageView.setLayoutParams(layoutParams);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        
        
        String url = album.thumbLink;
        holder.imageView.setTag(url); 
        // The anonymous callback can only capture a final local, so the holder is copied here for
        // hiding the progress bar.
        final Holder holder1=holder;
        Drawable cacheImage = asyncImageLoader.loadDrawable(context,url,new AsyncImageLoaderPhoto.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag;
                if(isGrid){
                    imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
                }else{
                    imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                }
                // The spinner is hidden only when both the tagged view and the drawable exist;
                // otherwise it keeps spinning.
                if (imageViewByTag != null&&imageDrawable!=null) {
                    holder1.progressbar.setVisibility(View.GONE);
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        }); 
        // A cache miss leaves the spinner visible until the callback delivers the image.
        if (cacheImage == null) {
            holder.progressbar.setVisibility(View.VISIBLE);
        } else {
            holder.progressbar.setVisibility(View.GONE);
            holder.imageView.setImageDrawable(cacheImage);
        }
        
        return convertView;
    }
    
    static class Holder {
        ImageView imageView;
        ProgressBar progressbar;
        TextView tv_name;
        FrameLayout fl_album;
    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
                // Adding 0.5 before the int cast rounds positive results to the nearest pixel
                // instead of truncating.
                final float scale = context.getResources().getDisplayMetrics().density;  
                return (int) (dpValue * scale + 0.5f);  
           
    }  
      
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
                // Inverse of dip2px with the same rounding: 300 pixels at density 2 gives
                // (int)(150 + 0.5) = 150 dp.
                final float scale = context.getResources().getDisplayMetrics().density;  
                return (int) (pxValue / scale + 0.5f);  
           
    }  
}
