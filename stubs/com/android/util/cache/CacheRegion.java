package com.android.util.cache;

/**
 * Replacement for the outside cache library: where a cached value lives.
 */
public enum CacheRegion {
    MEMORY, DISK
}
