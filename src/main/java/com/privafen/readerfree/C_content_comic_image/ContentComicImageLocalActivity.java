package com.privafen.readerfree.C_content_comic_image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.privafen.readerfree.C_content_comic_image.adapter.ComicImageListAdapter;
import com.privafen.readerfree.E_download.model.DownloadChapter;
import com.privafen.readerfree.R;
import com.privafen.readerfree.common.threadpool.ThreadPoolReceiver;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentComicImageLocalActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set once in onCreate from the intent; its chapterId names the page folder and its
     * chapterName fills the title.
     */
    DownloadChapter chapter;
    ListView imageList;
    ComicImageListAdapter adapter;
    /**
     * Anchor for the download Snackbars; it is assigned before the receiver is registered, so it
     * is already set whenever onReceive runs.
     */
    RelativeLayout container;
    /**
     * Registered in onCreate and unregistered in onDestroy, both through this same reference.
     */
    ThreadPoolReceiver downloadReceiver;


    TextView chapterTitle;
    ImageView backButton;


    /**
     * Builds the ordered page list for one chapter folder. Example: a folder holding 10.jpg, 2.png
     * and 1.jpg gives sorted keys 1, 2, 10 and URIs ending /1.jpg, /2.png, /10.jpg. Sorting
     * integers rather than names keeps 10 after 2. A missing, unreadable or empty folder shows an
     * error dialog and returns an empty list, so the adapter shows no pages.
     */
    public List<String> loadImagePaths(String folderName)  {
        List<String> mData = new ArrayList<>();

        // Page files are named by their number, e.g. 1.jpg, 2.png
        List<Integer> filenameArray = new ArrayList<>();
        // Keeps each page number's extension so the URI can be rebuilt after the numbers are
        // sorted.
        Map<Integer,String> imgExtension = new HashMap<>();
        // The path is the storage root, Constants.mangaFolder and folderName joined by plain
        // concatenation; no separator is added here.
        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.mangaFolder + folderName ;
        File targetDirector = new File(targetPath);

        // listFiles returns null when the path is not a readable directory; both null and an empty
        // array go to the error branch.
        File[] files = targetDirector.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Pages are integer names with a .jpg or .png suffix; any other entry is skipped.
                if (!file.getName().matches("\\d+\\.(jpg|png)")) continue;
                int fileNameInt = Integer.parseInt(file.getName().toString().replace(".jpg", "").replace(".png", ""));
                filenameArray.add(fileNameInt);
                String url = Uri.fromFile(file).toString();
                // The extension is chosen case-insensitively from the full URI, with PNG tested
                // first. If both 1.jpg and 1.png exist, page 1 is listed twice and both entries
                // use whichever extension was stored last.
                if(url.toUpperCase().contains(".PNG")) {
                    imgExtension.put(fileNameInt, ".png");
                } else if(url.toUpperCase().contains(".JPG")) {
                    imgExtension.put(fileNameInt, ".jpg");
                }
            }

            Collections.sort(filenameArray);
            for(Integer name: filenameArray) {
                // Rebuilds each URI from the directory path, the number and its stored extension
                // instead of reusing the listed File.
                mData.add("file://" + targetDirector.getPath() + "/" + name + imgExtension.get(name));
            }
        }
        else {
            // The dialog only informs the reader; the empty list is still returned and used.
            Helper.getInstance().showSimpleDialog(this, "Error", "Chapter error", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        }

        return mData;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_comic_image_local_activity);
        imageList = findViewById(R.id.recycler_view);
        chapterTitle = findViewById(R.id.tvChapTitle);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        // The launching intent must carry a DownloadChapter under "chap"; getExtras returns null
        // when there are no extras, and the next line dereferences it.
        Bundle bundle = getIntent().getExtras();
        chapter = (DownloadChapter)bundle.getSerializable("chap");

        chapterTitle.setText(chapter.chapterName);
        // The folder is listed synchronously on the main thread before the list is attached.
        adapter = new ComicImageListAdapter(this, loadImagePaths(chapter.chapterId));
        imageList.setAdapter(adapter);

        container = findViewById(R.id.rlContainer);

        //--Register Broadcast--
        IntentFilter filter = new IntentFilter("sendBroadcastComplete");
        // The receiver is anonymous, so it can reach container and getResources of this activity.
        downloadReceiver = new ThreadPoolReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // isTotal true means the whole batch finished and gets an indefinite Snackbar with
                // an OK action; otherwise a long Snackbar names the chapter from "ChapName".
                if(bundle.getBoolean("isTotal")) {
                    // Declared final so the action listener below can dismiss this same Snackbar.
                    final Snackbar snackbar = Snackbar.make(container, getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });

                    View sbView = snackbar.getView();
                    // Reaches the Material snackbar_text view inside the Snackbar to recolour the
                    // message.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(container, getResources().getString(R.string.download_finish_chapter) + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }

            }
        };
        registerReceiver(downloadReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity goes; without this call
        // the registration would outlive the activity.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
