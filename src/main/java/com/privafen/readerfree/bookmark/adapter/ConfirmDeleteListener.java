package com.privafen.readerfree.bookmark.adapter;

import android.content.DialogInterface;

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
        // captured position.
        listener.adapter.removeMark(listener.mark.url);
        listener.adapter.items.remove(listener.position);
        listener.adapter.notifyDataSetChanged();
    }
}
