package io.dcloud.uniplugin.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the plug-in's screens: context is the activity itself, for toasts, dialogs and
 * resources.
 */
public class XActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
