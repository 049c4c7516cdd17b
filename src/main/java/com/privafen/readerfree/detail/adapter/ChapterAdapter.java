/*
 * Backs a chapter list, drawing each row with the chapter name, a highlight for the selected
 * position and an icon that shows whether the chapter is already recorded for download. Recorded
 * downloads form one map from comic url to DownloadComic. The constructor reads it from the config
 * key COMIC_DOWNLOAD, needsDownload consults it, and saveChapter writes it back under the same
 * key. A click on a row's icon first updates a stored click count and may show a rating or limit
 * dialog. Otherwise saveChapter records the chapter and recordChapter starts loading its images
 * for download.
 */
package com.privafen.readerfree.detail.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.R;
import com.privafen.readerfree.E_download.model.DownloadChapter;
import com.privafen.readerfree.E_download.model.DownloadComic;
import com.privafen.readerfree.C_content_comic_image.presenter.ChapterLoader;
import com.privafen.readerfree.C_content_comic_image.view.ChapterLoadedCallback;
import com.privafen.readerfree.common.threadpool.DownloadTask;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.model.ComicDetail;
import com.privafen.readerfree.model.ChapterContent;

import java.util.List;

/**
 * This class to map chapter data to view
 */
public class ChapterAdapter extends BaseAdapter {
    /**
     * Comic whose chapters are listed; its url keys savedComics, and saveChapter copies its fields
     * into a new DownloadComic, so it must be set before a save or a lookup in an existing map.
     */
    public ComicDetail comicDetail;
    public List<ChapterContent> chapters;
    public Activity activity;
    /**
     * -1 means no row is highlighted, since getView positions start at 0.
     */
    private int selectedPosition = -1;

    /**
     * The anonymous subclass keeps the full generic type at runtime, so Gson reads and writes
     * DownloadComic values; loading and saving share this one type.
     */
    TypeToken<LinkedHashTreeMap<String, DownloadComic>> listType;
    /**
     * Comic url to DownloadComic, each holding its chapters keyed by chapter url; may be null when
     * no JSON is stored, which needsDownload treats as nothing recorded until saveChapter creates
     * the map.
     */
    LinkedHashTreeMap<String, DownloadComic> savedComics;

    public ChapterAdapter(List<ChapterContent> mangas, Activity activity) {
        this.chapters = mangas;
        this.activity = activity;
        String name = Helper.getInstance().getConfig("COMIC_DOWNLOAD", "");
        listType = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        };

        Gson gson = new Gson();
        savedComics = gson.fromJson(name, listType.getType());
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int i) {
        return chapters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ChapterContent itemDto = chapters.get(i);
        ViewHolder holder;
        // A recycled row keeps the previous chapter's text, background and icon, so each of them
        // is set again below.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.detail_item_chap_fragment, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.downloadIcon = view.findViewById(R.id.imgDownload);
        holder.chapterName = view.findViewById(R.id.tvChapName);
        String chapTitle = itemDto.name;
        // A null or empty name clears the text, so a recycled row does not keep the previous
        // chapter's name.
        if (chapTitle != null && chapTitle.length() > 0) {
            holder.chapterName.setText(itemDto.name);
        } else {
            holder.chapterName.setText("");
        }
        // highlight the selected item
        if (i == selectedPosition) {
            view.setBackgroundResource(R.color.colorGrayOpacity60);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }

        // decide to use download icon or archive icon
        boolean needDown = needsDownload(itemDto.url);
        // True when the chapter url is absent from the saved map, which gives the download icon;
        // recorded chapters get the archive icon.
        if (needDown) {
            holder.downloadIcon.setImageResource(R.drawable.ic_file_download_black_24dp);
        } else {
            holder.downloadIcon.setImageResource(R.drawable.ic_archive_black_24dp);
        }

        final ViewHolder finalHolder = holder;

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The incremented count is saved before the checks, so clicks that end in a dialog
                // are counted too; e.g. a stored "4" becomes 5 and is written back at once.
                String countString = Helper.getInstance().getString(activity, "KEY_COUNT_DOWNLOAD", "0");
                int count = Integer.parseInt(countString) + 1;
                Helper.getInstance().saveString(activity, "KEY_COUNT_DOWNLOAD", count + "");

                boolean isRated = Helper.getInstance().getBoolean(activity, "KEY_RATED", false);

                String today = Helper.getInstance().today();

                String dayToday = Helper.getInstance().getString(activity, "KEY_DAY_TODAY", "");

                String packageName = Constants.packageName;

                int downloadLimit = Integer.parseInt(Helper.getInstance().getString(activity, "KEY_NO_DOWN_CHAP", "0"));

                // Both limits apply only when the saved day (year and day of the year, as the
                // start screen stores it) is today.
                if (count >= 5 && !isRated && dayToday.equals(today)) {
                    // Unrated users reach this once the count is 5 or more; agreeing opens the
                    // app's store page through the market: scheme, falling back to the web address
                    // when no activity handles that scheme.
                    Helper.getInstance().showCancelableDialog(activity,
                            activity.getResources().getString(R.string.increase_downloads),
                            activity.getResources().getString(R.string.click_ok_for_increase_downloads),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saved before the store opens, so later clicks take the rated
                                    // branch whether or not a rating is left.
                                    Helper.getInstance().saveBoolean(activity, "KEY_RATED", true);
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id="
                                                        + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                }
                            });
                } else if (count >= downloadLimit && isRated && dayToday.equals(today)) {
                    // Rated users stop once the count reaches the stored limit; e.g. with a limit
                    // of 10, count 10 shows this dialog, which only closes.
                    Helper.getInstance().showSimpleDialog(activity,
                            activity.getResources().getString(R.string.cross_time_download),
                            activity.getResources().getString(R.string.cross_time_down_1_day),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Reached when neither limit applies, including whenever the saved day is not
                    // today; the icon changes at once, before the save and the download start.
                    finalHolder.downloadIcon.setImageResource(R.drawable.ic_archive_black_24dp);
                    saveChapter(itemDto);
                }

            }
        });

        return view;
    }

    /**
     * Set selected position
     */
    public void setSelectedPosition(int position) {
        // update only when its not selected yet
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        // Redraws the visible rows so both the old and the new selection repaint their backgrounds
        // in getView.
        notifyDataSetChanged();
    }

    /**
     * Saves the map of comic url to its downloaded chapters into the config
     */
    private void saveChapter(ChapterContent itemDto) {
        // Created on the first save when nothing was stored, and kept in the field so later
        // needsDownload calls see the new entries.
        if (savedComics == null) {
            savedComics = new LinkedHashTreeMap<>();
        }

        // One DownloadComic per comic url; later chapters of the same comic join the existing
        // entry.
        if (savedComics.get(comicDetail.url) == null) {
            DownloadComic downloadComic = new DownloadComic();
            downloadComic.title = comicDetail.title;
            downloadComic.coverUrl = comicDetail.info;
            downloadComic.comicId = comicDetail.url;
            downloadComic.comicUrl = comicDetail.thumbnail;
            savedComics.put(comicDetail.url, downloadComic);
        }
        recordChapter(savedComics.get(comicDetail.url), itemDto);
        // The whole map is written each time, so the config holds every recorded comic; HTML
        // escaping is off so characters such as & and = in urls stay literal in the JSON.
        String json = (new GsonBuilder().disableHtmlEscaping().create()).toJson(savedComics, listType.getType());

        Log.e("SAVE_CONTINUE_COMIC_A", json);

        // Same key the constructor reads, so a new adapter shows this chapter as recorded.
        Helper.getInstance().saveConfig("COMIC_DOWNLOAD", json);
    }

    /**
     * Records the chapter in the comic and starts downloading its images
     */
    private void recordChapter(DownloadComic downloadComic, final ChapterContent itemDto) {
        // A chapter url already present is skipped, so saving it again neither adds a duplicate
        // nor requests another download.
        if (downloadComic.chapters.get(itemDto.url) == null) {
            // add to saved downloads
            final DownloadChapter downloadChapter = new DownloadChapter();
            downloadChapter.chapterName = itemDto.name;

            // Added before the image list is requested, so the map that saveChapter writes right
            // after this call already contains it.
            downloadComic.chapters.put(itemDto.url, downloadChapter);

            // Receives the chapter's image urls, shows a toast with the chapter name and passes
            // the urls and the chapter's id to DownloadTask.
            ChapterLoadedCallback callback = new ChapterLoadedCallback() {
                @Override
                public void onChapterLoaded(final String chapterName, List<String> imageUrls) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.downloading) + chapterName, Toast.LENGTH_SHORT).show();
                    new DownloadTask().download(downloadChapter.chapterId, imageUrls, activity, chapterName);
                }
            };
            ChapterLoader chapterLoader = new ChapterLoader(activity, callback);
            chapterLoader.load(itemDto.url);
        }
    }

    /**
     * Verify the chapter has been whether downloaded yet
     */
    public boolean needsDownload(String chapterUrl) {
        // Any missing level (no saved map, no entry for this comic, or none for this chapter url)
        // means the chapter is not recorded yet.
        if (savedComics == null) {
            return true;
        }

        if (savedComics.get(comicDetail.url) == null) {
            return true;
        }

        if (savedComics.get(comicDetail.url).chapters.get(chapterUrl) == null) {
            return true;
        }

        return false;
    }

    public class ViewHolder {
        TextView chapterName;
        ImageView downloadIcon;
    }
}
