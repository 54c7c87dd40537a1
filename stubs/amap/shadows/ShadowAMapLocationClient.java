/*
 * Forwards Android GPS fixes to the listener from startLocation until stopLocation. It reads only
 * the option's interval, so one-shot mode is ignored. Unlike AMap's client, it never reports a
 * failure to the listener as an error location.
 */
package shadows;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for AMap's location client, whose positioning needs the phone's hardware, native code
 * and AMap's servers. It takes fixes from Android's GPS provider at the option's interval and hands
 * each to the listener as AMap's own location object. It reaches no server.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    private static final String TAG = "AMapLocationClient";
    private Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        Log.i(TAG, "privacy shown " + show + ", contained " + contains);
    }

    @Implementation
    protected static void updatePrivacyAgree(Context context, boolean agree) {
        Log.i(TAG, "privacy agreed " + agree);
    }

    @Implementation
    protected static void setApiKey(String key) {
        Log.i(TAG, "api key " + key);
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void startLocation() {
        stopLocation();
        updates = location -> {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, updates, Looper.getMainLooper());
        Log.i(TAG, "started, every " + option.getInterval() + " ms");
    }

    @Implementation
    protected void stopLocation() {
        if (updates != null) {
            manager().removeUpdates(updates);
            updates = null;
            Log.i(TAG, "stopped");
        }
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
