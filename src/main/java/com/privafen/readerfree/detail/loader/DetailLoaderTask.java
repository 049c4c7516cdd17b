/*
 * Fetches a comic's detail page with Jsoup on a background thread, fills a ComicDetail and hands
 * it to a ComicSelectCallback. load stores the url and an action id in the shared results map and
 * starts DetailLoadTask. Its onPreExecute shows a progress dialog, doInBackground runs
 * fetchDetail, and onPostExecute dismisses the dialog and calls the callback. fetchDetail picks
 * one of two page layouts by the url's host, and each parser falls back to a placeholder thumbnail
 * and empty strings when elements are missing. Every path in fetchDetail stores a detail, so the
 * callback always receives one, possibly with fields unset.
 */
package com.privafen.readerfree.detail.loader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.privafen.readerfree.R;
import com.privafen.readerfree.callbacks.ComicSelectCallback;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.model.ComicDetail;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DetailLoaderTask implements DetailLoader {
    /**
     * Holds "url" from load and the parsed detail under comicNomalDetail; fetchDetail and
     * deliverResult must use the same key.
     */
    public Map<String, Object> results;
    public android.app.ProgressDialog progressDialog;
    private String actionTypeKey = "ACTION_TYPE";
    private Integer actionId = 1;
    private Context context;
    private ComicSelectCallback listener;

    public DetailLoaderTask(Context context, ComicSelectCallback callback) {
        this.context = context;
        this.listener = callback;
    }

    private void fetchDetail(String url) {
        System.out.println("tester4=" + url);
        ComicDetail comicDetail = new ComicDetail();
        try {
            Document doc = null;
            // Jsoup.connect rejects a malformed url with IllegalArgumentException; the empty
            // detail is then stored without its url.
            try {
                doc = Jsoup.connect(url).get();
            } catch (IllegalArgumentException ex) {
                results.put("comicNomalDetail", comicDetail);
                return;
            }
            // Set only after the page is fetched, so an IO failure in get(), caught below, also
            // leaves url unset; parse failures after this point keep it.
            comicDetail.url = url;

            // A url containing the one host name checked here uses the panel-story-info layout,
            // and any other url uses the single_book layout.
            if (url.contains("manganelo.com")) {
                parseManganeloDetail(doc, comicDetail);
            } else {
                parseStandardDetail(doc, comicDetail);
            }
            // Add the book data to our message
            results.put("comicNomalDetail", comicDetail);
        } catch (Exception e) {
            // Failed to load; deliver the detail as it is
            results.put("comicNomalDetail", comicDetail);
        }
    }

    @Override
    public void load(String url) {
        results = new HashMap<>();
        results.put("url", url);
        results.put(actionTypeKey, actionId);

        DetailLoadTask task = new DetailLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses the detail page of the default source
     */
    private void parseStandardDetail(Document doc, ComicDetail comicDetail) {
        // getElementById returns null without a single_book element; both try blocks then fail on
        // body and fall back to the placeholder and empty strings.
        Element body = doc.body().getElementById("single_book");
        try {
            Elements ecomicNew = body.getElementsByClass("cover");
            Elements urlAnhThumb = ecomicNew.first().getElementsByTag("img");
            String urlThumb = urlAnhThumb.first().attr("abs:src");
            System.out.println("Image thumbnail = " + urlThumb);
            comicDetail.thumbnail = urlThumb;
        } catch (Exception e) {
            // Fallback thumbnail is an android.resource uri naming the placeholder drawable by
            // package and resource id.
            comicDetail.thumbnail = Uri.parse("android.resource://" + Constants.packageName + "/" + R.drawable.ic_placeholder).toString();
        }
        try {
            Elements ecomicNew = body.getElementsByClass("info").first().getElementsByClass("genres").first()
                    .getElementsByTag("a");
            String genre = "";
            comicDetail.info = "";
            for (Element e1i : ecomicNew) {
                // Each genre link adds " # " and its text, e.g. links Action and Drama give " #
                // Action # Drama".
                genre += " # " + e1i.text();
            }
            comicDetail.genres = genre;
            comicDetail.status = body.getElementsByClass("info").first().getElementsByClass(
                    "status").first().text();
            comicDetail.author = body.getElementsByClass("info")
                    .first().getElementsByClass("author").first().text();
            comicDetail.updatedAt = body.getElementsByClass("info")
                    .first().getElementsByClass("updateAt").first().text();
            // Has its own try so that a missing summary leaves it empty without discarding the
            // fields read above.
            try {
                comicDetail.summary = doc.body().getElementsByClass("summary").first().getElementsByTag("p").first().text();
            } catch (Exception e) {
                comicDetail.summary = "";
            }
        } catch (Exception e) {
            // Any missing info element resets these fields to empty; author and summary are left
            // as they were before the failure.
            comicDetail.info = "";
            comicDetail.genres = "";
            comicDetail.status = "";
            comicDetail.views = "";
            comicDetail.updatedAt = "";
        }
    }

    /**
     * Parses a manganelo.com detail page
     */
    private static void parseManganeloDetail(Document doc, ComicDetail comicDetail) {
        // A page without panel-story-info leaves ecomicNew null; the resulting exception reaches
        // fetchDetail's catch, which stores the detail with only its url set.
        Element ecomicNew = doc.body().getElementsByClass("panel-story-info").first();
        System.out.println("ecomicNew = " + ecomicNew.toString());
        try {
            Elements urlAnhThumb = ecomicNew.getElementsByClass("info-image")
                    .first().select("img[src]");
            String urlThumb = urlAnhThumb.first().attr("abs:src");
            System.out.println("Image thumbnail = " + urlThumb);
            comicDetail.thumbnail = urlThumb;
        } catch (Exception e) {
            comicDetail.thumbnail = Uri.parse("android.resource://" + Constants.packageName + "/" + R.drawable.ic_placeholder).toString();
        }
        try {
            Elements ecomicNew1 = ecomicNew.getElementsByClass("variations-tableInfo").first().getElementsByTag("tr");
            String genre = "";

            comicDetail.info = "";

            System.out.println("----------------------");
            for (Element e1i : ecomicNew1) {
                // Rows are matched by searching their whole HTML for a label word; Genres is
                // tested before Status, so a row containing both words sets only genres.
                String titleType = e1i.toString();

                if (titleType.contains("Genres")) {
                    genre = e1i.getElementsByClass("table-value").first().text();
                    comicDetail.genres = genre;
                } else if (titleType.contains("Status")) {
                    comicDetail.status = e1i.getElementsByClass("table-value").first().text();
                }
            }

            ecomicNew1 = ecomicNew.getElementsByClass("story-info-right-extent").first().getElementsByTag("p");
            for (Element e1i : ecomicNew1) {
                String titleType = e1i.toString();
                // Same label search over the extra info paragraphs, with each value taken from its
                // stre-value element.
                if (titleType.contains("View")) {
                    comicDetail.views = e1i.getElementsByClass("stre-value").first().text();
                } else if (titleType.contains("Updated")) {
                    comicDetail.updatedAt = e1i.getElementsByClass("stre-value").first().text();
                }
            }

            try {
                // getElementById returns null when the description is missing, and the resulting
                // exception leaves summary empty.
                comicDetail.summary = doc.body().getElementById("panel-story-info-description").text();
            } catch (Exception e) {
                comicDetail.summary = "";
            }
        } catch (Exception e) {
            comicDetail.info = "";
            comicDetail.genres = "";
            comicDetail.status = "";
            comicDetail.views = "";
            comicDetail.updatedAt = "";
        }
    }

    private void deliverResult() {
        // Runs on the UI thread from onPostExecute, after onPreExecute has created the dialog.
        progressDialog.dismiss();
        ComicDetail comicDetail = (ComicDetail) results.get("comicNomalDetail");
        listener.onComicSelected(comicDetail);
    }

    private class DetailLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // True for a task started by load, which stores actionId under this key just before
            // executing; the same check guards all three steps.
            if ((int) (results.get(actionTypeKey)) == actionId) {
                fetchDetail((String) results.get("url"));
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
         * Touches outside do not close the dialog, so it stays until deliverResult dismisses it.
         */
        private void showProgress(String mess) {
            progressDialog = new android.app.ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(mess);
            progressDialog.show();
        }
    }
}
