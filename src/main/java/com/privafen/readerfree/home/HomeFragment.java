/*
 * Builds the home screen: two horizontal comic rows (popular and completed), a search entry and an
 * optional promoted-app banner. bindViews finds the views and creates the presenter with this
 * fragment as its callback. initData wires the search and banner clicks, and onViewReady starts
 * the popular load. onPopularComics fills its row and then requests the completed list, whose
 * result arrives in onCompletedComics, so the rows fill in that order. Each URL is picked by
 * comparing Constants.currentWebsite with the Manganelo source, and a stored "KEY_CHECK_FIREBASE"
 * flag decides both item forwarding and view-more handlers.
 */
package com.privafen.readerfree.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.home.adapter.HorizontalHomeAdapter;
import com.privafen.readerfree.search.callback.SearchResultCallback;
import com.privafen.readerfree.home2.HomeNormalFragment;
import com.privafen.readerfree.home2.SearchFragment;
import com.privafen.readerfree.data.local.ComicPresenterImpl;
import com.privafen.readerfree.data.local.LocalStore;
import com.privafen.readerfree.model.ComicItem;

import java.util.List;

/**
 * Passed to ComicPresenterImpl as its callback. Of the SearchResultCallback methods, only the
 * popular and completed ones act.
 */
public class HomeFragment extends BaseFragment implements SearchResultCallback {

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    RecyclerView popularList;
    RecyclerView completedList;

    /**
     * Manganelo queries for the two rows. Each string feeds both the first load and the matching
     * view-more screen, so editing one changes both.
     */
    String popularUrl = Constants.manganeloUrl + "/advanced_search?s=all&g_e=_3_&orby=topview&page=1";
    String completedUrl = Constants.manganeloUrl + "/advanced_search?s=all&g_e=_3_&sts=completed&page=1";
    HorizontalHomeAdapter popularAdapter;
    HorizontalHomeAdapter completedAdapter;

    TextView viewMorePopular;
    TextView viewMoreCompleted;
    FrameLayout searchContainer;
    ScrollView scrollView;
    SearchView searchView;
    RelativeLayout adsLayout;
    ImageView thumbnail;
    TextView title;
    TextView description;
    Button downloadButton;
    /**
     * Search screen put into frameLayout. It stays the same instance for every search opening
     * until onListDataReady runs again.
     */
    SearchFragment searchHelper;
    /**
     * False until onListDataReady reads the stored flag, so a row that loads earlier is not
     * forwarded.
     */
    private boolean firebaseEnabled;
    TextView backButton;

    //mangakatana
    String mangakatanaPopularUrl = Constants.mangakatanaUrl + "/manga/?filter=1&exclude=adult_sexual-violence&include_mode=and&chapters=1&order=numc";
    /**
     * Mangakatana equivalents, used whenever Constants.currentWebsite is not the Manganelo source.
     */
    String mangakatanaCompletedUrl = Constants.mangakatanaUrl + "/manga/?filter=1&exclude=adult_sexual-violence&include_mode=and&chapters=1&order=numc&status=2";

    @Override
    public void onListDataReady() {
        super.onListDataReady();
        searchHelper = new SearchFragment();
        // Read here so that onPopularComics and onCompletedComics know whether to forward their
        // items to HomeNormalFragment.
        firebaseEnabled = Helper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE",false);
    }

    /**
     * Needs bindViews to have run, because it uses searchView, backButton and the banner views
     * found there.
     */
    @Override
    public void initData() {
        final EditText searchText = searchView.findViewById(R.id.search_src_text);
        // Gaining focus and a plain click both open search in the same way. The click path covers
        // taps on a field that already has focus, where no focus change fires.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus changes nothing; only the back button returns to the rows.
                if (b) {
                    backButton.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    Helper.getInstance().replaceFragment(getFragmentManager(),searchHelper, R.id.frameLayout);
                }
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                Helper.getInstance().replaceFragment(getFragmentManager(),searchHelper, R.id.frameLayout);
            }
        });
        // The banner stays in its layout default state unless a promoted app is set. Its click
        // handlers read promotedApp again when clicked, so they assume it is still non-null
        // then.
        if (Constants.promotedApp != null) {
            adsLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getActivity()).loadImage(Constants.promotedApp.iconUrl,thumbnail);
            title.setText(Constants.promotedApp.title);
            description.setText(Constants.promotedApp.description);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStore(getActivity(), Constants.promotedApp.packageName);
                }
            });
            adsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStore(getActivity(), Constants.promotedApp.packageName);
                }
            });
        }
        // Undoes the search layout and clears the query. searchHelper is not removed from
        // frameLayout; its container is only hidden.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.getInstance().toggleKeyboard(getActivity(),true);
                Helper.getInstance().toggleKeyboardForView(searchText,true);
                backButton.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                searchText.setText("");

            }
        });
    }

    /**
     * This screen has no normal or hot row, so these results are ignored.
     */
    @Override
    public void onNormalComics(List<ComicItem> normalItems) {

    }

    @Override
    public void onHotComics(List<ComicItem> hotItems) {

    }

    /**
     * Chains the second load: the completed row is requested only after popular results arrive. If
     * this callback never runs, the completed list is never requested.
     */
    @Override
    public void onPopularComics(List<ComicItem> popularItem) {
        if (firebaseEnabled) {
            HomeNormalFragment.addCallMeByMyNameItems(popularItem);
        }
        // A new adapter is built on each call, so a repeat load from refresh replaces the row
        // wholesale.
        popularAdapter = new HorizontalHomeAdapter(popularItem, getActivity());
        popularList.setAdapter(popularAdapter);
        if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            // The second argument is "" for Manganelo and "1" for Mangakatana; "1" shows a
            // loading dialog.
            presenter.loadCompletedComics(completedUrl, "");
        }
        else{
            presenter.loadCompletedComics(mangakatanaCompletedUrl, "1");

        }
    }

    /**
     * Receives the completed row's items, which is the result of the loadCompletedComics call in
     * onPopularComics.
     */
    @Override
    public void onCompletedComics(List<ComicItem> completedItems) {
        if (firebaseEnabled) {
            HomeNormalFragment.addBullSightItems(completedItems);
        }
        completedAdapter = new HorizontalHomeAdapter(completedItems, getActivity());
        completedList.setAdapter(completedAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Created in bindViews. onViewReady and onPopularComics both call it, so they need bindViews
     * to have run first.
     */
    LocalStore presenter;

    /**
     * Must run after onListDataReady, because searchHelper has to exist for the assignment below.
     * It must also run before initData and onViewReady, which use what it sets.
     */
    @Override
    public void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);

        adsLayout = view.findViewById(R.id.ads_app);
        thumbnail = view.findViewById(R.id.imgThumb);
        title = view.findViewById(R.id.tvTitle);
        description = view.findViewById(R.id.tvDesc);
        downloadButton = view.findViewById(R.id.btnDownloadNow);
        searchView = view.findViewById(R.id.search_view);
        searchContainer = view.findViewById(R.id.frameLayout);
        searchHelper.searchView = searchView;
        // Read again here instead of using firebaseEnabled. Only this local value gates the
        // view-more handlers below.
        boolean firebaseChecked = Helper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE",false);
        presenter = new ComicPresenterImpl(getContext(), this);
        popularList = view.findViewById(R.id.rvPopular);
        completedList = view.findViewById(R.id.rvCompleted);
        // Provide the divider to the recyclerview
        int[] attrs = new int[] { android.R.attr.listDivider };
        TypedArray a = getContext().obtainStyledAttributes(attrs);
        Drawable divider = a.getDrawable(0);
        int h = getResources().getDimensionPixelSize(R.dimen.divider_margin);
        // The inset adds h pixels on each side, so the horizontal gap is the divider's own width
        // plus 2h. For example, h of 8 px and a 1 px divider give a 17 px gap.
        InsetDrawable insetDivider = new InsetDrawable(divider, h, h, h, h);
        // Fully transparent, so the rows get spacing only, with no visible line.
        insetDivider.setAlpha(0);
        a.recycle();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(insetDivider);
        popularList.addItemDecoration(itemDecoration);
        completedList.addItemDecoration(itemDecoration);

        viewMoreCompleted = view.findViewById(R.id.viewMoreCompleted);
        viewMorePopular = view.findViewById(R.id.viewMorePopular);
        // When the flag is set, the view-more labels get no click handler and do nothing when
        // tapped.
        if(!firebaseChecked) {
            viewMorePopular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a full list for the current source with the row's title. It is swapped
                    // into the activity's fragmentContainer, not this fragment's frameLayout.
                    HomeNormalFragment mangaNormal;
                    if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)){
                        mangaNormal = new HomeNormalFragment(popularUrl);}
                    else {
                        mangaNormal = new HomeNormalFragment(mangakatanaPopularUrl);
                    }
                    mangaNormal.showTitle = true;
                    mangaNormal.title = getResources().getString(R.string.title_popular);
                    Helper.getInstance().replaceFragmentWithAnimation(getActivity().getSupportFragmentManager(), mangaNormal, R.id.fragmentContainer);

                }
            });

            viewMoreCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeNormalFragment mangaNormal;
                    if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)){
                        mangaNormal = new HomeNormalFragment(completedUrl);}
                    else {
                        mangaNormal = new HomeNormalFragment(mangakatanaCompletedUrl);
                    }
                    mangaNormal.showTitle = true;
                    mangaNormal.title = getResources().getString(R.string.title_completed);
                    Helper.getInstance().replaceFragmentWithAnimation(getActivity().getSupportFragmentManager(), mangaNormal, R.id.fragmentContainer);

                }
            });
        }
        searchContainer = view.findViewById(R.id.frameLayout);
        scrollView = view.findViewById(R.id.scrollView);
    }

    /**
     * Reruns onViewReady, so both rows load again in popular-then-completed order for whichever
     * source is current now.
     */
    public void refresh() {
        onViewReady();
    }

    /**
     * Tries the store app's market link first. If no activity can handle it,
     * ActivityNotFoundException sends the same package id to the Play Store web page instead.
     */
    private void openStore(Activity activity, String packageId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Only the popular load is requested here; its callback requests the completed one. Both
     * sources pass "1" here, while the completed load passes "" for Manganelo.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        if(Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            presenter.loadPopularComics(popularUrl, "1");
        }else {
            presenter.loadPopularComics(mangakatanaPopularUrl, "1");
        }

    }

    @Override
    public void showResults(List<ComicItem> comics) {

    }
}
