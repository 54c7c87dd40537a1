package shadows;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for AMap's navigation view, which draws its map with OpenGL: a plain view that draws
 * nothing, keeps its listener, and tells the listener that it has loaded once created. Its buttons
 * are tapped through the listener it keeps.
 */
@Implements(AMapNaviView.class)
public class ShadowAMapNaviView extends ShadowViewGroup {

    private static final String TAG = "AMapNaviView";
    public AMapNaviViewListener listener;

    @Implementation
    protected void __constructor__(Context context, AMapNaviViewOptions options) {
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNaviViewLoaded();
            }
        });
    }

    @Implementation
    protected void setNaviMode(int mode) {
    }

    @Implementation
    protected void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void onResume() {
        Log.i(TAG, "resumed");
    }

    @Implementation
    protected void onPause() {
        Log.i(TAG, "paused");
    }

    @Implementation
    protected void onDestroy() {
        Log.i(TAG, "destroyed");
    }
}
