package com.privafen.readerfree.E_download.adapter;

import android.content.DialogInterface;

import com.privafen.readerfree.E_download.DownloadFragment;
import com.privafen.readerfree.R;

/**
 * Confirmed delete: removes the comic from storage first, then removes its row at the captured
 * position and from the page's full list that the filter works from, and refreshes the list.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;

    ConfirmDeleteListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.adapter.removeDownload(owner.comic.comicId);
        owner.adapter.items.remove(owner.position);
        ((DownloadFragment) owner.adapter.activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).allItems.remove(owner.comic);
        owner.adapter.notifyDataSetChanged();
    }
}
