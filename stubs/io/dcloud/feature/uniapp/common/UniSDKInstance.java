// Stand-in for the uni-app runtime SDK's page instance (the SDK is not served by any registry).
// It holds the page's context and hands each global event on to the listener the host registered,
// as the runtime hands it to the JS page.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    public UniSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        listener.onGlobalEvent(eventName, params);
    }
}
