// Stand-in for the uni-app runtime SDK's module base class (the SDK is not served by any registry).
// The runtime creates the module and sets mUniSDKInstance before it calls any @UniJSMethod.
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /**
     * The runtime calls this when the page's activity is destroyed.
     */
    public void onActivityDestroy() {
    }
}
