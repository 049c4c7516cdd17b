/*
 * Shows each downloaded comic as a row with a thumbnail, title, description and delete button, and
 * opens a DownloadChapterFragment for a tapped comic. Deletion goes through DeleteClickListener
 * and ConfirmDeleteListener: these call removeDownload to rewrite the stored COMIC_DOWNLOAD map,
 * then drop the row from items. items is the same list the owning fragment filters in place.
 */
package com.privafen.readerfree.E_download.adapter;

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
import com.privafen.readerfree.E_download.model.DownloadComic;
import com.privafen.readerfree.E_download.fragment.DownloadChapterFragment;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    public List<DownloadComic> items;
    FragmentActivity activity;

    public DownloadAdapter(List<DownloadComic> items, FragmentActivity activity) {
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
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DownloadViewHolder holder;
        final DownloadComic comic = items.get(i);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.down_item, null);
            holder = new DownloadViewHolder();
            view.setTag(holder);

        } else {
            holder = (DownloadViewHolder) view.getTag();
        }
        holder.thumb = view.findViewById(R.id.imgThumb);
        holder.titleText = view.findViewById(R.id.tvTitle);
        holder.descText = view.findViewById(R.id.tvDesc);
        holder.removeButton = view.findViewById(R.id.imgRemove);
        // comicUrl is the thumbnail's source; when it is null, no image load is started for this
        // row.
        if (comic.comicUrl != null) {
            ImageLoader loader = ImageLoader.getInstance(activity);
            loader.loadImage(comic.comicUrl, holder.thumb);
        }
        if (comic.title != null && comic.title.length() > 0) {
            holder.titleText.setText(comic.title);
        } else {
            holder.titleText.setText("");
        }
        // The coverUrl field is rendered as HTML into the description line; a null or empty value
        // gives blank text.
        if (comic.coverUrl != null && comic.coverUrl.length() > 0) {
            holder.descText.setText(Html.fromHtml(comic.coverUrl));
        } else {
            holder.descText.setText("");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.getInstance().replaceFragmentWithAnimation(activity.getSupportFragmentManager(), new DownloadChapterFragment(comic),R.id.fragmentContainer);
            }
        });
        // The position is fixed at bind time; the list is refreshed after each delete, so rows are
        // rebound with their current positions.
        holder.removeButton.setOnClickListener(new DeleteClickListener(this, comic, i));
        return view;
    }

    final void removeDownload(String id) {
        String json = Helper.getInstance().getConfig("COMIC_DOWNLOAD", "");

        Type typeToken = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        }.getType();

        LinkedHashTreeMap<String, DownloadComic> result = new Gson().fromJson(json,
                typeToken);
        result.remove(id);
        json = new GsonBuilder().disableHtmlEscaping().create().toJson(result, typeToken);
        Helper.getInstance().saveConfig("COMIC_DOWNLOAD", json);
    }

    public class DownloadViewHolder {
        ImageView thumb, removeButton;
        TextView titleText, descText;
    }
}
