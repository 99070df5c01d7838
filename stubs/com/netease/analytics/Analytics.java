// Plain stand-in for the analytics SDK's Analytics (com.netease.analytics): its calls do nothing;
// nothing is kept or sent.
package com.netease.analytics;

import android.content.Context;

import java.util.Map;

public class Analytics {

    private static final Analytics instance = new Analytics();

    public static void init(Context context, String appKey, String appVersion, String channel) {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public static Analytics getTracker() {
        return instance;
    }

    public void init() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void trackEvent(String event) {
    }

    public void trackEvent(String event, Map<String, ?> params) {
    }

    public void trackEvent(String event, String category, String label) {
    }

    public void trackEventWithLabel(String event, String category, String label) {
    }

    public void trackLabeledEvent(String event, String label, String category) {
    }

    public void logEvent(String event, String category, String label) {
    }

    public void onEvent(String event) {
    }

    public void onEvent(String event, String category, String label) {
    }

    public void trackException(Throwable e) {
    }
}
