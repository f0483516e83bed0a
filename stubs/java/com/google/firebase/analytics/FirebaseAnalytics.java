/* Stand-in for Firebase Analytics, which no registry here serves: the switch keeps its flag and logs it. */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();
    private boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "analytics collection enabled: " + collectionEnabled);
    }
}
