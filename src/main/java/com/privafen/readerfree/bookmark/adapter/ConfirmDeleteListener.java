package com.privafen.readerfree.bookmark.adapter;

import android.content.DialogInterface;

import com.privafen.readerfree.R;
import com.privafen.readerfree.bookmark.BookmarkFragment;

/**
 * Runs the delete once the dialog is confirmed.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final RemoveClickListener listener;

    ConfirmDeleteListener(RemoveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes the bookmark from storage by url, then removes it from the shown list by its
        // captured position and from the page's full list that the filter works from.
        listener.adapter.removeMark(listener.mark.url);
        listener.adapter.items.remove(listener.position);
        ((BookmarkFragment) listener.adapter.activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).allMarks.remove(listener.mark);
        listener.adapter.notifyDataSetChanged();
    }
}
