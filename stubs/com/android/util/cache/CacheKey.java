package com.android.util.cache;

/**
 * Replacement for the outside cache library: a value's name and its region. The same name may
 * stand in both regions without the two values meeting.
 */
public class CacheKey {
    private final String name;
    private final CacheRegion region;

    public CacheKey(String name, CacheRegion region) {
        this.name = name;
        this.region = region;
    }

    String getName() {
        return name;
    }

    CacheRegion getRegion() {
        return region;
    }
}
