package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's WeChat callback activity. WeChat's SDK is not here, so there
 * is no answer to hand over: it logs the intent it was opened with and finishes.
 */
public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXCallback", "no WeChat answer in " + getIntent());
        finish();
    }
}
