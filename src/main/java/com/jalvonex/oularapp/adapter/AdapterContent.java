/*
 * Fills list rows with book data: cover image, title, author, publisher, date, price, and a star
 * rating. Rows are reused through a ViewHolder stored in each view's tag. Covers are fetched by
 * AsyncImageLoaderPhoto. A placeholder shows until the image is cached. Each ImageView is tagged
 * with its image URL, so a late callback finds the row by that tag in the ListView and fills only
 * a row still showing that URL. Alternate rows get different backgrounds.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Book;

import java.util.List;

/**
 * 图书列表的适配器，包含了对图片的异步加载。
 * 
 */
public class AdapterContent extends BaseAdapter {    
    private LayoutInflater mInflater;
    private List<Book> items;
    private Context context;
    private ListView listView;
    
    /**
     * Overwritten on every getView call. They hold only the last row bound and are not read by the
     * image callback.
     */
    private Book book;
    private ViewHolder holder;
    /* 图片的异步加载器 */
    private AsyncImageLoaderPhoto asyncImageLoader;
    
    SmileyParser parser;
    /**
     * The list is stored as given, so the adapter shows whatever that list holds when the ListView
     * asks for rows.
     */
    public AdapterContent(Context context, ListView listview, List<Book> items) {
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        listView = listview;
        asyncImageLoader = new AsyncImageLoaderPhoto();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 在此利用了listview  viewholder 和缓存技术，并且图片的异步加载是必不可少的
     */
    @Override
    public View getView(int pos, View view, ViewGroup par) {
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_content, null);
            holder = new ViewHolder();
            holder.adapter_content=(LinearLayout)view.findViewById(R.id.adapter_content);
            holder.image = (ImageView) view.findViewById(R.id.imageview_adapter_content);
            holder.title = (TextView) view.findViewById(R.id.textview_adpater_content_title);
            holder.content = (TextView) view.findViewById(R.id.textview_adpater_content_middle);
            holder.ratingBar=(RatingBar)view.findViewById(R.id.ratingbar_adapter_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        book = items.get(pos);
        
        //图片加载的控制
        holder.image.setTag(book.image);
        Drawable cacheImage = asyncImageLoader.loadDrawable(context,book.image,new AsyncImageLoaderPhoto.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // findViewWithTag compares tags with equals, so any row whose tag matches the URL
                // gets the image.
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
        //下载图片过程中需要给着一张默认的图片
        if (cacheImage == null) {
            holder.image.setImageResource(R.drawable.pic_bg);
        } else {
            holder.image.setImageDrawable(cacheImage);
        }
        
        //偶数行使用不同的背景色
        if (pos % 2 == 1) {
            holder.adapter_content.setBackgroundResource(R.drawable.desc_back1);
        } else {
            holder.adapter_content.setBackgroundResource(R.drawable.desc_back2);
        }
        holder.title.setText(book.name);
        holder.content.setText(book.author + "/" + book.publisher+"/"+book.pubdate+"/"+book.price);
        // The rating string is halved onto the bar, for example "8.6" becomes 4.3 stars. A null or
        // non-numeric rating makes parseFloat throw.
        holder.ratingBar.setRating(Float.parseFloat(book.rating)/2);
        // Both colours are packed ARGB ints, set on every bind so recycled rows keep the same
        // colours.
        holder.title.setTextColor(-11841708);
        holder.content.setTextColor(-11053225);
        
        return view;
    }

    private class ViewHolder {
        LinearLayout adapter_content;
        ImageView image;
        TextView title;
        TextView content;
        RatingBar ratingBar;
    }
}
