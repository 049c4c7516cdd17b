package com.privafen.readerfree.common.threadpool;

import android.content.BroadcastReceiver;

/**
 * Receives the "sendBroadcastComplete" broadcasts that DownloadTask sends.
 */
public abstract class ThreadPoolReceiver extends BroadcastReceiver {
}
