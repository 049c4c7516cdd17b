package com.privafen.readerfree.utils;

/**
 * Told when a piece of work has finished.
 */
public interface FinishListener {
    void onFinished();
}
