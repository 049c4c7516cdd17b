/*
 * Fetches comic listings from one of two manga websites on a background thread and hands the
 * parsed ComicItem lists to a SearchResultCallback. Each public entry point replaces the shared
 * requestParams map with an action code, its URL or query, and a loading flag, then starts a
 * ComicLoadTask. The task reads that map in all three AsyncTask phases: onPreExecute may show a
 * ProgressDialog, doInBackground runs the matching fetch method, and onPostExecute runs the
 * matching deliver method. Fetch methods write their result list back into the same map under a
 * fixed key, and deliver methods read it from there. Constants.currentWebsite selects which site's
 * parser is used for each fetch.
 */
package com.privafen.readerfree.data.local;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.privafen.readerfree.R;
import com.privafen.readerfree.model.ComicItem;
import com.privafen.readerfree.search.callback.SearchResultCallback;
import com.privafen.readerfree.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ComicPresenterImpl extends LocalStore {

    /**
     * Receives every result list on the main thread through whichever callback the deliver method
     * for the action chooses.
     */
    private SearchResultCallback view;
    private Context context;

    /**
     * Carries both the request inputs and the fetched results between the public methods, the
     * background task and the deliver methods; each public call replaces it with a new map, which
     * the task it starts keeps as its own.
     */
    public Map<String, Object> requestParams;

    public ComicPresenterImpl(Context context, SearchResultCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Key whose Integer value picks the action; onPreExecute, doInBackground and onPostExecute
     * each read it again from requestParams.
     */
    private String actionTypeKey = "ACTION_TYPE";

    /**
     * Action codes stored under actionTypeKey and also used as key prefixes, so popularComicAction
     * plus "url" gives the key "2url" and searchComicAction plus "query" gives "4query".
     */
    private Integer hotComicAction = 1;
    private Integer popularComicAction = 2;
    private Integer completedComicAction = 3;
    private Integer searchComicAction = 4;
    private Integer normalComicAction = 5;

    /**
     * Per-action keys whose String value decides whether onPreExecute shows a dialog; only the
     * exact value "1" shows one.
     */
    private String hotLoadingKey = "ACTION_TYPE_GET_HOT_COMIC_SHOW_LOADING";
    private String popularLoadingKey = "ACTION_TYPE_GET_POPULAR_COMIC_SHOW_LOADING";
    private String completedLoadingKey = "ACTION_TYPE_COMPLETED_COMIC_SHOW_LOADING";
    private String searchLoadingKey = "ACTION_TYPE_GET_COMIC_SEARCH_SHOW_LOADING";
    private String normalLoadingKey = "ACTION_TYPE_GET_GET_NOMAL_SHOW_LOADING";

    /**
     * Replaced by each show method and dismissed, once one was shown, by the deliver methods of the
     * hot, popular, completed and normal actions.
     */
    public ProgressDialog progressDialog;

    @Override
    public void searchComics(String query, String withProgress) {

        // Starts a search: action 4, the query under "4query", and the loading flag under
        // searchLoadingKey; the result is delivered through view.showResults.
        requestParams = new HashMap<>();
        requestParams.put(actionTypeKey, searchComicAction);
        requestParams.put(searchComicAction + "query", query);
        requestParams.put(searchLoadingKey, withProgress);

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks instead of queuing behind them on the serial executor.
        new ComicLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadCompletedComics(String url, String withProgress) {
        // Starts a completed-list fetch (action 3) of the page at url; the list reaches the view
        // through onCompletedComics.
        requestParams = new HashMap<>();
        requestParams.put(actionTypeKey, completedComicAction);
        requestParams.put(completedComicAction + "url", url);
        requestParams.put(completedLoadingKey, withProgress);

        new ComicLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadNormalComics(String url, String withProgress) {
        // Starts a normal-list fetch (action 5) of the page at url; the list reaches the view
        // through onNormalComics.
        requestParams = new HashMap<>();
        requestParams.put(actionTypeKey, normalComicAction);
        requestParams.put(normalComicAction + "url", url);
        requestParams.put(normalLoadingKey, withProgress);

        new ComicLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadPopularComics(String url, String withProgress) {
        // Starts a popular-list fetch (action 2) of the page at url; the list reaches the view
        // through onPopularComics.
        requestParams = new HashMap<>();
        requestParams.put(actionTypeKey, popularComicAction);
        requestParams.put(popularComicAction + "url", url);
        requestParams.put(popularLoadingKey, withProgress);

        new ComicLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the map that the field held when the task was made, so each phase, and the fetch and
     * deliver methods it passes it to, work on this request's entries even after a later call.
     */
    private class ComicLoadTask extends AsyncTask<Void, Void, Void> {
        private final Map<String, Object> requestParams = ComicPresenterImpl.this.requestParams;

        /**
         * All three show methods build the same kind of dialog with the given message and store it
         * in progressDialog; touches outside the dialog do not dismiss it.
         */
        private void showSearchProgress(String title) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(title);
            //showing it now
            progressDialog.show();
        }

        private void showNormalProgress(String title) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(title);
            //showing it now
            progressDialog.show();
        }

        private void showPopularProgress(String title) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(title);
            //showing it now
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            // No branch handles searchComicAction, so a search never shows a dialog whatever its
            // loading flag says; completed and normal both use showNormalProgress.
            super.onPreExecute();

            // Get the requested action type

            int actionType = (int) requestParams.get(actionTypeKey);
            // Check whether this is the hot-comic action
            if (actionType == hotComicAction) {
                // If this action is call with progress loading
                if ((requestParams.get(hotLoadingKey)).equals("1")) {
                    // Runs only when the hot action's flag equals "1", for example when the stored
                    // value is "1" rather than "0".
                    showSearchProgress(context.getResources().getString(R.string.load_data));
                }
            } else if (actionType == popularComicAction) {
                if ((requestParams.get(popularLoadingKey)).equals("1")) {
                    showPopularProgress(context.getResources().getString(R.string.load_data));
                }
            } else if (actionType == completedComicAction) {
                if ((requestParams.get(completedLoadingKey)).equals("1")) {
                    showNormalProgress(context.getResources().getString(R.string.load_data));
                }
            } else if (actionType == normalComicAction) {
                if ((requestParams.get(normalLoadingKey)).equals("1")) {
                    showNormalProgress(context.getResources().getString(R.string.load_data));
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; each fetch method does network and parsing work and stores
            // its list in requestParams for onPostExecute to read.
            int actionType = (int) requestParams.get(actionTypeKey);

            if (actionType == hotComicAction) {
                fetchHotComics(requestParams);
            } else if (actionType == popularComicAction) {
                fetchPopularComics(requestParams);
            } else if (actionType == completedComicAction) {
                fetchCompletedComics(requestParams);
            } else if (actionType == searchComicAction) {
                fetchSearchResults(requestParams);
            } else if (actionType == normalComicAction) {
                fetchNormalComics(requestParams);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after doInBackground returns, so the view callbacks and the
            // dialog dismissal happen on the UI thread.
            int actionType = (int) requestParams.get(actionTypeKey);

            if (actionType == hotComicAction) {
                deliverHotComics(requestParams);
            } else if (actionType == popularComicAction) {
                deliverPopularComics(requestParams);
            } else if (actionType == completedComicAction) {
                deliverCompletedComics(requestParams);
            } else if (actionType == searchComicAction) {
                deliverSearchResults(requestParams);
            } else if (actionType == normalComicAction) {
                deliverNormalComics(requestParams);
            }
        }
    }

    /**
     * Dismisses nothing, which matches onPreExecute never opening a dialog for the search action.
     */
    private void deliverSearchResults(Map<String, Object> requestParams) {
        List<ComicItem> comicSearchList = (List<ComicItem>) requestParams.get("comicSearch");
        view.showResults(comicSearchList);
    }

    /**
     * Reads the list that fetchNormalComics stored under "comicNomal" and passes it to
     * view.onNormalComics.
     */
    private void deliverNormalComics(Map<String, Object> requestParams) {
        if (progressDialog != null) progressDialog.dismiss();
        List<ComicItem> comicNomalList = (List<ComicItem>) requestParams.get("comicNomal");
        view.onNormalComics(comicNomalList);
    }

    /**
     * Reads the list stored under "comicPopular" by fetchPopularComics and passes it to
     * view.onPopularComics.
     */
    private void deliverPopularComics(Map<String, Object> requestParams) {
        if (progressDialog != null) progressDialog.dismiss();
        List<ComicItem> comicPopularList = (List<ComicItem>) requestParams.get("comicPopular");
        view.onPopularComics(comicPopularList);
    }

    /**
     * Reads the list stored under "comicCompleted" by fetchCompletedComics and passes it to
     * view.onCompletedComics.
     */
    private void deliverCompletedComics(Map<String, Object> requestParams) {
        if (progressDialog != null) progressDialog.dismiss();
        List<ComicItem> comicCompletedList = (List<ComicItem>) requestParams.get("comicCompleted");
        view.onCompletedComics(comicCompletedList);
    }

    /**
     * Reads the list stored under "comics" by fetchHotComics and passes it to view.onHotComics.
     */
    private void deliverHotComics(Map<String, Object> requestParams) {
        if (progressDialog != null) progressDialog.dismiss();
        List<ComicItem> comics = (List<ComicItem>) requestParams.get("comics");
        view.onHotComics(comics);
    }

    private void fetchNormalComics(Map<String, Object> requestParams) {
        System.out.println("johndoe running on its");
        // Reads the URL that loadNormalComics stored under "5url".
        String urlString = (String) requestParams.get(this.normalComicAction + "url");

        List<ComicItem> comics = new ArrayList<ComicItem>();
        try {
            // Connect to website and get Jsoup document
            Document doc = Jsoup.connect(urlString).get();
            // The Manganelo branch also records each page's last-page number on every item; the
            // other branch parses the book_list layout, which records the last page too.
            if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
                parseGenreItemsWithPaging(doc, comics); // Parse commic with page turn (can be turn to the next page)
            } else {
                parseBookList(doc, comics); // Parse commic with page turn
            }
            requestParams.put("comicNomal", comics); // Put parsed comic to variable comicNormal
        } catch (Exception e) {
            requestParams.put("comicNomal", comics); // If any error occurs we still put the possibly incomplete comic list to param
        }
    }

    private void fetchSearchResults(Map<String, Object> requestParams) {
        // Reads the query that searchComics stored under "4query".
        String searchWord = (String) requestParams.get(this.searchComicAction + "query");

        List<ComicItem> comics = new ArrayList<ComicItem>();
        System.out.println("Search word = " + searchWord);
        try {
            if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
                // Both search helpers add items directly to comics, so whatever they added before
                // a failure is what gets stored.
                searchManganelo(searchWord, comics); // Search manganelo and parsed result to comic list
            } else {
                searchMangakatana(searchWord, comics); // Search mangakatana and parsed result to comic list
            }
            requestParams.put("comicSearch", comics); // If no error happen, put comic list to param variable
        } catch (Exception e) {
            requestParams.put("comicSearch", comics); // If error happen, put the comic list collected so far to param variable
        }
    }

    /**
     * Posts the search word as form fields to the site's front page, then scrapes each element
     * with class "item" from the returned HTML into a ComicItem.
     */
    private void searchMangakatana(String searchWord, List<ComicItem> comics) {
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("s", searchWord)
                .add("search_by", "book_name")
                .build();

        Request request = new Request.Builder()
                .url(Constants.mangakatanaUrl + "/")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx response becomes an IOException, which the catch below only prints, so
            // comics stays empty for that request.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            // The body is wrapped in a div before parsing, and the item loop then runs over that
            // parsed fragment.
            Document doc = Jsoup.parse("<div>" + response.body().string() + "</div>");
            ArrayList<Element> nodes = doc.getElementsByClass("item");

            for (Element eNode : nodes) {
                // Takes the first anchor and first image inside the item's wrap_img element; if
                // either is missing, get(0) throws an unchecked exception that leaves this method
                // and reaches fetchSearchResults' catch.
                String eLink = eNode.getElementsByClass("wrap_img").select("a[href]").get(0).attr("abs:href");

                String eImage = eNode.getElementsByClass("wrap_img").select("img[src]").get(0).attr("abs:src");
                Element textDiv = eNode.getElementsByClass("d-cell text").first();

                String eTitle = textDiv.select("a[href]").get(0).text();

                String eLastChapter = textDiv.getElementsByClass("chapter").first().getElementsByTag("a").first().text();

                // Each author element adds "#" plus its text, so authors "A" and "B" give "#A#B"
                // and the field becomes "Author : #A#B"; with no author elements it is "Author :
                // ".
                String eAuthor = "";
                ArrayList<Element> authorDivs = textDiv.getElementsByClass("author");
                for (Element authorDiv : authorDivs) {
                    eAuthor += "#" + authorDiv.text();
                }

                ComicItem comicItem = new ComicItem();
                comicItem.description = "Chapter Lastest : " + eLastChapter;
                comicItem.thumbnail = eImage;
                comicItem.title = eTitle;
                comicItem.url = eLink;
                comicItem.author = "Author : " + eAuthor;

                comics.add(comicItem);
            }
        } catch (IOException e) {
            // Only IOException is handled here; other exceptions propagate to the caller, which
            // stores the items collected so far.
            e.printStackTrace();
        }
    }

    /**
     * Posts the search word to a JSON endpoint and builds one ComicItem per array element, with
     * the link formed from the site's manga path plus the element's "nameunsigned" value.
     */
    private void searchManganelo(String searchWord, List<ComicItem> comics) {
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("search_style", "tentruyen")
                .add("searchword", searchWord)
                .build();

        Request request = new Request.Builder()
                .url(Constants.manganeloUrl + "/getstorysearchjson")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // If the body is not a JSON array, the exception goes to the outer empty catch and
            // comics keeps whatever it already held.
            JSONArray jsonArray = new JSONArray(response.body().string());

            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);

                    ComicItem comicItem = new ComicItem();

                    String eImage = jsonObject.getString("image");
                    String eTitle = jsonObject.getString("name");
                    String eLastChapter = jsonObject.getString("lastchapter");
                    String eAuthor = jsonObject.getString("author");
                    String eNameUnSign = jsonObject.getString("nameunsigned");

                    comicItem.description = "Chapter Lastest : " + eLastChapter;
                    comicItem.thumbnail = eImage;
                    comicItem.title = eTitle;
                    comicItem.url = Constants.manganeloUrl + "/manga/" + eNameUnSign;
                    comicItem.author = "Author : " + eAuthor;

                    comics.add(comicItem);
                } catch (Exception e) {
                    ComicItem comicItem = new ComicItem();
                    comicItem.description = "";
                    comicItem.thumbnail = "";
                    comicItem.title = "";
                    comicItem.url = "";
                    comicItem.author = "";
                    comics.add(comicItem);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the URL that loadCompletedComics stored under "3url"; on the Manganelo branch it parses
     * without setting lastPage.
     */
    private void fetchCompletedComics(Map<String, Object> requestParams) {
        String urlString = (String) requestParams.get(this.completedComicAction + "url");

        List<ComicItem> comics = new ArrayList<ComicItem>();
        try {
            // Connect to website and get Jsoup document
            Document doc = Jsoup.connect(urlString).get();
            if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
                parseGenreItems(doc, comics); // Parse commic without page turn
            } else {
                parseBookList(doc, comics);
            }
            requestParams.put("comicCompleted", comics); // Put parsed comic to variable comicCompleted
        } catch (Exception e) {
            requestParams.put("comicCompleted", comics); // If any error occurs we still put the possibly incomplete comic list to param
        }
    }

    /**
     * Parses a book_list page; without a pagination element every item's last page stays "0". Any
     * exception outside the inner try blocks, such as a missing book_list element, leaves the
     * method and the caller stores the items added so far.
     */
    private void parseBookList(Document doc, List<ComicItem> comics) {
        String eLastPage = "0";
        Element pagination = doc.body().getElementsByClass("uk-pagination").first();
        ArrayList<Element> pagingLast = pagination != null ? pagination.getElementsByTag("li") : null;
        if (pagingLast != null) {
            try {
                // The second-to-last li holds the highest page number, with the last li being the
                // next arrow; for example "1,203" becomes "1203". If fewer than two li exist,
                // eLastPage stays "0".
                eLastPage = pagingLast.get(pagingLast.size() - 2).text().replace("»", "").replace(",", "").replace(".", "");
                System.out.println("eLastPage = " + eLastPage);
            } catch (Exception e) {
            }
        }

        // Get a element with Id is contained all comic item
        Element mainDiv = doc.body().getElementById("book_list");
        // Get all child divs
        ArrayList<Element> nodes = mainDiv.getElementsByClass("item");

        for (Element eNode : nodes) {

            ComicItem comicItem = new ComicItem();

            // Every item on the page gets the same last-page value, so the caller can page through
            // the list.
            comicItem.totalPages = eLastPage;

            try {
                Element divBox = eNode.getElementsByClass("text").first();
                String eDateTime = divBox.getElementsByClass("date").first().text();

                // Genre links are joined as "#" plus their text and stored in the author field, so
                // genres "Action" and "Drama" give "#Action#Drama".
                ArrayList<Element> eListC = divBox.getElementsByClass("genres uk-hidden-small").first().getElementsByTag("a");
                String eListComic = "";
                for (Element e : eListC) {
                    eListComic += "#" + e.text();
                }

                String eDescriptionC = eNode.getElementsByClass("summary").first().text();

                String eLinkC = "";
                String eLinkTextComic = "";
                try {
                    // The first anchor in the text box supplies both the link and the title; if
                    // none exists both stay empty but the other fields are kept.
                    Element eRootLink = divBox.select("a[href]").get(0);
                    eLinkC = eRootLink.attr("abs:href");
                    eLinkTextComic = eRootLink.text();
                    System.out.println("Content Link = " + eLinkC + "   -Text=" + eLinkTextComic);
                } catch (Exception e) {
                }

                comicItem.description = eDescriptionC;
                comicItem.updatedDate = eDateTime;
                comicItem.author = eListComic;
                comicItem.url = eLinkC;
                comicItem.title = eLinkTextComic;
            } catch (Exception e) {
                comicItem.description = "";
                comicItem.views = "";
                comicItem.updatedDate = "";
                comicItem.author = "";
                comicItem.url = "";
                comicItem.title = "";
            }

            try {
                Element divBox1 = eNode.getElementsByClass("media").first();
                // The third div inside the media element provides the text stored in views; a
                // failure here blanks only image and views.
                String eChap1 = divBox1.getElementsByTag("div").get(2).text();

                String eImageCoverC = divBox1.select("img[src]").get(0).attr("abs:src");
                System.out.println("Image thumbnail = " + eImageCoverC);
                comicItem.thumbnail = eImageCoverC;
                comicItem.views = eChap1;
            } catch (Exception e) {
                comicItem.thumbnail = "";
                comicItem.views = "";
            }
            // Chapter fields are always empty on this layout.
            comicItem.chapterName = "";
            comicItem.chapterUrl = "";

            System.out.println("----------------------");

            comics.add(comicItem);
        }
    }

    private void fetchPopularComics(Map<String, Object> requestParams) {
        // Reads the URL that loadPopularComics stored under "2url".
        String urlString = (String) requestParams.get(this.popularComicAction + "url");

        List<ComicItem> comics = new ArrayList<ComicItem>();
        try {
            // Connect to website and get Jsoup document
            Document doc = Jsoup.connect(urlString).get();
            if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
                parseGenreItemsWithLastPage(doc, comics); // Parse commic with page turn (can be turn to the next page)
            } else {
                parseBookList(doc, comics);
            }
            requestParams.put("comicPopular", comics); // Put parsed comic to variable comicPopular
        } catch (Exception e) {
            requestParams.put("comicPopular", comics); // If any error occurs we still put the possibly incomplete comic list to param
        }
    }

    /**
     * Connects to the Manganelo website and collects the top-viewed completed comics.
     */

    private void fetchHotComics(Map<String, Object> requestParams) {

        // The request URL is fixed to the first page of a completed-comics search sorted by top
        // views, so Constants.currentWebsite plays no part here.
        List<ComicItem> comics = new ArrayList<ComicItem>();
        try {
            // Connect to manganelo, if you use other website (eg. mangakatana) you should change URL
            Document doc = Jsoup.connect(Constants.manganeloUrl + "/advanced_search?s=all&g_e=_3_&sts=completed&orby=topview" +
                    "&page=1")
                    .get();

            Element body = doc.body();
            // Get all divs that have class is content-genres-item. Each div is contained a comic
            ArrayList<Element> nodes = body.getElementsByClass("content-genres-item");
            System.out.println("Size comic hot = " + nodes.size());

            for (Element eNode : nodes) {

                ComicItem comicItem = new ComicItem();

                try {
                    // Get all p tag (contained update chapter time, view count)
                    Element eP = eNode.getElementsByTag("p").first();

                    System.out.println("Time update Chap = " + eP.toString());
                    // A missing p, view, time, author or description element blanks all four of
                    // these fields together without dropping the item.
                    String eLastView = eP.getElementsByClass("genres-item-view").first().text();
                    String eLastUpdateTime = eP.getElementsByClass("genres-item-time").first().text();
                    String eTopAuthor = eP.getElementsByClass("genres-item-author").first().text();
                    String eDescriptionC = eNode.getElementsByClass("genres-item-description").first().text();

                    comicItem.description = eDescriptionC;
                    comicItem.views = eLastView;
                    comicItem.updatedDate = eLastUpdateTime;
                    comicItem.author = eTopAuthor;
                }catch (Exception e){
                    comicItem.description = "";
                    comicItem.views = "";
                    comicItem.updatedDate = "";
                    comicItem.author = "";
                }

                String eLinkC = "";
                String eLinkTextComic = "";
                try {
                    Element eRootLink = eNode.select("a[href]").get(0);
                    eLinkC = eRootLink.attr("abs:href");
                    // The title comes from the first anchor's title attribute with the "Truyện
                    // tranh " prefix removed.
                    eLinkTextComic = eRootLink.attr("title").replace("Truyện tranh ", "");
                    System.out.println("Content Link = " + eLinkC + "   -Text=" + eLinkTextComic);
                } catch (Exception e) {
                }

                // Items whose upper-cased title contains "ADULT" are skipped before the image and
                // chapter fields are read, so they never reach the list.
                if ("".contains("ADULT") || eLinkTextComic.toUpperCase().contains("ADULT")) {
                    continue;
                }

                try {
                    // The image is the raw src of the first element that has one, not resolved to
                    // an absolute URL.
                    String eImageCover = eNode.select("[src]").first().attr("src");

                    System.out.println("Image thumbnail = " + eImageCover);
                    comicItem.thumbnail = eImageCover;
                }catch (Exception e){
                    comicItem.thumbnail = "";
                }
                comicItem.url = eLinkC;
                comicItem.title = eLinkTextComic;
                try{
                    // The third anchor in the item is read as the latest chapter; with fewer than
                    // three anchors both chapter fields are blank.
                    Element eRoot1 = eNode.select("a[href]").get(2);
                    String eLinkC1 = eRoot1.attr("abs:href");
                    String eLinkTextComic1 = eRoot1.attr("title");
                    System.out.println("Content Chap = " + eLinkC1 + "   -Text=" + eLinkTextComic1);

                    comicItem.chapterName = eLinkTextComic1;
                    comicItem.chapterUrl = eLinkC1;
                }catch (Exception e){
                    comicItem.chapterName = "";
                    comicItem.chapterUrl = "";
                }

                System.out.println("----------------------");
                comics.add(comicItem);
            }
            System.out.println("johndoe request running" + comics.size());

            // The same list object is stored whether the loop finished or failed partway, so the
            // view always receives a non-null list.
            requestParams.put("comics", comics);
        } catch (Exception e) {
            requestParams.put("comics", comics);
        }
    }

    /**
     * Parses Manganelo genre items with the same field rules as fetchHotComics, but from a page
     * the caller already downloaded, and without setting lastPage.
     */
    private void parseGenreItems(Document doc, List<ComicItem> comics) {
        Element body = doc.body();
        // Get all divs that have class is content-genres-item. Each div is contained a comic
        ArrayList<Element> nodes = body.getElementsByClass("content-genres-item");
        System.out.println("Size comic hot = " + nodes.size());

        for (Element eNode : nodes) {

            ComicItem comicItem = new ComicItem();

            try {
                // Get all p tag (contained update chapter time, view count)
                Element eP = eNode.getElementsByTag("p").first();

                System.out.println("Time update Chap = " + eP.toString());
                String eLastView = eP.getElementsByClass("genres-item-view").first().text();
                String eLastUpdateTime = eP.getElementsByClass("genres-item-time").first().text();
                String eTopAuthor = eP.getElementsByClass("genres-item-author").first().text();
                String eDescriptionC = eNode.getElementsByClass("genres-item-description").first().text();

                comicItem.description = eDescriptionC;
                comicItem.views = eLastView;
                comicItem.updatedDate = eLastUpdateTime;
                comicItem.author = eTopAuthor;
            } catch (Exception e) {
                comicItem.description = "";
                comicItem.views = "";
                comicItem.updatedDate = "";
                comicItem.author = "";
            }

            String eLinkC = "";
            String eLinkTextComic = "";
            try {
                Element eRootLink = eNode.select("a[href]").get(0);
                eLinkC = eRootLink.attr("abs:href");
                eLinkTextComic = eRootLink.attr("title").replace("Truyện tranh ", "");
                System.out.println("Content Link = " + eLinkC + "   -Text=" + eLinkTextComic);
            } catch (Exception e) {
            }

            if ("".contains("ADULT") || eLinkTextComic.toUpperCase().contains("ADULT")) {
                continue;
            }

            try {
                String eImageCover = eNode.select("[src]").first().attr("src");

                System.out.println("Image thumbnail = " + eImageCover);
                comicItem.thumbnail = eImageCover;
            } catch (Exception e) {
                comicItem.thumbnail = "";
            }
            comicItem.url = eLinkC;
            comicItem.title = eLinkTextComic;
            try {
                Element eRoot1 = eNode.select("a[href]").get(2);
                String eLinkC1 = eRoot1.attr("abs:href");
                String eLinkTextComic1 = eRoot1.attr("title");
                System.out.println("Content Chap = " + eLinkC1 + "   -Text=" + eLinkTextComic1);

                comicItem.chapterName = eLinkTextComic1;
                comicItem.chapterUrl = eLinkC1;
            } catch (Exception e) {
                comicItem.chapterName = "";
                comicItem.chapterUrl = "";
            }

            System.out.println("----------------------");
            comics.add(comicItem);
        }
    }

    /**
     * Matches parseGenreItems except that every item also carries the page count read from the
     * group-page navigation.
     */
    private void parseGenreItemsWithPaging(Document doc, List<ComicItem> comics) {

        Element body = doc.body();
        // Get all divs that have class is content-genres-item. Each div is contained a comic
        ArrayList<Element> nodes = body.getElementsByClass("content-genres-item");
        System.out.println("Size comic hot = " + nodes.size());

        // Get the last page number
        String eLastPage = "0";
        // Without a group-page element, for example on a single-page result, eLastPage stays "0".
        Element pagingLast = doc.body().getElementsByClass("group-page").first();
        if (pagingLast != null)
            try {
                // The last navigation anchor's text has "LAST(" and ")" stripped, so "LAST(42)"
                // gives "42".
                eLastPage = pagingLast.getElementsByTag("a").last().text().replaceAll("LAST\\(", "").replaceAll("\\)", "");
                System.out.println("eLastPage = " + eLastPage);
            } catch (Exception e) {
            }

        for (Element eNode : nodes) {

            ComicItem comicItem = new ComicItem();
            // After get the lastpage value, we put it to the each comic's lastPage value
            comicItem.totalPages = eLastPage;

            try {
                // Get all p tag (contained update chapter time, view count)
                Element eP = eNode.getElementsByTag("p").first();

                System.out.println("Time update Chap = " + eP.toString());
                String eLastView = eP.getElementsByClass("genres-item-view").first().text();
                String eLastUpdateTime = eP.getElementsByClass("genres-item-time").first().text();
                String eTopAuthor = eP.getElementsByClass("genres-item-author").first().text();
                String eDescriptionC = eNode.getElementsByClass("genres-item-description").first().text();

                comicItem.description = eDescriptionC;
                comicItem.views = eLastView;
                comicItem.updatedDate = eLastUpdateTime;
                comicItem.author = eTopAuthor;
            } catch (Exception e) {
                comicItem.description = "";
                comicItem.views = "";
                comicItem.updatedDate = "";
                comicItem.author = "";
            }

            String eLinkC = "";
            String eLinkTextComic = "";
            try {
                Element eRootLink = eNode.select("a[href]").get(0);
                eLinkC = eRootLink.attr("abs:href");
                eLinkTextComic = eRootLink.attr("title").replace("Truyện tranh ", "");
                System.out.println("Content Link = " + eLinkC + "   -Text=" + eLinkTextComic);
            } catch (Exception e) {
            }

            if ("".contains("ADULT") || eLinkTextComic.toUpperCase().contains("ADULT")) {
                continue;
            }

            try {
                String eImageCover = eNode.select("[src]").first().attr("src");

                System.out.println("Image thumbnail = " + eImageCover);
                comicItem.thumbnail = eImageCover;
            } catch (Exception e) {
                comicItem.thumbnail = "";
            }
            comicItem.url = eLinkC;
            comicItem.title = eLinkTextComic;
            try {
                Element eRoot1 = eNode.select("a[href]").get(2);
                String eLinkC1 = eRoot1.attr("abs:href");
                String eLinkTextComic1 = eRoot1.attr("title");
                System.out.println("Content Chap = " + eLinkC1 + "   -Text=" + eLinkTextComic1);

                comicItem.chapterName = eLinkTextComic1;
                comicItem.chapterUrl = eLinkC1;
            } catch (Exception e) {
                comicItem.chapterName = "";
                comicItem.chapterUrl = "";
            }

            System.out.println("----------------------");
            comics.add(comicItem);
        }
    }

    /**
     * Produces the same items as parseGenreItemsWithPaging, including lastPage; only the order of
     * the debug output differs.
     */
    private void parseGenreItemsWithLastPage(Document doc, List<ComicItem> comics) {

        Element body = doc.body();
        // Get all divs that have class is content-genres-item. Each div is contained a comic
        ArrayList<Element> nodes = body.getElementsByClass("content-genres-item");

        // Get the last page number
        String eLastPage = "0";
        Element pagingLast = doc.body().getElementsByClass("group-page").first();
        if (pagingLast != null)
            try {
                eLastPage = pagingLast.getElementsByTag("a").last().text().replaceAll("LAST\\(", "").replaceAll("\\)", "");
                System.out.println("eLastPage = " + eLastPage);
            } catch (Exception e) {
            }

        System.out.println("Size comic hot = " + nodes.size());

        for (Element eNode : nodes) {

            ComicItem comicItem = new ComicItem();
            // After get the lastpage value, we put it to the each comic's lastPage value
            comicItem.totalPages = eLastPage;

            try {
                // Get all p tag (contained update chapter time, view count)
                Element eP = eNode.getElementsByTag("p").first();

                System.out.println("Time update Chap = " + eP.toString());
                String eLastView = eP.getElementsByClass("genres-item-view").first().text();
                String eLastUpdateTime = eP.getElementsByClass("genres-item-time").first().text();
                String eTopAuthor = eP.getElementsByClass("genres-item-author").first().text();
                String eDescriptionC = eNode.getElementsByClass("genres-item-description").first().text();

                comicItem.description = eDescriptionC;
                comicItem.views = eLastView;
                comicItem.updatedDate = eLastUpdateTime;
                comicItem.author = eTopAuthor;
            } catch (Exception e) {
                comicItem.description = "";
                comicItem.views = "";
                comicItem.updatedDate = "";
                comicItem.author = "";
            }

            String eLinkC = "";
            String eLinkTextComic = "";
            try {
                Element eRootLink = eNode.select("a[href]").get(0);
                eLinkC = eRootLink.attr("abs:href");
                eLinkTextComic = eRootLink.attr("title").replace("Truyện tranh ", "");
                System.out.println("Content Link = " + eLinkC + "   -Text=" + eLinkTextComic);
            } catch (Exception e) {
            }

            if ("".contains("ADULT") || eLinkTextComic.toUpperCase().contains("ADULT")) {
                continue;
            }

            try {
                String eImageCover = eNode.select("[src]").first().attr("src");

                System.out.println("Image thumbnail = " + eImageCover);
                comicItem.thumbnail = eImageCover;
            } catch (Exception e) {
                comicItem.thumbnail = "";
            }
            comicItem.url = eLinkC;
            comicItem.title = eLinkTextComic;
            try {
                Element eRoot1 = eNode.select("a[href]").get(2);
                String eLinkC1 = eRoot1.attr("abs:href");
                String eLinkTextComic1 = eRoot1.attr("title");
                System.out.println("Content Chap = " + eLinkC1 + "   -Text=" + eLinkTextComic1);

                comicItem.chapterName = eLinkTextComic1;
                comicItem.chapterUrl = eLinkC1;
            } catch (Exception e) {
                comicItem.chapterName = "";
                comicItem.chapterUrl = "";
            }

            System.out.println("----------------------");
            comics.add(comicItem);
        }
    }
}
