/*
 * Shows one paged list of comics loaded from sourceUrl, lets the user move between pages with five
 * numbered buttons, and opens a detail screen when a row is tapped. The base class drives setup:
 * onPrepare creates the presenter and reads the stored flag, bindViews looks up the views,
 * initData wires the listeners, and onViewReady asks for the first page. Each page result returns
 * through onNormalComics, which fills the adapter, takes the page count from the first item and
 * trims the buttons. A button tap goes to selectPage, which builds the page URL from sourceUrl,
 * may relabel the buttons, and asks the presenter again, so the screen loops between selectPage
 * and onNormalComics.
 */
package com.privafen.readerfree.home2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.model.ComicItem;
import com.privafen.readerfree.home.adapters.HomeComicAdapter;
import com.privafen.readerfree.data.local.ComicPresenterImpl;
import com.privafen.readerfree.data.local.LocalStore;
import com.privafen.readerfree.search.callback.SearchResultCallback;

import java.util.List;

/**
 * Acts as its own presenter callback and as the click listener for the page buttons and the back
 * button, so both flows end in methods of this class.
 */
public class HomeNormalFragment extends BaseFragment implements SearchResultCallback, View.OnClickListener {

    /**
     * Views of the promotion block, bound in bindViews and filled in initData only when a promoted
     * app is set.
     */
    RelativeLayout adsLayout;
    ImageView  thumbImage;
    TextView adTitle, adDesc;
    Button downloadButton;

    /**
     * Created in onPrepare; every page load in this class goes through its loadNormalComics.
     */
    LocalStore presenter;
    ListView listView;
    HomeComicAdapter adapter;

    /**
     * btn1 to btn5 hold page labels as text, and selectPage reads that text back to decide what to
     * load, so the labels act as page state.
     */
    Button button1, button2, button3, button4, button5;
    /**
     * Copied from stored preferences in onPrepare and read by bindViews and onNormalComics.
     */
    boolean firebaseEnabled;

    /**
     * First visible row saved when a row is tapped; -1 means nothing has been saved, so onResume
     * skips restoring.
     */
    private int savedPosition = -1;
    /**
     * Pixel top of the first visible child when the position was saved, passed back to
     * setSelectionFromTop so the list returns to the same scroll offset.
     */
    private int savedOffset = 0;

    private LinearLayout templeLayout;

    /**
     * Address of the first page; selectPage derives every other page address from it and never
     * changes it.
     */
    String sourceUrl;

    private ImageView backButton;
    /**
     * Read once in bindViews, so the caller must set showTitle and title before the view is bound
     * for the header to appear.
     */
    public boolean showTitle;
    private RelativeLayout headerLayout;
    private TextView titleView;
    public String title;
    /**
     * Total page count kept as text, taken from totalPages of the first loaded item, or "0" when
     * the result is empty.
     */
    private String pageCount;

    /**
     * The URL is only stored here; loading starts later in onViewReady.
     */
    public HomeNormalFragment(String url) {
        this.sourceUrl = url;
    }

    // Replaces the list content with fixed sample items.
    public static void addCallMeByMyNameItems(List<ComicItem> featuredItems) {
        // Clearing first leaves the caller's list holding exactly the six sample items. Because
        // onNormalComics passes its own result list, the adapter then receives these items instead
        // of the loaded ones.
        featuredItems.clear();
        // Each entry is a new ComicItem with the same field values. totalPages is not assigned, so
        // the page count onNormalComics reads from item 0 is whatever ComicItem holds by default.
        ComicItem co = new ComicItem();
        co.chapterName = "Call Me By My Name Chapter 1";
        co.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co.title = "Call Me By My Name";
        co.url = "https://manganelo.com/manga/it924690";
        co.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co.views = "574";
        co.updatedDate = "Nov 10,20";
        co.author = "Honey Ginseng";
        featuredItems.add(co);

        ComicItem co1 = new ComicItem();
        co1.chapterName = "Call Me By My Name Chapter 1";
        co1.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co1.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co1.title = "Call Me By My Name";
        co1.url = "https://manganelo.com/manga/it924690";
        co1.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co1.views = "574";
        co1.updatedDate = "Nov 10,20";
        co1.author = "Honey Ginseng";
        featuredItems.add(co1);


        ComicItem co3 = new ComicItem();
        co3.chapterName = "Call Me By My Name Chapter 1";
        co3.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co3.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co3.title = "Call Me By My Name";
        co3.url = "https://manganelo.com/manga/it924690";
        co3.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co3.views = "574";
        co3.updatedDate = "Nov 10,20";
        co3.author = "Honey Ginseng";
        featuredItems.add(co3);


        ComicItem co4 = new ComicItem();
        co4.chapterName = "Call Me By My Name Chapter 1";
        co4.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co4.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co4.title = "Call Me By My Name";
        co4.url = "https://manganelo.com/manga/it924690";
        co4.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co4.views = "574";
        co4.updatedDate = "Nov 10,20";
        co4.author = "Honey Ginseng";
        featuredItems.add(co4);


        ComicItem co5 = new ComicItem();
        co5.chapterName = "Call Me By My Name Chapter 1";
        co5.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co5.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co5.title = "Call Me By My Name";
        co5.url = "https://manganelo.com/manga/it924690";
        co5.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co5.views = "574";
        co5.updatedDate = "Nov 10,20";
        co5.author = "Honey Ginseng";
        featuredItems.add(co5);


        ComicItem co6 = new ComicItem();
        co6.chapterName = "Call Me By My Name Chapter 1";
        co6.chapterUrl = "https://manganelo.com/chapter/it924690/chapter_1";
        co6.description = "When I entered the same university as my crush, to be with him, I met a sunbae who has the same name as that of my dog?!";
        co6.title = "Call Me By My Name";
        co6.url = "https://manganelo.com/manga/it924690";
        co6.thumbnail = "https://avt.mkklcdnv6.com/36/b/22-1604979224.jpg";
        co6.views = "574";
        co6.updatedDate = "Nov 10,20";
        co6.author = "Honey Ginseng";
        featuredItems.add(co6);


    }


    // Replaces the list content with fixed sample items.
    public static void addBullSightItems(List<ComicItem> featuredItems) {
        // Same pattern as above but leaves seven identical sample items in the list.
        featuredItems.clear();
        ComicItem co = new ComicItem();
        co.chapterName = "Bull Sight chapter 0";
        co.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co.description = "Updating";
        co.title = "Bull Sight";
        co.url = "https://manganelo.com/manga/bull_sight";
        co.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co.views = "31,820";
        co.updatedDate = "Jan 20,16";
        co.author = "Kokuru Akira";
        featuredItems.add(co);

        ComicItem co1 = new ComicItem();
        co1.chapterName = "Bull Sight chapter 0";
        co1.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co1.description = "Updating";
        co1.title = "Bull Sight";
        co1.url = "https://manganelo.com/manga/bull_sight";
        co1.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co1.views = "31,820";
        co1.updatedDate = "Jan 20,16";
        co1.author = "Kokuru Akira";
        featuredItems.add(co1);


        ComicItem co3 = new ComicItem();
        co3.chapterName = "Bull Sight chapter 0";
        co3.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co3.description = "Updating";
        co3.title = "Bull Sight";
        co3.url = "https://manganelo.com/manga/bull_sight";
        co3.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co3.views = "31,820";
        co3.updatedDate = "Jan 20,16";
        co3.author = "Kokuru Akira";
        featuredItems.add(co3);


        ComicItem co4 = new ComicItem();
        co4.chapterName = "Bull Sight chapter 0";
        co4.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co4.description = "Updating";
        co4.title = "Bull Sight";
        co4.url = "https://manganelo.com/manga/bull_sight";
        co4.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co4.views = "31,820";
        co4.updatedDate = "Jan 20,16";
        co4.author = "Kokuru Akira";
        featuredItems.add(co4);


        ComicItem co5 = new ComicItem();
        co5.chapterName = "Bull Sight chapter 0";
        co5.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co5.description = "Updating";
        co5.title = "Bull Sight";
        co5.url = "https://manganelo.com/manga/bull_sight";
        co5.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co5.views = "31,820";
        co5.updatedDate = "Jan 20,16";
        co5.author = "Kokuru Akira";
        featuredItems.add(co5);


        ComicItem co6 = new ComicItem();
        co6.chapterName = "Bull Sight chapter 0";
        co6.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co6.description = "Updating";
        co6.title = "Bull Sight";
        co6.url = "https://manganelo.com/manga/bull_sight";
        co6.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co6.views = "31,820";
        co6.updatedDate = "Jan 20,16";
        co6.author = "Kokuru Akira";
        featuredItems.add(co6);

        ComicItem co7 = new ComicItem();
        co7.chapterName = "Bull Sight chapter 0";
        co7.chapterUrl = "https://manganelo.com/chapter/bull_sight/chapter_0";
        co7.description = "Updating";
        co7.title = "Bull Sight";
        co7.url = "https://manganelo.com/manga/bull_sight";
        co7.thumbnail = "https://avt.mkklcdnv6.com/28/r/8-1583479268.jpg";
        co7.views = "31,820";
        co7.updatedDate = "Jan 20,16";
        co7.author = "Kokuru Akira";
        featuredItems.add(co7);

    }

    @Override
    public void initData() {
        // All five page buttons share onClick, which tells them apart by view id.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        // onClick has no case for the llTemple id, so a tap there falls through the switch without
        // action.
        templeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The scroll position is saved before leaving, because the replacement
                    // fragment sends this one through onResume again on return.
                    savedPosition = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    // getChildAt(0) is null when no rows are laid out, and the offset then falls
                    // back to 0.
                    savedOffset = v != null ? v.getTop() : 0;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                // The tap position indexes adapter.comics directly; the shown code adds no header
                // rows that would shift it.
                ComicItem comicItem = adapter.comics.get(position);
                Helper.getInstance().replaceFragmentWithAnimation(getActivity().getSupportFragmentManager(), new ComicDetailFragment(comicItem.url, comicItem.title, comicItem.description), R.id.fragmentContainer);
            }
        });
        // The promotion block is set up only when a promoted app is set. Otherwise adsLayout
        // keeps its layout visibility and gets no click handlers.
        if (Constants.promotedApp != null) {
            adsLayout.setVisibility(View.VISIBLE);
            // The icon loads through the shared ImageLoader; title and description come straight
            // from the same promoted app entry.
            ImageLoader.getInstance(getActivity()).loadImage(Constants.promotedApp.iconUrl, thumbImage);
            adTitle.setText(Constants.promotedApp.title);
            adDesc.setText(Constants.promotedApp.description);
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The store app link is tried first; when no activity can handle that
                        // scheme, startActivity throws ActivityNotFoundException and the web store
                        // page for the same package name opens instead.
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?" + "id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } catch (ActivityNotFoundException anfe) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?" + "id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
            // A tap anywhere on the block does exactly what the download button does.
            adsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?" + "id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } catch (ActivityNotFoundException anfe) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?" + "id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                }
            });
        }
    }

    public void updateButtonVisibility() {
        // Hides the buttons that stand for pages beyond the real count, working inward from btn1.
        // With 0 pages every button is hidden. With 1, only btn5 (page 1) stays. With 2, only btn4
        // and btn5 (pages 2 and 1) stay.
        // With 3, the end label and "4" go. With 4, only the end label goes. Any other count hides
        // btn1 and btn2 only when btn3 already shows the last page.
        int pageCount = Integer.parseInt(this.pageCount);
        // Visibility only moves toward GONE here; nothing in this class sets these buttons visible
        // again after a later result.
        if (pageCount == 0) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);

        } else if (pageCount == 1) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        } else if (pageCount == 2) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
        } else if (pageCount == 3) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        } else if (pageCount == 4) {
            button1.setVisibility(View.GONE);
        } else if (button3.getText().toString().equals(this.pageCount)) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each page button hands its own current label to selectPage, so what loads depends on the
        // text shown, not on which button was tapped.
        switch (v.getId()) {
            case R.id.btn1:
                selectPage(R.id.btn1, button1.getText().toString());
                break;
            case R.id.btn2:
                selectPage(R.id.btn2, button2.getText().toString());
                break;
            case R.id.btn3:
                selectPage(R.id.btn3, button3.getText().toString());
                break;
            case R.id.btn4:
                selectPage(R.id.btn4, button4.getText().toString());
                break;
            case R.id.btn5:
                selectPage(R.id.btn5, button5.getText().toString());
                break;
            case R.id.btnBack:
                // Returns to whatever fragment sits below this one on the back stack.
                getFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // setSelectionFromTop places the saved row at the saved pixel offset from the top;
        // savedPosition is never reset to -1, so later resumes restore the same spot.
        if (savedPosition != -1)
            listView.setSelectionFromTop(savedPosition, savedOffset);
    }

    @Override
    public void bindViews(View view) {
        // Every view used by the click, load and paging code is bound here, so bindViews must run
        // before initData and before any result arrives.
        listView = view.findViewById(R.id.lvNomals);
        button1 = view.findViewById(R.id.btn1);
        button2 = view.findViewById(R.id.btn2);
        button3 = view.findViewById(R.id.btn3);
        button4 = view.findViewById(R.id.btn4);
        button5 = view.findViewById(R.id.btn5);
        templeLayout = view.findViewById(R.id.llTemple);
        headerLayout = view.findViewById(R.id.rlHeader);
        backButton = view.findViewById(R.id.btnBack);
        titleView = view.findViewById(R.id.tvTitleTypeComic);

        // Without showTitle the header keeps the visibility set in its layout.
        if (showTitle) {
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // firebaseEnabled is read in onPrepare. It must be set before bindViews and onNormalComics
        // use it, or the layout stays visible and the sample items are not applied.
        if (firebaseEnabled) {
            templeLayout.setVisibility(View.GONE);
        }

        // Promotion views are bound whether or not a promoted app exists; initData decides whether
        // to show them.
        adsLayout = view.findViewById(R.id.ads_app);
        thumbImage = view.findViewById(R.id.imgThumb);
        adTitle = view.findViewById(R.id.tvTitle);
        adDesc = view.findViewById(R.id.tvDesc);
        downloadButton = view.findViewById(R.id.btnDownloadNow);
    }

    @Override
    public int getLayoutId() {
        // The list and button ids looked up in bindViews must exist in this layout.
        return R.layout.home_nomal_fragment;
    }



    @Override
    public void onPrepare() {
        // The presenter must exist before onViewReady asks it for the first page.
        super.onPrepare();
        // The presenter is given this fragment as its SearchResultCallback, so its results come
        // back through onNormalComics and the other callback methods below.
        presenter = new ComicPresenterImpl(getContext(), this);
        // Defaults to false when nothing is stored under that key.
        firebaseEnabled = Helper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);


    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The first page uses sourceUrl unchanged; every load in this class passes "1" as the
        // second argument, and the page number is carried in the URL itself.
        presenter.loadNormalComics(sourceUrl, "1");
    }

    /**
     * Left empty: the only presenter request made here is loadNormalComics.
     */
    @Override
    public void showResults(List<ComicItem> results) {

    }

    @Override
    public void onPopularComics(List<ComicItem> popularItems) {

    }

    @Override
    public void onNormalComics(List<ComicItem> normalItems) {
        // With the remote flag set, the loaded list is replaced by fixed sample items.
        if (firebaseEnabled) {
            addCallMeByMyNameItems(normalItems);
        }

        Helper.getInstance().toggleKeyboard(getActivity(), true);
        Helper.getInstance().toggleKeyboardForView(listView, true);
        // The first result builds the adapter and attaches it; later results reuse it and swap its
        // contents, so the list view keeps one adapter across page changes.
        if (adapter == null) {
            adapter = new HomeComicAdapter(normalItems, getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.comics.clear();
            adapter.comics.addAll(normalItems);
            adapter.notifyDataSetChanged();
        }
        // The page count comes only from item 0, so all items are expected to carry the same
        // total. With an empty result it becomes "0", and updateButtonVisibility then hides every
        // page button.
        if (adapter.getCount() > 0) {
            pageCount = ((ComicItem) adapter.getItem(0)).totalPages;
        } else {
            pageCount = "0";
        }

        updateButtonVisibility();

        // The alert shows after the buttons are trimmed, so an empty page leaves both an empty
        // list and no paging controls.
        if (normalItems.size() == 0) {
            Helper.getInstance().showAlert(getContext(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

    @Override
    public void onHotComics(List<ComicItem> hotItems) {

    }

    @Override
    public void onCompletedComics(List<ComicItem> completedItems) {

    }

    /**
     * Labels decide the action: the end label jumps to the last page, the start label resets to
     * page 1, and a number either loads that page or recentres the buttons on it. The new page
     * arrives later through onNormalComics; this method only starts the load.
     */
    public void selectPage(int id, String page) {
        String url = "";
        // pageCount must already hold a numeric string set by onNormalComics. Integer.parseInt
        // throws NumberFormatException for null or non-digit text, and so does every later parse
        // of a button label.
        int pageInt = Integer.parseInt(pageCount);
        // Example with pageCount "20": the buttons become 20, 19, 18, 17 and the start label, and
        // page 20 is requested. The clicked button is highlighted even though its label has just
        // changed.
        if (page.equals(getResources().getString(R.string.page_end))) {
            button1.setText(pageCount);
            button2.setText((pageInt - 1) + "");
            button3.setText((pageInt - 2) + "");
            button4.setText((pageInt - 3) + "");
            button5.setText(getResources().getString(R.string.page_start));

            // The page URL takes one of three shapes: a "/page/N" suffix for the first address
            // pattern, a "/N" suffix for the second, or an "&page=N" parameter for any other
            // source.
            if (sourceUrl.contains("mangakatana.com/genre")) {
                url = sourceUrl + "/page/" + pageCount;
            } else if (sourceUrl.contains("manganelo.com")) {
                if (sourceUrl.contains("manganelo.com/genre-all?")) {

                    // Example: "base/genre-all?type=x" with page 20 gives
                    // "base/genre-all/20?type=x". If the address holds more than one '?', the
                    // split yields more than two parts, url stays empty, and that empty string is
                    // what gets loaded.
                    String[] split = sourceUrl.split("\\?");
                    if (split != null && split.length == 2) {
                        url = split[0] + "/" + pageCount + "?" + split[1];
                    }
                } else {
                    url = sourceUrl + "/" + pageCount;
                }
            } else {
                url = sourceUrl + "&page=" + pageCount;
            }
            presenter.loadNormalComics(url, "1");
            highlightButton(id);
        } else if (page.equals(getResources().getString(R.string.page_start))) {
            // Restores the default labels, with the end label on btn1 and 4 down to 1 after it,
            // and reloads the unchanged first-page address.
            button1.setText(getResources().getString(R.string.page_end));
            button2.setText("4");
            button3.setText("3");
            button4.setText("2");
            button5.setText("1");

            presenter.loadNormalComics(sourceUrl, "1");
            highlightButton(id);
        } else {
            // Pages near either end load in place without relabeling. Example with pageCount 20:
            // page 19 passes because 19 >= 18, page 2 passes because 2 <= 3, and page 5 falls to
            // the recentring branch below.
            if (Integer.parseInt(page) >= pageInt - 2 || Integer.parseInt(page) <= 3) {
                if (sourceUrl.contains("mangakatana.com/genre")) {
                    url = sourceUrl + "/page/" + Integer.parseInt(page);
                } else if (sourceUrl.contains("manganelo.com")) {
                    if (sourceUrl.contains("manganelo.com/genre-all?")) {
                        String[] split = sourceUrl.split("\\?");
                        if (split != null && split.length == 2) {
                            url = split[0] + "/" + Integer.parseInt(page) + "?" + split[1];
                        }
                    } else {
                        url = sourceUrl + "/" + Integer.parseInt(page);
                    }

                } else {
                    url = sourceUrl + "&page=" + Integer.parseInt(page);
                }
                presenter.loadNormalComics(url, "1");

                highlightButton(id);
            } else {
                // The chosen page moves to btn3 with its neighbours on each side, so page 5 gives
                // labels start, 4, 5, 6, end from btn5 to btn1.
                int pageNumber = Integer.parseInt(page);
                button5.setText(getResources().getString(R.string.page_start));
                button4.setText((pageNumber - 1) + "");
                button3.setText(page);
                button2.setText((pageNumber + 1) + "");
                button1.setText(getResources().getString(R.string.page_end));

                if (sourceUrl.contains("mangakatana.com/genre")) {
                    url = sourceUrl + "/page/" + pageNumber;
                } else if (sourceUrl.contains("manganelo.com")) {
                    if (sourceUrl.contains("manganelo.com/genre-all?")) {
                        String[] split = sourceUrl.split("\\?");
                        if (split != null && split.length == 2) {
                            url = split[0] + "/" + pageNumber + "?" + split[1];
                        }
                    } else {
                        url = sourceUrl + "/" + pageNumber;
                    }
                } else {
                    url = sourceUrl + "&page=" + pageNumber;
                }
                presenter.loadNormalComics(url, "1");

                // The highlight is set by hand on btn3 instead of through highlightButton, because
                // after recentring the chosen page sits on btn3 whichever button was tapped.
                button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unselect_button));
                button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unselect_button));
                button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button));
                button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unselect_button));
                button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unselect_button));
            }
        }
        // Every branch ends by selecting the first row after any headers, so each new page starts
        // at the top. savedPosition is left as it was.
        listView.setSelectionAfterHeaderView();
    }

    /**
     * Gives the selected button the bg_button background and the other four bg_unselect_button; an
     * id other than btn1 to btn5 changes nothing.
     */
    public void highlightButton(int id) {
        switch (id) {
            case R.id.btn1:
                button1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                button2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn2:
                button1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                button3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn3:
                button1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                button4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn4:
                button1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                button5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn5:
                button5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                button1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                button4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;


        }
    }


}
