// Plain stand-in for the analytics SDK's Analytics (com.netease.analytics): keeps the events it is
// given, in order, and sends nothing.
package com.netease.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Analytics {

    private static final Analytics instance = new Analytics();

    /** Every call given, as its name followed by its arguments. */
    public final List<List<Object>> events = new ArrayList<List<Object>>();

    public static void init(Context context, String appKey, String appVersion, String channel) {
        instance.keep("init", appKey, appVersion, channel);
    }

    public static Analytics getInstance() {
        return instance;
    }

    public static Analytics getTracker() {
        return instance;
    }

    private synchronized void keep(Object... call) {
        events.add(Arrays.asList(call));
    }

    public void init() {
        keep("init");
    }

    public void onResume() {
        keep("onResume");
    }

    public void onPause() {
        keep("onPause");
    }

    public void trackEvent(String event) {
        keep("trackEvent", event);
    }

    public void trackEvent(String event, Map<String, ?> params) {
        keep("trackEvent", event, params);
    }

    public void trackEvent(String event, String category, String label) {
        keep("trackEvent", event, category, label);
    }

    public void trackEventWithLabel(String event, String category, String label) {
        keep("trackEventWithLabel", event, category, label);
    }

    public void trackLabeledEvent(String event, String label, String category) {
        keep("trackLabeledEvent", event, label, category);
    }

    public void logEvent(String event, String category, String label) {
        keep("logEvent", event, category, label);
    }

    public void onEvent(String event) {
        keep("onEvent", event);
    }

    public void onEvent(String event, String category, String label) {
        keep("onEvent", event, category, label);
    }

    public void trackException(Throwable e) {
        keep("trackException", e);
    }
}
