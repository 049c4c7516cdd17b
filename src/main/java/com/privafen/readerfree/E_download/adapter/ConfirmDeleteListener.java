package com.privafen.readerfree.E_download.adapter;

import android.content.DialogInterface;

/**
 * Confirmed delete: removes the comic from storage first, then removes its row at the captured
 * position and refreshes the list.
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
        owner.adapter.notifyDataSetChanged();
    }
}
