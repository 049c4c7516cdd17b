package com.privafen.readerfree.receiver;

import android.content.BroadcastReceiver;

/**
 * Receives connectivity changes.
 */
public abstract class UpdateReceiver extends BroadcastReceiver {
}
