/*
 * Exposes AMap's ready-made route-planning page to uni-app JS. setApiKey sets privacy flags and
 * the key, startNavi opens the built-in route activity for a driving or riding trip, and
 * getNaviPath returns one planned path. The callback given to startNavi is kept in naviCallback
 * and reused: onCalculateRouteSuccess and onExitPage send it JSON objects with a type field, kept
 * alive so it can fire repeatedly. startNavi has to run before those events arrive, since they
 * call naviCallback directly. Destroying the activity closes the route page and drops the
 * callback.
 */
package my.wyz.amap;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class AMapNaviModule extends AMapAbstractModule implements INaviInfoCallback {

    String TAG = "AMapNaviModule";
    /**
     * Null until startNavi runs, and null again after onActivityDestroy.
     */
    UniJSCallback naviCallback;
    @UniJSMethod(
            uiThread = true
    )
    public void setApiKey(JSONObject options, UniJSCallback callback){

        applyFineLocationPermission();
        // The background helper is called only from API 29 (Q) on, where background location is a
        // separate Android permission.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            applyBackLocationPermission();
        }
        Log.i(TAG, "androidKey set");
        NaviSetting.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
        NaviSetting.updatePrivacyAgree(mUniSDKInstance.getContext(), true);
        AMapNavi.setApiKey(mUniSDKInstance.getContext(), options.getString("androidKey"));
    }


    @UniJSMethod(uiThread = true)
    public void startNavi(JSONObject options, UniJSCallback callback) {
        // Each call replaces the previous callback, so only the latest caller receives page
        // events.
        naviCallback = callback;
        NaviSetting.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
        NaviSetting.updatePrivacyAgree(mUniSDKInstance.getContext(), true);

        Poi startPoi = null;
        Poi endPoi = null;
        AmapNaviType type = AmapNaviType.DRIVER;
        // A null options object, or a missing start or end, leaves that Poi null.
        if (options != null) {
            if (options.getString("start") != null) {
                JSONObject startJSON = JSONObject.parseObject(options.getString("start"));
                LatLng startLatLng = new LatLng(startJSON.getJSONObject("coordinate").getDouble("latitude"), startJSON.getJSONObject("coordinate").getDouble("longitude"));
                startPoi = new Poi(startJSON.getString("name"), startLatLng, null);
            }
            if (options.getString("end") != null) {
                JSONObject endJSON = JSONObject.parseObject(options.getString("end"));
                LatLng endLatLng = new LatLng(endJSON.getJSONObject("coordinate").getDouble("latitude"), endJSON.getJSONObject("coordinate").getDouble("longitude"));
                endPoi = new Poi(endJSON.getString("name"), endLatLng, null);
            }
            if (options.getString("naviType") != null) {
                Integer naviTypeInt = options.getInteger("naviType");
                // 目前只处理是骑行、驾车，其它不处理了
                if (AmapNaviType.RIDE.ordinal() == naviTypeInt) {
                    type = AmapNaviType.RIDE;
                }
            }
        }
        // No waypoints are passed, and the page opens on its route-planning view.
        AmapNaviParams params = new AmapNaviParams(startPoi, null, endPoi, type,
                AmapPageType.ROUTE);
        // Passing this as the INaviInfoCallback routes the page's events to the overrides below.
        AmapNaviPage.getInstance().showRouteActivity(mUniSDKInstance.getContext(), params, this);

    }

    @UniJSMethod
    public void getNaviPath(int pathId, UniJSCallback callback){
        AMapNaviPath naviPath = null;
        try {
            // pathId is meant to match one of the routeIds sent with onCalculateRouteSuccess; on
            // an AMapException the error is logged and the callback receives null.
            naviPath =  AMapNavi.getInstance(mUniSDKInstance.getContext()).getNaviPaths().get(pathId);
        } catch (AMapException e) {
           Log.e(TAG, e.getErrorMessage());
        }
        callback.invoke(naviPath);
    }
    @Override
    public void onActivityDestroy() {
        // The route page is closed before the base teardown, then the callback is dropped.
        AmapNaviPage.getInstance().exitRouteActivity();
        super.onActivityDestroy();
        this.naviCallback = null;

    }

    @Override
    public View getCustomNaviView() {
        // Returning null from all three custom-view hooks adds no custom views to the page.
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onArriveDestination(boolean b) {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // The JS side receives, for example,
        // {"type":"onCalculateRouteSuccess","data":[routeIds...]}; invokeAndKeepAlive keeps the
        // callback usable for onExitPage later.
        JSONObject resultJSON = new JSONObject();
        resultJSON.put("type", "onCalculateRouteSuccess");
        resultJSON.put("data", routeIds);
        naviCallback.invokeAndKeepAlive(resultJSON);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onReCalculateRoute(int i) {
    }

    @Override
    public void onExitPage(int i) {
        JSONObject resultJSON = new JSONObject();
        resultJSON.put("type", "onExitPage");
        // Sent with a type only, no data.
        naviCallback.invokeAndKeepAlive(resultJSON);
    }

    @Override
    public void onStrategyChanged(int strategyId) {
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {
    }

    @Override
    public void onBroadcastModeChanged(int i) {
    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onInitNaviFailure() {
        // 不处理
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    /**
     * Start, arrival, failure and the other events here send nothing to JS.
     */
    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onStopSpeaking() {
    }
}
