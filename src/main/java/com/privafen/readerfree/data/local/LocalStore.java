package com.privafen.readerfree.data.local;

/**
 * Key/value store contract; each operation returns nothing, so results and failures are left to
 * subclasses.
 */
public abstract class LocalStore {
    public abstract void insert(String key, String value);

    public abstract void update(String key, String value);

    public abstract void delete(String key, String value);

    public abstract void query(String key, String value);
}
