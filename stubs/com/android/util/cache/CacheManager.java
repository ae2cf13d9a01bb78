package com.android.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the outside cache library. MEMORY values live as long as the process; DISK
 * values are serialized to a file under the context's files dir, which a new process reads back.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    private final Map<String, Serializable> memory = new HashMap<>();
    private Context context;

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized Object get(CacheKey key) {
        if (key.getRegion() == CacheRegion.MEMORY) {
            return memory.get(key.getName());
        }
        File file = diskFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public synchronized void put(CacheKey key, Serializable value) {
        if (key.getRegion() == CacheRegion.MEMORY) {
            memory.put(key.getName(), value);
            return;
        }
        File file = diskFile(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    private File diskFile(CacheKey key) {
        return new File(context.getFilesDir(), "cache_" + key.getName());
    }
}
