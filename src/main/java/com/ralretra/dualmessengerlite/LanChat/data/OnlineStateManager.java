package com.ralretra.dualmessengerlite.LanChat.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Online state of devices by IP address, kept in memory.
 */
public class OnlineStateManager {

    private static final OnlineStateManager instance = new OnlineStateManager();

    private final Map<String, Boolean> states = new ConcurrentHashMap<>();

    public static OnlineStateManager getInstance() {
        return instance;
    }

    public void putState(String ip, boolean online) {
        states.put(ip, online);
    }

    /**
     * @return the last known state, false when unknown
     */
    public boolean getState(String ip) {
        Boolean online = states.get(ip);
        return online != null && online;
    }
}
