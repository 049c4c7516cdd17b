/*
 * Fills a list view with one row per comic: its cover, text fields, and either a read or a
 * continue button. The constructor loads the saved reading progress once, and each bind looks the
 * comic up in it to pick which button shows. The read button opens the comic's newest chapter in
 * ContentComicImageActivity. Label formats differ between the Manganelo source and the other one.
 */
package com.privafen.readerfree.home.adapters;

import android.content.Intent;
import android.os.Bundle;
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
import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;
import com.privafen.readerfree.model.ComicItem;

import java.lang.reflect.Type;
import java.util.List;

public class HomeComicAdapter extends BaseAdapter {

    public List<ComicItem> comics;
    FragmentActivity context;
    /**
     * Snapshot parsed in the constructor, so progress saved later is not seen until a new adapter
     * is built. It may be null after parsing.
     */
    LinkedHashTreeMap<String, String> readHistory;

    public HomeComicAdapter(List<ComicItem> comics, FragmentActivity context) {

        String json = Helper.getInstance().getConfig("READ_CONTINUE","");
        Type type = new TypeToken<LinkedHashTreeMap<String, String>>(){}.getType();
        readHistory = new Gson().fromJson(json, type);

        this.comics = comics;
        this.context = context;
    }

    /**
     * Returns the saved chapter, or "" for a missing or empty entry, so callers only test the
     * length. For example, with {"u1": "c3"}, "u1" gives "c3" and "u2" gives "". A null map
     * becomes an empty one on the first call.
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
        HomeViewHolder holder = null;
        // View, First time binding
        if(v == null){

            // Inflated with a null parent, so the item root's layout attributes are not applied
            // against the list.
            v =  LayoutInflater.from(context).inflate(R.layout.home_item_new, null);
            holder = new HomeViewHolder();
            v.setTag(holder);
        }
        // Recycling
        else{
            holder = (HomeViewHolder) v.getTag();
        }
        // Views are looked up on every bind, for new and recycled rows alike.
        holder.thumbnail = v.findViewById(R.id.imgThumb);
        holder.title = v.findViewById(R.id.tvTitle);
        holder.description = v.findViewById(R.id.tvDesc);
        holder.viewCount = v.findViewById(R.id.tvView);
        holder.date = v.findViewById(R.id.tvDate);
        holder.author = v.findViewById(R.id.tvAuthor);
        holder.readButton = v.findViewById(R.id.btnReadHotChap);
        holder.continueButton = v.findViewById(R.id.btnReadContinue);

        ImageLoader.getInstance(context).loadImage(comic.thumbnail, holder.thumbnail);
        holder.title.setText(comic.title);
        // Parsed as HTML, so tags in the description render rather than print as text.
        holder.description.setText(Html.fromHtml(comic.description));
        holder.date.setText("Date : " + comic.updatedDate);
        // For Manganelo, the row shows the resource label, a space, then comic.views. Other
        // sources show the value exactly as delivered, and the author likewise.
        if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            holder.viewCount.setText(context.getResources().getString(R.string.view) + " " + comic.views);
        }
        else{
            System.out.println("comicManga.comicDescView : " + comic.views );
            holder.viewCount.setText(comic.views);
        }
        if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            holder.author.setText("Author : " + comic.author);
        }
        else{
            holder.author.setText(comic.author);
        }
        // Lookup uses comic.url, so history keys must be comic links, not names. With progress,
        // only the continue button shows, and no click handler is set for it here.
        if(getContinueChapter(comic.url).length() > 0){
            holder.readButton.setVisibility(View.GONE);
            holder.continueButton.setVisibility(View.VISIBLE);
        }else{
            holder.readButton.setVisibility(View.VISIBLE);
            holder.continueButton.setVisibility(View.GONE);
        }
        // Replaces the previous listener on each bind, so a recycled row opens the comic it now
        // shows, held in the final local.
        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only url and name are set, taken from the list item's newest chapter; ChapNewest
                // marks it as such.
                ChapterContent chapContent = new ChapterContent();
                chapContent.url = comic.chapterUrl;
                chapContent.name = comic.chapterName;

                //base intent
                Intent openChap = new Intent(context, ContentComicImageActivity.class);
                Bundle extras = new Bundle();

                // The extra keys are plain strings and must match exactly on the receiving side.
                extras.putSerializable("ChapContent", chapContent);
                extras.putBoolean("ChapNewest", true);
                // The reader reads the comic's url (music, continue reading, image Referer).
                ComicDetail detail = new ComicDetail();
                detail.url = comic.url;
                extras.putSerializable("comicNomalDetail", detail);
                openChap.putExtras(extras);
                context.startActivity(openChap);
            }
        });
        return v;
    }

    /**
     * Created once per inflated view and kept in its tag.
     */
    public class HomeViewHolder{
        ImageView thumbnail;
        TextView title;
        TextView description;
        TextView continueButton;
        TextView viewCount;
        TextView author;
        TextView date;
        Button readButton;
    }
}
