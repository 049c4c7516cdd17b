/*
 * Binds a list of comic items to horizontal home cards in a RecyclerView, each showing a
 * thumbnail, title, HTML description, date, view count and author. The views and author text gain
 * a label only when the current website equals the manganelo source constant. The read button
 * opens the reader activity on the item's chapter, flagged as the newest. Tapping the card itself
 * swaps in the comic detail fragment.
 */
package com.privafen.readerfree.home.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.R;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;
import com.privafen.readerfree.model.ComicItem;

import java.util.List;

public class HorizontalHomeAdapter extends RecyclerView.Adapter<HorizontalHomeAdapter.HorizontalHomeViewHolder> {

    /**
     * Held by reference and read directly by both binding and item counting, so a caller that
     * changes this list must notify the adapter.
     */
    public List<ComicItem> items;
    /**
     * Supplies the context for image loading and string resources, starts the reader, and provides
     * the fragment manager for the detail screen.
     */
    FragmentActivity activity;

    public HorizontalHomeAdapter(List<ComicItem> items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public HorizontalHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_item_hozi, parent, false);

        return new HorizontalHomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HorizontalHomeViewHolder holder, final int position) {
        // Captured as final so both click listeners act on the item bound here, not on a later
        // position.
        final ComicItem item = items.get(position);

        ImageLoader.getInstance(activity).loadImage(item.thumbnail, holder.thumb);
        holder.title.setText(item.title);
        // The description is parsed as HTML markup rather than shown as plain text.
        holder.desc.setText(Html.fromHtml(item.description));
        holder.date.setText("Date : " + item.updatedDate);
        // Manganelo views get the localized R.string.view text and a space in front; other sources
        // show the raw views string.
        if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            holder.views.setText(activity.getResources().getString(R.string.view) + " " + item.views);
        } else {
            holder.views.setText(item.views);
        }

        if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)){
            holder.author.setText("Author : "+item.author);
        } else {
            holder.author.setText(item.author);
        }

        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the item's chapter url and name are copied into the chapter passed to the
                // reader.
                ChapterContent newestChap = new ChapterContent();
                newestChap.url = item.chapterUrl;
                newestChap.name = item.chapterName;
                Intent headIntent = new Intent(activity, ContentComicImageActivity.class);
                Bundle args = new Bundle();
                // These bundle keys, including the spelling "comicNomalDetail", must match the
                // keys the reader activity reads.
                args.putSerializable("ChapContent", newestChap);
                args.putBoolean("ChapNewest", true);
                // The reader reads the comic's url (music, continue reading, image Referer).
                ComicDetail comic = new ComicDetail();
                comic.url = item.url;
                // The comic detail sent to the reader carries only the url.
                args.putSerializable("comicNomalDetail", comic);
                headIntent.putExtras(args);
                activity.startActivity(headIntent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replaces whatever occupies fragmentContainer with a detail fragment built from
                // the item's url, title and description.
                Helper
                        .getInstance()
                        .replaceFragmentWithAnimation(activity.getSupportFragmentManager(), new ComicDetailFragment(item.url, item.title, item.description)
                                , R.id.fragmentContainer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public class HorizontalHomeViewHolder extends RecyclerView.ViewHolder {

        TextView title,
                desc,
                date,
                views,
                author;
        ImageView thumb;

        Button readButton;

        /**
         * Views are looked up once per inflated layout, so binding only sets their content and
         * listeners.
         */
        public HorizontalHomeViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.imgThumb);
            title = itemView.findViewById(R.id.tvTitle);
            desc = itemView.findViewById(R.id.tvDesc);
            readButton = itemView.findViewById(R.id.btnReadHotChap);
            desc = itemView.findViewById(R.id.tvDesc);
            date = itemView.findViewById(R.id.tvDate);
            views = itemView.findViewById(R.id.tvView);
            author = itemView.findViewById(R.id.tvAuthor);
        }
    }
}
