package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * Stand-in for the uni-app runtime's base of native modules. The host sets the instance field
 * to the page instance and forwards the activity's lifecycle and permission answers.
 */
public abstract class UniModule {

    public AbsSDKInstance mUniSDKInstance;

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
