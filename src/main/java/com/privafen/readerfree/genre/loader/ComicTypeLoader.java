package com.privafen.readerfree.genre.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.privafen.readerfree.R;
import com.privafen.readerfree.genre.model.ComicType;
import com.privafen.readerfree.genre.callback.ComicTypeCallback;
import com.privafen.readerfree.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// Class này dùng để load thể loại truyện
public class ComicTypeLoader implements Loader {

    // data chứa dữ liệu sẽ trả về
    public Map<String,Object> data;
    public ProgressDialog progressDialog;
    // Dữ liệu ở map sẽ được lưu theo một key là actionTypeKey,
    // key này chứa một giá trị là actionTypeValue
    // tức là actionTypeValue = 1
    private String actionTypeKey = "ACTION_TYPE";

    /**
     * Compared with == after an (int) unboxing cast, so the check is by value, not by Integer
     * identity.
     */
    private Integer actionTypeValue = 1;
    private Context context;
    private ComicTypeCallback callback;

    /**
     * Khi tạo đối tượng ComicTypeLoader, phải truyền vào
     * context và callback
     */
    public ComicTypeLoader(Context context, ComicTypeCallback callback){
        this.context = context;
        this.callback = callback;
    }
    /**
     * Khi gọi phương thức load(), AsyncTask sẽ lấy thể loại truyện
     * trong phương thức doInBackground. Trong phương thức onPostExecute,
     * nếu giá trị của actionTypeKey trong data bằng actionTypeValue
     * thì ta gọi phương thức notifyLoaded() để tắt hộp thoại đang show
     * và callback danh sách comicType đã lấy được về cho phương thức
     * onComicTypesLoaded() --> hiện thể loại lên giao diện
     */
    private class LoadTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on a pool thread; data must already hold actionTypeKey, which load() puts in
            // before starting the task.
            if((int)data.get(actionTypeKey)== actionTypeValue){
                fetchComicTypes();

            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is shown before the fetch
            // begins.
            if((int) data.get(actionTypeKey) == actionTypeValue){
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the fetch, so the callback can touch views directly.
            if((int) data.get(actionTypeKey) == actionTypeValue){
                notifyLoaded();
            }
        }

        private void showProgress(String message){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * progressDialog is set in onPreExecute under the same key check, so it exists whenever this
     * is reached.
     */
    private void notifyLoaded(){
        progressDialog.dismiss();
        callback.onComicTypesLoaded((List<ComicType>) data.get("comicType"));
    }

    /**
     * Picks the genre page and parser from Constants.currentWebsite. Any failure, a missing panel
     * included, stores an empty list, so the callback always receives a list and never null.
     */
    private void fetchComicTypes(){
        Document doc;
        String url = Constants.mangakatanaUrl + "/genres";
        if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)){
            url = Constants.manganeloUrl;
        }
        try {
            doc = Jsoup.connect(url).get();
            List<ComicType> comicTypes = new ArrayList<>();
            if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)){
                parseCategoryPanel(doc, comicTypes);
            }else {
                parseGenreSide(doc, comicTypes);
            }
            data.put("comicType", comicTypes);
        } catch (Exception e) {
            data.put("comicType",new ArrayList<ComicType>());
        }
    }

    @Override
    public void load() {
        // A fresh map on each call; a task still running from an earlier call keeps reading the
        // field, so it sees the new map.
        data = new HashMap<>();
        data.put(actionTypeKey,actionTypeValue);
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void parseCategoryPanel(Document doc, List<ComicType> comicTypes) {
        // first() returns null when no panel-category element exists; the resulting exception is
        // caught in fetchComicTypes.
        Elements e = doc.body().getElementsByClass("panel-category").first().select("a[href]");
        for(Element element : e){
            try
            {
                // "abs:href" resolves relative links against the page URL.
                String comicTypeUrl = element.attr("abs:href");
                String comicTypeName = element.text();
                // Links with no text fall back to their title attribute.
                if (comicTypeName.length() ==0) {
                    comicTypeName = element.attr("title");
                }


                System.out.println("Href type = " + comicTypeUrl + "- Name type = " + comicTypeName);
                ComicType comicType = new ComicType();
                comicType.name = comicTypeName;
                comicType.url = comicTypeUrl;

                // A failing link is skipped by the catch below without stopping the rest.
                comicTypes.add(comicType);
            }catch (Exception ignored){}
        }
    }
    private void parseGenreSide(Document doc, List<ComicType> comicTypes) {
        // getElementById returns null without a genre_side element; the exception ends up as an
        // empty list.
        Elements e = doc.body().getElementById("genre_side").select("a[href]");
        for(Element element : e){
            try
            {
                //tìm url
                String comicTypeUrl = element.attr("abs:href");
                //tìm tiêu đề
                String comicTypeName = element.text();
                if (comicTypeName.length() ==0) {
                    comicTypeName = element.attr("title");
                }
                System.out.println("Href type = " + comicTypeUrl + "- Name type = " + comicTypeName);
                ComicType comicType = new ComicType();
                //set tiêu đề cho comicType
                comicType.name = comicTypeName;
                //set url cho comicType
               if(!comicTypeUrl.contains("https")){
                   comicType.url = comicTypeUrl.replace("http","https");
               }else {
                   comicType.url = comicTypeUrl;
               }

                //add comicType
                comicTypes.add(comicType);
            }catch (Exception ignored){}
        }
    }
}
