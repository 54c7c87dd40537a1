package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the uni-app runtime's page instance that components are created on.
 */
public class UniSDKInstance extends AbsSDKInstance {

    public UniSDKInstance(Context context) {
        super(context);
    }
}
