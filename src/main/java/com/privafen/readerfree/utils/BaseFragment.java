package com.privafen.readerfree.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId() once per instance and runs the hooks in order: onPrepare,
 * onListDataReady, bindViews, initData, setupViews, onViewReady. A fragment that comes
 * back from the back stack gets the same view again, with its lists and scroll state; one that was
 * removed for good and is shown again starts anew.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    public abstract int getLayoutId();

    public void onPrepare() {
    }

    public void onListDataReady() {
    }

    public void bindViews(View view) {
    }

    public void initData() {
    }

    public void setupViews() {
    }

    public void onViewReady() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        onPrepare();
        onListDataReady();
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        initData();
        setupViews();
        onViewReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }
}
