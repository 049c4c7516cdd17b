/*
 * Asks for confirmation before a comic is deleted, with the comic's title appended to the delete
 * label. It keeps the adapter, the comic and the row position captured when the row was bound;
 * ConfirmDeleteListener reads all three to remove the entry.
 */
package com.privafen.readerfree.E_download.adapter;

import android.view.View;

import com.privafen.readerfree.E_download.model.DownloadComic;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Helper;

class DeleteClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    final DownloadComic comic;
    final int position;

    DeleteClickListener(DownloadAdapter adapter, DownloadComic comic, int position) {
        this.adapter = adapter;
        this.comic = comic;
        this.position = position;
    }


    @Override
    public void onClick(View view) {

        Helper.getInstance().showCancelableDialog(adapter.activity,
                adapter.activity.getResources().getString(R.string.delete) + comic.title,
                adapter.activity.getResources().getString(R.string.are_you_want_to_delete),
                new ConfirmDeleteListener(this));
    }

}
