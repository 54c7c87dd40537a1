/*
 * Keeps one engine per process in a static and numbers routes from a static counter that only
 * reset clears, so ids keep rising across destroy and getInstance. Each stored path holds only its
 * id, end points and straight-line length.
 */
package shadows;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.PathPlanningErrCode;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for AMap's navigation engine, which is native code that plans routes on AMap's servers.
 * It plans a straight route between two points, keeps it under a new route id, and tells its
 * listeners on the main thread, as the engine does. Guidance is only logged.
 */
@Implements(AMapNavi.class)
public class ShadowAMapNavi {

    private static final String TAG = "AMapNavi";
    private static AMapNavi instance;
    private static int lastRouteId;

    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(AMapNavi.class, ClassParameter.from(Context.class, context));
        }
        return instance;
    }

    @Implementation
    protected static synchronized void destroy() {
        instance = null;
        Log.i(TAG, "destroyed");
    }

    /** A new app process starts without an engine; the host calls this when it starts one. */
    public static void reset() {
        instance = null;
        lastRouteId = 0;
    }

    @Implementation
    protected static void setApiKey(Context context, String key) {
        Log.i(TAG, "api key " + key);
    }

    @Implementation
    protected void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
        main.post(listener::onInitNaviSuccess);
    }

    @Implementation
    protected void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Waypoints and strategy are ignored, whereas AMap's engine routes through the waypoints. The
     * return value is known at once, but listeners hear the result later on the main looper.
     */
    @Implementation
    protected boolean calculateDriveRoute(NaviPoi start, NaviPoi end, List<NaviPoi> ways, int strategy) {
        return report(plan("drive", start, end));
    }

    @Implementation
    protected boolean calculateRideRoute(NaviPoi start, NaviPoi end, TravelStrategy strategy) {
        return report(plan("ride", start, end));
    }

    /**
     * Plans a straight route and keeps it; returns its id, or a negative PathPlanningErrCode when
     * there is no start or end, or the two points are the same.
     */
    public int plan(String kind, NaviPoi start, NaviPoi end) {
        if (start == null || start.getCoordinate() == null) {
            Log.i(TAG, "no " + kind + " route: no start");
            return -PathPlanningErrCode.ERROR_STARTPOINT;
        }
        if (end == null || end.getCoordinate() == null) {
            Log.i(TAG, "no " + kind + " route: no end");
            return -PathPlanningErrCode.ERROR_ENDPOINT;
        }
        LatLng from = start.getCoordinate();
        LatLng to = end.getCoordinate();
        if (from.equals(to)) {
            Log.i(TAG, "no " + kind + " route: start is the end");
            return -PathPlanningErrCode.ERROR_DISTANCE;
        }
        float[] meters = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
        AMapNaviPath path = new AMapNaviPath();
        int id = ++lastRouteId;
        ReflectionHelpers.setField(path, "pathId", (long) id);
        ReflectionHelpers.setField(path, "startPoi", new NaviLatLng(from.latitude, from.longitude));
        ReflectionHelpers.setField(path, "endPoi", new NaviLatLng(to.latitude, to.longitude));
        ReflectionHelpers.setField(path, "allLength", Math.round(meters[0]));
        paths.put(id, path);
        Log.i(TAG, kind + " route " + id + ": " + Math.round(meters[0]) + " m");
        return id;
    }

    private boolean report(int id) {
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            main.post(() -> {
                if (id > 0) {
                    AMapCalcRouteResult result = new AMapCalcRouteResult();
                    result.setRouteid(new int[]{id});
                    listener.onCalculateRouteSuccess(result);
                } else {
                    listener.onCalculateRouteFailure(new AMapCalcRouteResult(-id));
                    listener.onCalculateRouteFailure(-id);
                }
            });
        }
        return id > 0;
    }

    @Implementation
    protected HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    /**
     * Listeners hear onStartNavi at once on the calling thread, and no guidance updates such as
     * onNaviInfoUpdate follow, unlike AMap's engine.
     */
    @Implementation
    protected boolean startNavi(int naviType) {
        Log.i(TAG, "guidance " + naviType);
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onStartNavi(naviType);
        }
        return true;
    }

    @Implementation
    protected void stopNavi() {
        Log.i(TAG, "guidance stopped");
    }

    @Implementation
    protected void setUseInnerVoice(boolean use) {
    }

    @Implementation
    protected void setEmulatorNaviSpeed(int speed) {
        Log.i(TAG, "emulator speed " + speed);
    }

    @Implementation
    protected void setIsNaviTravelView(boolean travelView) {
    }
}
