/*
 * Fills a grid with album cells. Each cell shows the album name in bold, a running number, and a
 * cover image loaded by AsyncImageLoaderPhoto. Cell views are reused through a Holder kept in the
 * view's tag. Each ImageView is tagged with its image URL, so the load callback finds the matching
 * cell in the GridView. A null drawable from the callback leaves the cell's current image in
 * place. Until an image is cached, the app icon is shown.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Album;

import java.util.ArrayList;

/**
 * 相簿主界面的网格适配器
 */
public class AlbumAdapter2 extends BaseAdapter {
    private boolean isMargin = true;
    private LayoutInflater inflater;
    private GridView gridView;
    private AsyncImageLoaderPhoto asyncImageLoader;
    Album album;
    ArrayList<Album> albums;
    private Context context;
    
    public AlbumAdapter2(Activity acitivity, ArrayList<Album> albums, GridView gridView) {
        super();
        this.gridView = gridView;
        // The new list is replaced on the next line, so the adapter reads the caller's own list,
        // and changes to it appear once the grid redraws.
        this.albums = new ArrayList<Album>(); 
        this.albums = albums;
        asyncImageLoader = new AsyncImageLoaderPhoto();
        inflater = acitivity.getLayoutInflater();
        context = acitivity;
        
    }
    @Override
    public long getItemId(int position) {

        return position;
    }
    @Override
    public int getCount() {

        return albums.size();
    }
    @Override
    public Object getItem(int position) {

        return albums.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.albumnadapter2, null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
            holder.albumname_gridView = (TextView) convertView.findViewById(R.id.albumadapter_albumname_gridview);
            holder.albumname_listView = (TextView) convertView.findViewById(R.id.albumadapter_albumname_listview);
            holder.albumNum = (TextView) convertView.findViewById(R.id.image_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Named map, but it is the Album at this position in the caller's list.
        Album map = (Album) this.getItem(position);
        String url = map.imageLink;
        
        holder.albumname_gridView.setText(map.albumName);
        // Applied on every bind, so reused cells stay bold too.
        holder.albumname_gridView.getPaint().setFakeBoldText(true);
        StringBuilder serialbud = new StringBuilder();
        // Numbering is 1-based: the cell at position 0 shows "1".
        int num = position+1;
        serialbud.append(num);
        holder.albumNum.setText(serialbud+"");
        // Tagging with the URL before loading lets the callback locate this cell. It also makes a
        // recycled cell stop matching the old URL.
        holder.imageView.setTag(url); 
        // The frame background sits behind every cover, including the placeholder.
        holder.imageView.setBackgroundResource(R.drawable.album_bg3);
        Drawable cacheImage = asyncImageLoader.loadDrawable(context,url,new AsyncImageLoaderPhoto.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
                // Skipping a null drawable keeps the icon or earlier image, rather than clearing
                // the cell.
                if (imageViewByTag != null && imageDrawable!=null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        }); 
        // A cache miss shows the icon until the callback sets the loaded image.
        if (cacheImage == null) {
            holder.imageView.setImageResource(R.drawable.icon);
        } else {
            holder.imageView.setImageDrawable(cacheImage);
            
        }
        
        return convertView;
    }
    static class Holder {
        ImageView imageView;
        TextView albumname_gridView;
        TextView albumname_listView;
        TextView albumNum;
    }
}
