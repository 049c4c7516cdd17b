/*
 * Loads a comic chapter page in the background and turns it into a chapter title plus a list of
 * image URLs for a ChapterLoadedCallback. load builds a fresh params map and starts LoadTask on
 * the thread pool. onPreExecute shows a progress dialog, doInBackground downloads and parses the
 * page with Jsoup, and onPostExecute dismisses the dialog and hands the results on. The params map
 * is the only channel between these steps: it is written on the background thread and read on the
 * main thread afterwards. Pages from one host are parsed from their reader markup, all others from
 * an inline script.
 */
package com.privafen.readerfree.C_content_comic_image.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.privafen.readerfree.C_content_comic_image.view.ChapterLoadedCallback;
import com.privafen.readerfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterLoader implements ChapterUrlCallback {
    private Context context;
    private ChapterLoadedCallback callback;
    private String actionKey = "ACTION_TYPE";
    /**
     * Each LoadTask step checks the action key against this value before acting; load always
     * stores this value, so every check passes.
     */
    private Integer actionValue = 1;
    /**
     * Rebuilt on every load call and read by LoadTask, so a new request replaces the data of
     * the previous one.
     */
    public Map<String, Object> params;
    public ProgressDialog progressDialog;


    public ChapterLoader(Context context, ChapterLoadedCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on the background thread. Any exception from the request or either parser lands in the
     * catch, which stores an empty image list and the name "Chapter error", so the callback always
     * finds both keys.
     */
    private void fetchChapter(String chapUrl) {
        List<String> imageUrls = new ArrayList<>();
        String chapterName = "";
        try {
            Document document = Jsoup.connect(chapUrl).get();
            if (chapUrl.contains("manganelo.com")) {
                 chapterName = parseManganeloChapter(document, imageUrls);
            } else {
                chapterName = parseScriptChapter(document, imageUrls);
            }
            params.put("comicContentImage", imageUrls);
            params.put("eChapName", chapterName);
        } catch (Exception e) {
            params.put("comicContentImage", new ArrayList<>());
            params.put("eChapName", "Chapter error");
        }
    }

    @Override
    public void load(String url) {
        params = new HashMap<>();
        params.put("url", url);
        params.put(actionKey, actionValue);
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String parseScriptChapter(Document document, List<String> imageUrls) {
        Elements scripts = document.getElementsByTag("script");
        String script = "";
        for (Element token : scripts) {
            if (token.outerHtml().contains("var") && token.outerHtml().contains("ytaw")) {
                script = token.outerHtml();
                break;
            }
        }
        // The image URLs are a quoted, comma separated array that follows "ytaw" in the script
        int startIndex = script.indexOf("ytaw");
        script = script.substring(startIndex);
        startIndex = script.indexOf("[");
        script = script.substring((startIndex + 1));
        int endIndex = script.indexOf("]");
        script = script.substring(0, endIndex);
        script = script.replaceAll("'", "");
        final List<String> items = Arrays.asList(script.split(","));
        for (String item : items) {
            imageUrls.add(item);
        }
        // The chapter name is the text of the last li inside the first element with class
        // uk-breadcrumb.
        Elements eChapName = document.getElementsByClass("uk-breadcrumb");
        return eChapName.first().getElementsByTag("li").last().text();
    }

    private String parseManganeloChapter(Document document, List<String> imageUrls) {
        Elements eChapName = document.body().getElementsByClass("panel-chapter-info-top");
        Elements wrapComicImage = document.body().getElementsByClass("container-chapter-reader");
        Element comicImages = wrapComicImage.first();
        // Every element with a src attribute inside the first reader container is a candidate, and
        // ones whose HTML mentions iframe are skipped. abs:src resolves relative paths against the
        // page's address.
        Elements links = comicImages.select("[src]");
        for (Element link : links) {
            if (!link.toString().contains("iframe")) {
                try {
                    imageUrls.add(link.attr("abs:src"));
                } catch (Exception e) {
                    imageUrls.add("");
                }
            }
        }
        return eChapName.first().getElementsByTag("h1").first().text();
    }

    private void notifyCallback() {
        progressDialog.dismiss();
        // Both casts hold because fetchChapter stores a String and a List under these keys in its
        // success and failure paths alike.
        callback.onChapterLoaded((String) params.get("eChapName"), (List<String>) params.get("comicContentImage"));
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground finishes, so the dialog opened in
            // onPreExecute is closed only once results are in params.
            if ((int) params.get(actionKey) == actionValue) {
                notifyCallback();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ((int) params.get(actionKey) == actionValue) {
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if ((int) params.get(actionKey) == actionValue) {
                fetchChapter((String) params.get("url"));
            }
            return null;
        }

        private void showProgress(String message) {
            // A new dialog is created for each load and kept in the shared field, so
            // notifyCallback dismisses the most recent one.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
}
