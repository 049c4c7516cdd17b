/*
 * Lists the genres of the current source and opens one genre's comics on tap. onViewReady starts
 * ComicTypeLoader, whose callback keeps the list in comicTypes and gives that same list to the
 * adapter, so the click listener's positions index it directly.
 */
package com.privafen.readerfree.genres;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.genre.adapter.ComicTypeAdapter;
import com.privafen.readerfree.genre.callback.ComicTypeCallback;
import com.privafen.readerfree.genre.loader.ComicTypeLoader;
import com.privafen.readerfree.genre.model.ComicType;
import com.privafen.readerfree.home2.HomeNormalFragment;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Helper;

import java.util.List;

/**
 * Genres of the current source; a genre opens its comic list.
 */
public class GenresFragment extends BaseFragment implements ComicTypeCallback {
    ListView typeList;
    List<ComicType> comicTypes;

    @Override
    public int getLayoutId() {
        return R.layout.genres_fragment;
    }

    @Override
    public void bindViews(View view) {
        typeList = view.findViewById(R.id.lvTypes);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // comicTypes is set only in onComicTypesLoaded, before the adapter exists, so
                // there are no rows to click until it holds the list.
                ComicType type = comicTypes.get(position);
                HomeNormalFragment list = new HomeNormalFragment(type.url);
                list.showTitle = true;
                list.title = type.name;
                // Pushed onto the back stack, so back returns here, and BaseFragment then hands
                // back the kept view with its adapter.
                Helper.getInstance().replaceFragmentWithAnimation(getActivity().getSupportFragmentManager(), list, R.id.fragmentContainer);
            }
        });
    }

    @Override
    public void onViewReady() {
        // Runs only when the view is first inflated, so returning from a genre does not load the
        // genres again.
        newInstance();
    }

    /**
     * Loads the genres of the current source again, as after a source switch.
     */
    public void newInstance() {
        new ComicTypeLoader(getActivity(), this).load();
    }

    @Override
    public void onComicTypesLoaded(List<ComicType> comicTypes) {
        this.comicTypes = comicTypes;
        typeList.setAdapter(new ComicTypeAdapter(getActivity(), comicTypes));
    }
}
