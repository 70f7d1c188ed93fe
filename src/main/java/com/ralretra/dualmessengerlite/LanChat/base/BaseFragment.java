package com.ralretra.dualmessengerlite.LanChat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseFragment serves as a tool to include some common task, so the other fragment can save their energy of writing
 * repeat code on it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only while registerEvent() returns true, so it stays null for fragments that never
     * register.
     */
    protected EventBus eventBus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so events reach the fragment only while it is
        // started. A subclass returning true needs at least one @Subscribe method, or EventBus
        // rejects it.
        if (registerEvent()) {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // registerEvent() must answer the same here as in onStart, or this unregisters with a null
        // eventBus.
        if (registerEvent()) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Provide layout Id for inflate view.
     *
     * @return The layout resource id
     */
    protected abstract int getLayoutId();

    /**
     * Specify whether fragment should be registered for events
     *
     * @return True if registration is needed, false otherwise. Returns false by default
     */
    protected boolean registerEvent() {
        return false;
    }

}
