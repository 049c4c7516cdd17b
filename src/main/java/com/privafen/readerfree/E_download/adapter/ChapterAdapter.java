/*
 * Lists a downloaded comic's chapters by name with an archive icon and opens
 * ContentComicImageLocalActivity for the tapped chapter. The whole chapter object travels as a
 * Serializable extra under the key "chap". Rows reuse their view through a ChapterViewHolder
 * stored as the view's tag.
 */
package com.privafen.readerfree.E_download.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privafen.readerfree.C_content_comic_image.ContentComicImageLocalActivity;
import com.privafen.readerfree.E_download.model.DownloadChapter;
import com.privafen.readerfree.R;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    public List<DownloadChapter> items;
    public Activity activity;


    public ChapterAdapter(List<DownloadChapter> items, Activity activity) {
        this.items = items;
        this.activity = activity;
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
        // Every row reports id 0, so nothing here distinguishes rows by id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ChapterViewHolder holder;
        final DownloadChapter chapter = items.get(i);
        if(view==null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.detail_item_chap_fragment,null);
            holder = new ChapterViewHolder();
            view.setTag(holder);
        }else{
            holder = (ChapterViewHolder) view.getTag();
        }
        // The child views are looked up again on each bind, even when the holder is reused.
        holder.icon = view.findViewById(R.id.imgDownload);
        holder.icon.setImageResource(R.drawable.ic_archive_black_24dp);
        holder.nameText = view.findViewById(R.id.tvChapName);
        holder.nameText.setText(chapter.chapterName);
        // The listener is replaced on every bind, so a recycled row opens the chapter it currently
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ContentComicImageLocalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("chap",chapter);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        return view;
    }
     public class ChapterViewHolder{
        ImageView icon;
        TextView nameText;
    }
}
