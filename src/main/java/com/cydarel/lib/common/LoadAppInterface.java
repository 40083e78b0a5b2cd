/*
 * Callback passed to LibApplication.loadApp; it receives a LoadAppResult and a context.
 */
package com.cydarel.lib.common;

import android.content.Context;

public interface LoadAppInterface {
    public void onResults(LoadAppResult results, Context activityLoading);
}
