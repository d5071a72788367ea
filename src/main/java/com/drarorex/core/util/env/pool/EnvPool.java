/*
 * Process-wide string map that DraroRex fills when the SDK starts and that any code can read with
 * a fallback value.
 */
package com.drarorex.core.util.env.pool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of environment strings, filled when the SDK starts.
 */
public class EnvPool {
    private static final EnvPool instance = new EnvPool();
    /**
     * ConcurrentHashMap rejects null keys and values, so putStringEnv with a null key or value
     * throws NullPointerException.
     */
    private final ConcurrentHashMap<String, String> envs = new ConcurrentHashMap<>();

    public static EnvPool getInstance() {
        return instance;
    }

    public void putStringEnv(String key, String value) {
        envs.put(key, value);
    }

    public String getStringEnv(String key, String defaultValue) {
        String value = envs.get(key);
        // The default is returned only when the key was never stored.
        return value == null ? defaultValue : value;
    }
}
