/*
 * Adapts a list of AppInfo to app_item rows showing title, description, an icon loaded from its
 * URL and a rank badge on the first five positions. Rows are recycled through convertView, with a
 * ViewHolder kept in each row's tag. Both icons and badges are loaded through the shared
 * ImageLoader instance.
 */
package com.privafen.readerfree.apps.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.apps.model.AppInfo;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.ImageLoader;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    
    
    /**
     * Holds a row's views; it is stored as the tag of each inflated row, so a recycled view hands
     * back the same holder.
     */
    public class ViewHolder{
        TextView title;
        TextView description;
        ImageView thumbnail;
        ImageView numberImage;
    }

    /**
     * Kept by reference from the constructor, so getCount and getView read whatever the caller's
     * list holds at that moment.
     */
    List<AppInfo> items;
    Activity activity;

    public AppAdapter(Activity activity, List<AppInfo> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item identity comes from the position alone.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = items.get(position);
        ViewHolder viewHolder;
        // A null convertView means a fresh row must be inflated with a new holder; otherwise the
        // holder comes back from the recycled view's tag.
        if(convertView ==null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.app_item,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up again on every call, so the holder fields always point into the
        // current convertView.
        viewHolder.title = convertView.findViewById(R.id.tvTitle);
        viewHolder.title.setText(appInfo.title);
        viewHolder.thumbnail = convertView.findViewById(R.id.imgThumb);
        viewHolder.numberImage = convertView.findViewById(R.id.imgNo);
        viewHolder.description = convertView.findViewById(R.id.tvDesc);
        viewHolder.description.setText(appInfo.description);
        ImageLoader.getInstance(activity).loadImage(appInfo.iconUrl,viewHolder.thumbnail);
        // Positions 0 to 4 show badges no1 to no5; later positions clear the badge of a recycled
        // view.
        switch (position){
            case 0:
                ImageLoader.getInstance(activity).loadImage("android.resource://"+ Constants.packageName+"/"+R.drawable.no1, viewHolder.numberImage);
                break;
            case 1:
                ImageLoader.getInstance(activity).loadImage("android.resource://"+ Constants.packageName+"/"+R.drawable.no2, viewHolder.numberImage);
                break;
            case 2:
                ImageLoader.getInstance(activity).loadImage("android.resource://"+ Constants.packageName+"/"+R.drawable.no3, viewHolder.numberImage);
                break;
            case 3:
                ImageLoader.getInstance(activity).loadImage("android.resource://"+ Constants.packageName+"/"+R.drawable.no4, viewHolder.numberImage);
                break;
            case 4:
                ImageLoader.getInstance(activity).loadImage("android.resource://"+ Constants.packageName+"/"+R.drawable.no5, viewHolder.numberImage);
                break;
            default:
                viewHolder.numberImage.setImageDrawable(null);
                break;
        }
        return convertView;
    }
}
