/*
 * Adapts a list of ComicType to single-text type_comic_item rows. Three listed genre names are
 * coloured dark red and all others dark grey. Rows are recycled through convertView, with a
 * ViewHolder kept in each row's tag.
 */
package com.privafen.readerfree.genre.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.genre.model.ComicType;

import java.util.List;

public class ComicTypeAdapter extends BaseAdapter {


    public class ViewHolder{
        TextView title;
    }

    List<ComicType> comicTypes;
    Activity activity;

    public ComicTypeAdapter(Activity activity, List<ComicType> comicTypes) {
        this.comicTypes = comicTypes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return comicTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return comicTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComicType comicType = comicTypes.get(position);
        ViewHolder viewHolder;
        if(convertView ==null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.type_comic_item,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title = convertView.findViewById(R.id.tvTitle);
        viewHolder.title.setText(comicType.name);
        String name= comicType.name;
        // The match is exact and case-sensitive, and equals is called on the name, so it must not
        // be null. Both branches set a colour, so a recycled row never keeps the previous row's
        // red.
        if(name.equals("Người Trưởng Thành") ||
                name.equals("Manga") ||
                name.equals("Ngôn Tình")){
            viewHolder.title.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
        }
        else {
            viewHolder.title.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
        return convertView;
    }
}
