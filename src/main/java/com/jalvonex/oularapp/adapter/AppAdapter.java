/*
 * Shows one page of apps in a grid. The constructor copies a slice of the full app list into its
 * own list, and each cell shows the app's name in a given colour plus an icon decoded from the
 * app's assets. When the stored boolean "isHigh" is true, the icon path is switched to an
 * "@2x.png" variant. Cells are reused through a Holder kept in each view's tag.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.lib.AppModule;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 应用的适配器
 * 
 */
public class AppAdapter extends BaseAdapter {
    /**
     * The default is always overwritten by the counts argument in the constructor.
     */
    private int APP_PAGE_SIZE = 6;
    private Context mContext;
    ArrayList<AppModule> list; // 应用列表
    private String bgPath;
    private DataAccess dataAccess;
    private int textColor; // 文字的颜色

    /**
     * The slice is [page * counts, page * counts + counts), capped at the list's end. For example,
     * page 2 with counts 6 takes indexes 12 to 17, and a 15-item list yields only 12 to 14. A page
     * past the end gives an empty adapter.
     */
    public AppAdapter(Context context, ArrayList<AppModule> appList, int page,int counts, String textColor) {
        mContext = context;

        dataAccess = new DataAccess(mContext);
        list = new ArrayList<AppModule>();
        
        APP_PAGE_SIZE = counts;
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for text it cannot parse.
        this.textColor = Color.parseColor(textColor);
        int start = page * APP_PAGE_SIZE; // 图片起始下标
        int end = start + APP_PAGE_SIZE;
        for (int i = start; i < appList.size() && i < end; i++) { 
            list.add(appList.get(i));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mainadapter, null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
            holder.text = (TextView) convertView.findViewById(R.id.textView_ItemText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.text.setText(list.get(position).getName());
        holder.text.setTextColor(textColor);
        // Overwritten for every cell, so the field only ever holds the path of the last cell
        // bound.
        bgPath = list.get(position).getIcon();

        // 如果达到为高清的条件，则显示高清图片，否则显示普通图片
        /**
         * 根据isHigh参数来决定 加载普通图标还是 加载高清图标。
         */
        if (dataAccess.getBoolean("isHigh")) {
            bgPath = bgPath.substring(0, bgPath.lastIndexOf(".")) + "@2x.png";
            try {
                holder.imageView.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(bgPath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else { 
            try {
                holder.imageView.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(bgPath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    static class Holder {
        ImageView imageView;
        TextView text;
    }

}
