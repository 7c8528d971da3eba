/*
 * Holds settings as string pairs in a Properties object, loaded from a file path at construction
 * and written back by save. Typed getters parse the stored strings and fall back to the caller's
 * default. Each setter and clear sets a dirty flag, which save checks and resets after a
 * successful write.
 */
package com.zendatix.sync.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class SyncConfig {
    private Properties properties;
    private String path;
    /**
     * True when memory holds changes not yet written; only the setters and clear set it.
     */
    private boolean dirty;

    public SyncConfig(String path) {
        this.properties = new Properties();
        this.path = path;
        File file = new File(this.path);
        System.out.println("load from " + this.path);
        // A missing file leaves the settings empty; a read error is printed, and any pairs loaded
        // before it are kept.
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                this.properties.load(fileInputStream);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a setter or clear() has run since the last successful save.
     */
    public final void save() {
        if (this.dirty) {
            File file = new File(this.path);
            System.out.println("save to " + this.path);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                this.properties.store(fileOutputStream, "");
                // Cleared only after store succeeds, so a failed write is tried again on the next
                // save.
                this.dirty = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final String getString(String key) {
        return this.properties.getProperty(key);
    }

    public final String getStringOrDefault(String key, String defaultValue) {
        return this.properties.getProperty(key, defaultValue);
    }

    /**
     * Stores the default when the key is missing but does not set dirty, so save alone won't write
     * it.
     */
    public final String getOrPut(String key, String defaultValue) {
        String value = this.properties.getProperty(key);
        if (value == null) {
            this.properties.put(key, defaultValue);
            return defaultValue;
        }
        return value;
    }

    /**
     * A stored value that isn't an int, such as "abc", is printed and the default is returned.
     */
    public final int getInt(String key, int defaultValue) {
        String p = this.properties.getProperty(key);
        if (p == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(p);
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final long getLong(String key, long defaultValue) {
        String p = this.properties.getProperty(key);
        if (p == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(p);
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final void setString(String key, String value) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException here.
        this.properties.put(key, value);
        this.dirty = true;
    }

    public final void setInt(String key, int value) {
        this.properties.put(key, String.valueOf(value));
        this.dirty = true;
    }

    public final void setLong(String key, long value) {
        this.properties.put(key, String.valueOf(value));
        this.dirty = true;
    }

    public final void clear() {
        this.properties.clear();
        this.dirty = true;
    }
}
