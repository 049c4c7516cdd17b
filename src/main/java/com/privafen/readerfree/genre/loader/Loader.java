/*
 * Common entry point for starting a data load.
 */
package com.privafen.readerfree.genre.loader;

public interface Loader {

    public void load();

}
