package shadows;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.NaviSetting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for AMap's navigation privacy statics, which report consent to AMap's servers: here
 * they only log it.
 */
@Implements(NaviSetting.class)
public class ShadowNaviSetting {

    private static final String TAG = "NaviSetting";

    @Implementation
    protected static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        Log.i(TAG, "privacy shown " + show + ", contained " + contains);
    }

    @Implementation
    protected static void updatePrivacyAgree(Context context, boolean agree) {
        Log.i(TAG, "privacy agreed " + agree);
    }
}
