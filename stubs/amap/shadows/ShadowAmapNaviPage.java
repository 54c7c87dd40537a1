package shadows;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.NaviPoi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for AMap's route page, an activity that draws routes on a map: it plans the params'
 * route through the navigation stand-in and reports the route ids, or the failure, to the
 * callback. A missing start is the phone's last GPS fix.
 */
@Implements(AmapNaviPage.class)
public class ShadowAmapNaviPage {

    private static final String TAG = "AmapNaviPage";
    private static INaviInfoCallback callback;

    @Implementation
    protected void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        ShadowAmapNaviPage.callback = callback;
        NaviPoi start = params.getStart();
        if (start == null) {
            Location last = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                start = new NaviPoi("", new LatLng(last.getLatitude(), last.getLongitude()), null);
            }
        }
        ShadowAMapNavi navi = Shadow.extract(ShadowAMapNavi.getInstance(context));
        String kind = params.getNaviType() == AmapNaviType.RIDE ? "ride" : "drive";
        Log.i(TAG, "route page shown for a " + kind);
        int id = navi.plan(kind, start, params.getEnd());
        if (id > 0) {
            callback.onCalculateRouteSuccess(new int[]{id});
        } else {
            callback.onCalculateRouteFailure(-id);
        }
    }

    /** A new app process starts with no route page; the host calls this when it starts one. */
    public static void reset() {
        callback = null;
    }

    @Implementation
    protected void exitRouteActivity() {
        if (callback != null) {
            Log.i(TAG, "route page closed");
            callback.onExitPage(0);
            callback = null;
        }
    }
}
