package com.prilanix.watch.face.ksana.shared;

import android.content.Context;

/**
 * Facts about this app that the shared code needs.
 */
public final class ThisApp {

    private ThisApp() { }

    /**
     * The app's short name, e.g. the default text of the top content area.
     */
    public static String getAppNameShort(Context context) {
        return context.getString(R.string.app_name_short);
    }
}
