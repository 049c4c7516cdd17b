/*
 * Remembers the adapter, bookmark and row position at bind time. On click it shows a cancelable
 * dialog whose title is the delete string followed by the bookmark title. ConfirmDeleteListener
 * then reads these three fields to do the removal.
 */
package com.privafen.readerfree.bookmark.adapter;

import android.view.View;

import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Helper;

class RemoveClickListener implements View.OnClickListener {
    final BookmarkAdapter adapter;
    final com.privafen.readerfree.bookmark.model.Bookmark mark;
    final int position;

    RemoveClickListener(final BookmarkAdapter adapter, com.privafen.readerfree.bookmark.model.Bookmark mark, int position) {
        this.adapter = adapter;
        this.mark = mark;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Helper.getInstance().showCancelableDialog(adapter.activity,
                adapter.activity.getResources().getString(R.string.delete) + mark.title,
                adapter.activity.getResources().getString(R.string.are_you_want_to_delete),
                new ConfirmDeleteListener(RemoveClickListener.this)
        );
    }
}
