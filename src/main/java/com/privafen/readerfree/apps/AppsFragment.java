/*
 * Shows a list of apps fetched through RemoteConfigLoader, and opens a store page for the tapped
 * app. It also has two buttons: one opens a page and one rates this app. bindViews finds the
 * views, starts the fetch and attaches the row click listener. The fetched items go into one local
 * list that both the load callback and the click listener read. initData then registers this
 * fragment as click listener for both buttons.
 */
package com.privafen.readerfree.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.privafen.readerfree.I_firebase.ItemsCallback;
import com.privafen.readerfree.R;
import com.privafen.readerfree.apps.model.AppInfo;
import com.privafen.readerfree.apps.adapter.AppAdapter;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends BaseFragment implements View.OnClickListener{
    ListView appList;
    AppAdapter appAdapter;
    ImageView fanpageButton,rateButton;
    ProgressBar progressBar;
    @Override
    public int getLayoutId() {
        return R.layout.apps_fragment;
    }

    @Override
    public void bindViews(View view) {
        appList = view.findViewById(R.id.lvApps);
        fanpageButton = view.findViewById(R.id.tvFanpage);
        rateButton = view.findViewById(R.id.tvRate);
        progressBar = view.findViewById(R.id.progress);
        // Shared by the load callback and the click listener, and the adapter is built over this
        // same list, so row i maps to apps.get(i).
        final List<AppInfo> apps = new ArrayList<>();
        // The progress bar is handed to the loader as well, and is hidden in the callback once
        // items arrive.
        RemoteConfigLoader.fetchApps(getActivity(),progressBar, new ItemsCallback() {
            @Override
            public void onItemsLoaded(ArrayList<AppInfo> items) {
                apps.addAll(items);
                progressBar.setVisibility(View.GONE);
                // The adapter is only created once items exist, so the list shows no rows and
                // takes no taps before the fetch returns.
                appAdapter = new AppAdapter(getActivity(), apps);
                appList.setAdapter(appAdapter);
            }
        });
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Tries the market: scheme first. If no activity handles it,
                    // ActivityNotFoundException falls back to the https store page for the same
                    // package name, e.g. id=com.x in both URIs.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+apps.get(i).packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (android.content.ActivityNotFoundException anfe) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+apps.get(i).packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });

    }

    @Override
    public void onPrepare() {
        super.onPrepare();



    }

    @Override
    public void initData() {
        // Relies on bindViews having already assigned both buttons; onClick tells them apart by
        // view id.
        fanpageButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    public void openFanpage() {
        String facebookUrl = "https://facebook.com/"+ Constants.appName;

            try {
                // Tries the page app by its numeric id first. Any Exception, not only a missing
                // handler, falls back to the web URL built from Constants.appName.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Constants.facebookPageId)));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
            }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvFanpage:
                openFanpage();
                break;
            case R.id.tvRate:
                rateApp(getActivity());
                break;
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();


    }
    /**
     * Uses the same market-then-web fallback as a row tap, but for this app's own
     * Constants.packageName; onClick passes in the hosting activity.
     */
    public void rateApp(Activity activity) {
        String pkgName = Constants.packageName;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + pkgName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + pkgName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
