// Stand-in for the maker's analytics event (a tracking service, not rebuilt): submit logs the event
// under the tag "AthenaCust" while analytics is enabled.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

import com.transsion.ga.AthenaAnalytics;

public class AthenaCust {
    private final String eventName;
    private final int tid;
    private Bundle data;

    public AthenaCust(String eventName, int tid) {
        this.eventName = eventName;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        data = new Bundle(common);
        if (extra != null) {
            data.putAll(extra);
        }
        return this;
    }

    public void submit() {
        if (AthenaAnalytics.isEnabled()) {
            Log.i("AthenaCust", "tid=" + tid + " event=" + eventName + " " + data);
        }
    }
}
