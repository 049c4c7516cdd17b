/*
 * Adapter for search results. Each row shows a cover, an HTML-rendered title, a line built from
 * the comic's description, the author, and either a read or a continue button chosen from saved
 * reading progress. Progress is parsed once in the constructor, as in HomeComicAdapter. No row
 * sets any click handler.
 */
package com.privafen.readerfree.home.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.model.ComicItem;

import java.lang.reflect.Type;
import java.util.List;

public class SearchComicAdapter extends BaseAdapter {

    public List<ComicItem> comics;
    FragmentActivity context;
    /**
     * Parsed once; it may be null until getContinueChapter replaces it with an empty map.
     */
    LinkedHashTreeMap<String, String> readHistory;

    public SearchComicAdapter(List<ComicItem> comics, FragmentActivity context) {

        String json = Helper.getInstance().getConfig("READ_CONTINUE","");
        Type type = new TypeToken<LinkedHashTreeMap<String, String>>(){}.getType();
        readHistory = new Gson().fromJson(json, type);

        this.comics = comics;
        this.context = context;
    }

    /**
     * Gives the stored chapter, or "" for a missing or empty entry; getView only checks the
     * length.
     */
    public String getContinueChapter(String comicName){
        if(readHistory == null){
            readHistory = new LinkedHashTreeMap<>();
        }
        String chap = readHistory.get(comicName);
        if(chap != null && chap.length() > 0){
            return chap;
        }else{
            return "";
        }
    }

    @Override
    public int getCount() {
        return comics.size();
    }

    @Override
    public Object getItem(int index) {
        return comics.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {

        final ComicItem comic = comics.get(index);
        SearchViewHolder holder = null;
        // View, First time binding
        if(v == null){

            // Uses the search row layout, whose newest-chapter view is looked up below instead of
            // date and view-count fields.
            v =  LayoutInflater.from(context).inflate(R.layout.home_item_search, null);
            holder = new SearchViewHolder();
            v.setTag(holder);
        }
        // Recycling
        else{
            holder = (SearchViewHolder) v.getTag();
        }
        holder.thumbnail = v.findViewById(R.id.imgThumb);
        holder.title = v.findViewById(R.id.tvTitle);

        holder.readButton = v.findViewById(R.id.btnReadHotChap);
        holder.newestChapter = v.findViewById(R.id.tvNewestChapter);
        holder.author = v.findViewById(R.id.tvAuthor);
        ImageLoader.getInstance(context).loadImage(comic.thumbnail, holder.thumbnail);
        holder.title.setText(Html.fromHtml(comic.title));
        // The newest-chapter view shows comic.description, rendered as HTML.
        holder.newestChapter.setText(Html.fromHtml(comic.description));
        // Both search parsers already put "Author : " in front of the author.
        holder.author.setText(comic.author);
        holder.continueButton = v.findViewById(R.id.btnReadContinue);
        // Keyed by comic.url, the same as the home adapter.
        if(getContinueChapter(comic.url).length() > 0){
            holder.readButton.setVisibility(View.GONE);
            holder.continueButton.setVisibility(View.VISIBLE);

        }else{
            holder.readButton.setVisibility(View.VISIBLE);
            // Shown but set not clickable, so the button itself does not take the tap.
            holder.readButton.setClickable(false);
            holder.continueButton.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Kept in the row's tag; its fields are reassigned on every bind.
     */
    public class SearchViewHolder{
        ImageView thumbnail;
        TextView title;
        TextView continueButton;
        TextView author;
        TextView newestChapter;
        Button readButton;
    }
}
