/*
 * Shows one comic's facts and its read buttons, and opens the chapter reader from them.
 * BaseFragment calls bindViews and then setupViews once per instance, so comicDetail must already
 * be set, with a non-null url, when the view is first created. The "Continue" button depends on
 * the READ_CONTINUE setting, a JSON map from comic url to last-read chapter url.
 * loadLastReadChapter reads it in setupViews, on each click of that button and again in onResume.
 * The bottom area shows either the promoted app from Constants or a banner ad.
 */
package com.privafen.readerfree.detail.tab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.AdsHelper;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;

import java.lang.reflect.Type;

public class ComicInfoFragment extends BaseFragment implements View.OnClickListener {
    ImageView thumbnail, adThumb;
    TextView titleView, typeView, statusView, viewCountView, updateView,adTitle,adDesc;
    TextView introView;
    /**
     * Public so the caller can fill it before the fragment is attached; it is also sent on to the
     * reader with every chapter opened.
     */
    public ComicDetail comicDetail;
    Button continueButton, newestButton, firstButton,downloadButton;
    RelativeLayout adsLayout;
    /**
     * Url of the last chapter read for this comic, or "" when the store has none;
     * loadLastReadChapter rewrites it on each call.
     */
    private String lastReadChapter;
    AdView bannerAd;

    @Override
    public int getLayoutId() {
        return R.layout.detail_content_fragment;
    }

    @Override
    public void bindViews(View v) {
        thumbnail = v.findViewById(R.id.imgThumb);
        titleView = v.findViewById(R.id.tvTitle);
        typeView = v.findViewById(R.id.tvType);
        statusView = v.findViewById(R.id.tvStatus);
        viewCountView = v.findViewById(R.id.tvView);
        updateView = v.findViewById(R.id.tvUpdate);
        introView = v.findViewById(R.id.tvIntroduce);
        continueButton = v.findViewById(R.id.btnReadContinue);
        firstButton = v.findViewById(R.id.btnReadFirst);
        newestButton = v.findViewById(R.id.btnReadNewest);
        adsLayout = v.findViewById(R.id.ads_app);
        adThumb = v.findViewById(R.id.imgAdsThumb);
        adTitle  = v.findViewById(R.id.tvAdsTitle);
        adDesc  = v.findViewById(R.id.tvAdsDesc);
        downloadButton = v.findViewById(R.id.btnDownloadNow);
        bannerAd = v.findViewById(R.id.av_banner_detail);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void setupViews() {
        ImageLoader.getInstance(getContext()).loadImage(comicDetail.thumbnail, thumbnail);
        // Urls from the first source get the "(SOURCE A)" label and all others get "(SOURCE B)".
        // The same url test later picks between the view count and the author line.
        if(comicDetail.title != null && comicDetail.title.length() > 0) {
            if (comicDetail.url.contains("manganelo.com")){
                titleView.setText(Html.fromHtml(comicDetail.title + "(SOURCE A)"));
            }else {
                titleView.setText(Html.fromHtml(comicDetail.title+ "(SOURCE B)"));
            }
        }

        if(comicDetail.genres != null && comicDetail.genres.length() > 0) {
            typeView.setText(Html.fromHtml(comicDetail.genres));
        }

        if(comicDetail.status != null && comicDetail.status.length() > 0) {
            statusView.setText(Html.fromHtml(comicDetail.status));
        }

        if(comicDetail.updatedAt != null && comicDetail.updatedAt.length() > 0) {
            updateView.setText(Html.fromHtml(comicDetail.updatedAt));
        }

        if(comicDetail.summary != null && comicDetail.summary.length() > 0) {
            // strip the tracking image from the description
            String temp =  comicDetail.summary.replace("<p><img src=\"http://pixel.example/vietnam.png\" alt=\"\" width=\"1\" height=\"1\"></p> ","");
            introView.setText(Html.fromHtml(temp));
        }

        // The first source shows views only when the value is non-empty. The other source always
        // shows the author label followed by comicDetail.author.
        if (comicDetail.url.contains("manganelo.com")){
            if(comicDetail.views != null && comicDetail.views.length() > 0) {
                viewCountView.setText(getActivity().getResources().getString(R.string.view) + " " + comicDetail.views);
            }
        }else {
            viewCountView.setText(getActivity().getResources().getString(R.string.author) + " " + comicDetail.author);
        }


        continueButton.setOnClickListener(this);
        newestButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);

        // Only reveals the button here and never hides it, so its starting visibility comes from
        // the layout.
        loadLastReadChapter();
        if(lastReadChapter.length() > 0) {
            continueButton.setVisibility(View.VISIBLE);
        }

        // When Constants.promotedApp is set, the promoted app is shown instead of the banner ad,
        // so only one of the two is ever loaded here.
        if(Constants.promotedApp != null) {
            adsLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getActivity()).loadImage(Constants.promotedApp.iconUrl, adThumb);
            adTitle.setText(Constants.promotedApp.title);
            adDesc.setText(Constants.promotedApp.description);

            // The button and the whole promoted area below act the same. Each tries the store
            // app's market: link first and falls back to the web store page if no activity handles
            // that scheme.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch(ActivityNotFoundException e) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });

            adsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch(ActivityNotFoundException e) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
        } else {
            AdsHelper.loadBannerAd(bannerAd);
        }
    }
    /**
     * Parses the whole map on each call and looks up this comic's url. An empty setting makes Gson
     * return null, which becomes an empty map. For example, {"u1":"u1/chapter-5"} with
     * comicDetail.url "u1" gives "u1/chapter-5", while a missing or empty entry gives "".
     */
    public String loadLastReadChapter() {
        String jsonValues = Helper.getInstance().getConfig("READ_CONTINUE","");
        Log.e("SAVE_CONTINUE_COMIC_B",jsonValues);
        Type type = (new TypeToken<LinkedHashTreeMap<String, String>>() { }).getType();
        Gson gson = new Gson();
        LinkedHashTreeMap<String, String> temp = gson.fromJson(jsonValues, type);
        if(temp == null) {
            temp = new LinkedHashTreeMap<>();
        }
        String chapterUrl = temp.get(comicDetail.url);
        if(chapterUrl != null && chapterUrl.length() > 0) {
            lastReadChapter = chapterUrl;
        } else {
            lastReadChapter = "";
        }
        return lastReadChapter;
    }

    /**
     * Every branch sends the chapter and the whole ComicDetail as Serializable extras under
     * "ChapContent" and "comicNomalDetail", so the receiving screen must read the same keys.
     */
    @Override
    public void onClick(View view) {
        ChapterContent chap = new ChapterContent();
        Intent i;
        Bundle b;
        switch (view.getId()) {
            case R.id.btnReadContinue:
                // Continue has no stored chapter name, only the url, so the name stays empty and
                // the reader works from the url.
                chap.name = "";
                chap.url = loadLastReadChapter();
                i = new Intent(getActivity(), ContentComicImageActivity.class);
                b = new Bundle();
                b.putSerializable("ChapContent", chap);
                b.putSerializable("comicNomalDetail", comicDetail);
                i.putExtras(b);
                getActivity().startActivity(i);
                break;
            case R.id.btnReadFirst:
                // Reveals Continue before leaving, since a chapter is being opened now.
                continueButton.setVisibility(View.VISIBLE);
                chap.name = comicDetail.firstChapterName;
                chap.url = comicDetail.firstChapterUrl;
                i = new Intent(getActivity(), ContentComicImageActivity.class);
                b = new Bundle();
                b.putSerializable("ChapContent", chap);
                b.putSerializable("comicNomalDetail", comicDetail);
                i.putExtras(b);
                getActivity().startActivity(i);
                break;
            case R.id.btnReadNewest:
                continueButton.setVisibility(View.VISIBLE);
                chap.name = comicDetail.newestChapterName;
                chap.url = comicDetail.newestChapterUrl;
                i = new Intent(getActivity(), ContentComicImageActivity.class);
                b = new Bundle();
                b.putSerializable("ChapContent", chap);
                b.putSerializable("comicNomalDetail", comicDetail);
                i.putExtras(b);
                getActivity().startActivity(i);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // setupViews runs only once per instance because BaseFragment reuses its root view. This
        // re-read is what shows Continue after the user comes back from the reader with a newly
        // saved chapter.
        if(loadLastReadChapter().length() > 0) {
            continueButton.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


}
