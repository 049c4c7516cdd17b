/*
 * Downloads a comic page with Jsoup on a background thread and turns its chapter links into
 * ChapterContent items for a ComicListCallback. load puts the url and an action id into the shared
 * results map and starts ChapterLoadTask. Its onPreExecute shows a progress dialog, doInBackground
 * fetches and parses, and onPostExecute dismisses the dialog and hands the list to the callback.
 * Any failure stores an empty list, so the callback always receives a list.
 */
package com.privafen.readerfree.detail.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.privafen.readerfree.R;
import com.privafen.readerfree.callbacks.ComicListCallback;
import com.privafen.readerfree.model.ChapterContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This class handles job to get chapter list from url
 */
public class ChapterListLoaderTask implements ChapterListLoader {
    /**
     * Shared by load and the background task: it holds the url under actionId + "url" (that is
     * "1url"), the action id, and the chapter list under comicNomalDetailChaps.
     */
    public Map<String, Object> results;
    public android.app.ProgressDialog progressDialog;
    private String actionTypeKey = "ACTION_TYPE";
    private Integer actionId = 1;
    private Context context;
    private ComicListCallback listener;

    public ChapterListLoaderTask(Context context, ComicListCallback callback) {
        this.context = context;
        this.listener = callback;
    }

    private void fetchChapters(String url) {
        List<ChapterContent> chapters = new ArrayList<>();
        try {
            // Network or HTTP errors from get() land in the catch below, as do parse failures, and
            // either way an empty list is stored.
            Document doc = Jsoup.connect(url).get();
            // A url containing the one host name checked here is read with the row-content-chapter
            // layout, and any other url with the chapters layout.
            if (url.contains("manganelo.com")) {
                parseManganeloChapters(doc, chapters);
            } else {
                parseStandardChapters(doc, chapters);
            }

            // Add the chapter data to our message
            results.put("comicNomalDetailChaps", chapters);
        } catch (Exception e) {
            // Failed to load; deliver an empty list
            results.put("comicNomalDetailChaps", new ArrayList<ChapterContent>());
        }
    }

    @Override
    public void load(String url) {
        results = new HashMap<>();
        results.put(actionId + "url", url);
        results.put(actionTypeKey, actionId);

        ChapterLoadTask task = new ChapterLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deliverResult() {
        progressDialog.dismiss();
        // fetchChapters stores a List<ChapterContent> under this key on every path, empty on
        // failure, so the unchecked cast holds.
        List<ChapterContent> chapters = (List<ChapterContent>) results.get("comicNomalDetailChaps");
        listener.onComicsLoaded(chapters);
    }

    /**
     * parse information for chapters
     */
    private void parseStandardChapters(Document doc, List<ChapterContent> chapters) {
        // Only the first element with class chapters is read; if there is none, first() returns
        // null and the resulting exception makes fetchChapters store an empty list.
        Elements body = doc.body().getElementsByClass("chapters");

        Elements ecomicNew1 = body.first().getElementsByTag("a");
        for (Element e1i : ecomicNew1) {
            // abs:href resolves relative links against the page's base url, so each chapter url
            // can be fetched directly.
            String url = e1i.attr("abs:href");
            String title = e1i.text();
            ChapterContent comicItem1 = new ChapterContent();
            comicItem1.name = title;
            comicItem1.url = url;
            chapters.add(comicItem1);
        }
    }

    private void parseManganeloChapters(Document doc, List<ChapterContent> chapters) {
        Elements body = doc.body().getElementsByClass("row-content-chapter");

        Elements ecomicNew1 = body.first().getElementsByClass("chapter-name");
        for (Element e1i : ecomicNew1) {
            // Uses the first link inside each chapter-name element; an element without one throws,
            // and fetchChapters then stores an empty list instead.
            Element e1 = e1i.select("a[href]").first();
            String url = e1.attr("abs:href");
            String title = e1.text();
            ChapterContent comicItem1 = new ChapterContent();
            comicItem1.name = title;
            comicItem1.url = url;
            chapters.add(comicItem1);
        }
    }

    private class ChapterLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // True for a task started by load, which stores actionId under this key just before
            // executing; the same check guards all three steps.
            if ((int) (results.get(actionTypeKey)) == actionId) {
                fetchChapters((String) results.get(actionId + "url"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // after done all job
            if ((int) (results.get(actionTypeKey)) == actionId) {
                deliverResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // prepare to do job
            if ((int) (results.get(actionTypeKey)) == actionId) {
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        /**
         * Runs on the UI thread; touches outside do not close the dialog, so it stays until
         * deliverResult dismisses it.
         */
        private void showProgress(String mess) {
            progressDialog = new android.app.ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(mess);
            progressDialog.show();
        }
    }
}
