package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.Map;

/**
 * Stand-in for the uni-app runtime's page instance: the context a page runs in, and where the
 * events that plug-ins fire go. The host that runs the page sets the listener.
 */
public abstract class AbsSDKInstance {

    /** Receives the events fired on this instance. */
    public interface EventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);

        void onComponentEvent(UniComponent<?> component, String type);
    }

    private final Context context;
    public EventListener eventListener;

    protected AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onGlobalEvent(eventName, params);
        }
    }
}
