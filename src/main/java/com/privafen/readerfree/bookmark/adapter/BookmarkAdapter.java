/*
 * Binds each Bookmark to a row showing its thumbnail, title and HTML description, plus a continue
 * button. The button appears only when the "READ_CONTINUE" map has a non-empty chapter for the
 * bookmark's url. That map is read once, in the constructor, so new reading progress shows only in
 * a new adapter, which the fragment builds on resume. Tapping a row opens ComicDetailFragment. The
 * remove icon hands the bookmark and its position to RemoveClickListener, whose confirmation calls
 * removeMark and then edits items.
 */
package com.privafen.readerfree.bookmark.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.R;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy. BookmarkFragment filters it in place, and the delete
     * confirmation removes from it and then notifies.
     */
    public List<com.privafen.readerfree.bookmark.model.Bookmark> items;
    FragmentActivity activity;
    /**
     * Maps a comic url to the chapter to continue from. It is null when nothing is stored, until
     * getContinueChapter replaces it with an empty map.
     */
    LinkedHashTreeMap<String, String> readProgress;

    public BookmarkAdapter(List<com.privafen.readerfree.bookmark.model.Bookmark> list, FragmentActivity activity) {
        String async = Helper.getInstance().getConfig("READ_CONTINUE", "");
        Type searchType = new TypeToken<LinkedHashTreeMap<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        readProgress = gson.fromJson(async, searchType);
        items = list;
        this.activity = activity;
    }

    /**
     * Removes the entry keyed by id from the stored "COMIC_MARK" JSON and writes the map back; the
     * delete confirmation passes the bookmark's url as id. HTML escaping is off, so characters
     * such as < or & in titles are stored as written rather than as unicode escapes.
     */
    final void removeMark(String id) {
        String async = Helper.getInstance().getConfig("COMIC_MARK", "");
        Type searchType = new TypeToken<LinkedHashTreeMap<String, com.privafen.readerfree.bookmark.model.Bookmark>>() {
        }.getType();
        Gson gson = new Gson();
        LinkedHashTreeMap<String, com.privafen.readerfree.bookmark.model.Bookmark> asyncMap = gson.fromJson(async, searchType);
        asyncMap.remove(id);
        String newJson = new GsonBuilder()
                .disableHtmlEscaping().create()
                .toJson(asyncMap, searchType);
        Helper.getInstance().saveConfig("COMIC_MARK", newJson);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final com.privafen.readerfree.bookmark.model.Bookmark mark = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mark_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.thumbnail = convertView.findViewById(R.id.imgThumb);
        holder.removeButton = convertView.findViewById(R.id.imgRemove);
        holder.titleView = convertView.findViewById(R.id.tvTitle);
        holder.descView = convertView.findViewById(R.id.tvDesc);

        holder.continueButton = convertView.findViewById(R.id.btnReadContinue);
        // If progress maps this url to a chapter, the button shows; with no entry, or an empty
        // string, it is hidden.
        String continueFromChapter = getContinueChapter(mark.url);
        if (continueFromChapter.length() > 0) {
            holder.continueButton.setVisibility(View.VISIBLE);
        } else {
            holder.continueButton.setVisibility(View.GONE);
        }

        // A null or empty field clears what a recycled row showed before.
        if (mark.thumbnail != null && mark.thumbnail.length() > 0) {
            ImageLoader.getInstance(activity).loadImage(mark.thumbnail, holder.thumbnail);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        if (mark.title != null && mark.title.length() > 0) {
            holder.titleView.setText(mark.title);
        } else {
            holder.titleView.setText("");
        }
        if (mark.description != null && mark.description.length() > 0) {
            holder.descView.setText(Html.fromHtml(mark.description));
        } else {
            holder.descView.setText("");
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.getInstance().replaceFragmentWithAnimation(activity.getSupportFragmentManager(),
                        new ComicDetailFragment(mark.url, mark.title, mark.description),
                        R.id.fragmentContainer);
            }
        });

        // The position is captured when the row is bound, and the confirmation removes the entry
        // of items at that index.
        holder.removeButton.setOnClickListener(new RemoveClickListener(BookmarkAdapter.this, mark, position));
        return convertView;
    }

    /**
     * Returns the stored chapter for link, or "" when there is none, so callers test the length
     * instead of checking for null.
     */
    public String getContinueChapter(String link) {
        if (readProgress == null) {
            readProgress = new LinkedHashTreeMap<>();
        }
        String chapter = readProgress.get(link);
        if (chapter != null && chapter.length() > 0) {
            return chapter;
        }
        return "";
    }

    public class ViewHolder {
        ImageView thumbnail, removeButton;
        TextView titleView, descView, continueButton;
    }
}
