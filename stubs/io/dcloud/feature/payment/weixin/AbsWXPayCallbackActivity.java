// Stand-in for the host SDK's WeChat payment callback activity (WeChat is not rebuilt here):
// WeChat would hand its result to the host; this plain activity ends at once.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
