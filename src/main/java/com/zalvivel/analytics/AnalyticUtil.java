/*
 * Sends Google Analytics screen views and events, and enables advertising-ID collection, only when
 * VersionUtilitaire.isLite is true for a non-null context; otherwise each call does nothing. All
 * methods share one lazily built Tracker, reused after the first qualifying call.
 */
package com.zalvivel.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvivel.unrar.utilitaire.VersionUtilitaire;

public class AnalyticUtil {
    /**
     * Read only when the shared tracker is first built, so later changes do not affect it.
     */
    public static String TRACK_ID = "UA-00000000-0";
    private static Tracker tracker = null;

    /**
     * Builds the tracker once from the GoogleAnalytics singleton; stays null until a non-null lite
     * context arrives.
     */
    private static Tracker getTracker(Context context) {
        if (tracker == null && context != null && VersionUtilitaire.isLite(context)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(TRACK_ID);
        }
        return tracker;
    }

    public static void enableAdvertisingIdCollection(Context context) {
        if (context != null && VersionUtilitaire.isLite(context)) {
            Tracker tracker = getTracker(context);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    public static void sendScreenView(Context context, String screenName) {
        if (context != null && VersionUtilitaire.isLite(context)) {
            Tracker tracker = getTracker(context);
            // The screen name stays set on the shared tracker for later hits too.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void sendEnvent(Context context, int category_id, int action_id) {
        if (context != null && VersionUtilitaire.isLite(context)) {
            Tracker tracker = getTracker(context);
            // Both ids must be valid string resource ids, or getString throws.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(context.getString(category_id))
                    .setAction(context.getString(action_id))
                    .build());
        }
    }

    public static void sendEnvent(Context context, int category_id, int action_id, String label) {
        if (context != null && VersionUtilitaire.isLite(context)) {
            Tracker tracker = getTracker(context);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(context.getString(category_id))
                    .setAction(context.getString(action_id))
                    .setLabel(label)
                    .build());
        }
    }
}
