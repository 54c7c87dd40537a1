/*
 * Hosts a cycling navigation map as a uni-app component, set up like the driving component but
 * with the navigator switched to travel view and routes planned by calculateRideRoute.
 * initComponentHostView configures the view and registers the component on the shared AMapNavi
 * instance; calculateRideRoute then plans one cycling route from bare coordinates. On success the
 * component fires calculateRouteSuccess and starts GPS navigation if location is enabled, emulated
 * navigation otherwise. The fields set in initComponentHostView are read by the later callbacks,
 * and cancelling navigation fires a back event and releases the shared navigator.
 */
package my.wyz.amap;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPoi;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class AMapNaviRideComponent extends UniComponent<AMapNaviView> implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Same tag string as the drive component, so the two log under one name.
     */
    String TAG = "AMapNaviComponent";
    AMapNaviView mAMapNaviView;
    AMapNavi mAMapNavi;
    /**
     * Read only by onCalculateRouteSuccess, which passes it to isGpsEnabled.
     */
    Context context;
    public AMapNaviRideComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected AMapNaviView initComponentHostView(Context context) {
        // Stored before anything in the try block can throw, so it is set even when building the
        // view fails.
        this.context = context;

        // 隐私合规政策
        NaviSetting.updatePrivacyShow(context, true, true);
        NaviSetting.updatePrivacyAgree(context, true);

        // Only AMapException is caught; if getInstance throws, both fields stay null, the host
        // view is null and calculateRideRoute plans nothing.
        try {
            Log.i(TAG, "initComponentHostView");
            AMapNaviViewOptions mAMapNaviViewOptions = new AMapNaviViewOptions();

            mAMapNaviViewOptions.setAutoDrawRoute(true);
            mAMapNaviViewOptions.setAutoLockCar(true);
            mAMapNaviViewOptions.setLayoutVisible(true);
            mAMapNaviViewOptions.setAfterRouteAutoGray(true);
            mAMapNaviViewOptions.setCameraInfoUpdateEnabled(true);
            mAMapNaviViewOptions.setSettingMenuEnabled(true);
            mAMapNaviViewOptions.setRealCrossDisplayShow(true);
            mAMapNaviViewOptions.setRouteListButtonShow(true);
            mAMapNaviViewOptions.setEagleMapVisible(true);

            mAMapNavi = AMapNavi.getInstance(context.getApplicationContext());
            // Travel view on the navigator is the main setup difference from the drive component;
            // the other difference is onCreate receiving a new empty Bundle rather than
            // Bundle.EMPTY, both empty.
            mAMapNavi.setIsNaviTravelView(true);
            // The listener registered here is removed in onActivityDestroy; the emulator speed of
            // 60 applies when no location is available.
            mAMapNavi.addAMapNaviListener(this);
            mAMapNavi.setUseInnerVoice(true);
            mAMapNavi.setEmulatorNaviSpeed(60);

            mAMapNaviView = new AMapNaviView(context, mAMapNaviViewOptions);
            mAMapNaviView.onCreate(new Bundle());
            mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
            mAMapNaviView.setFitsSystemWindows(true);
            mAMapNaviView.setAMapNaviViewListener(this);



        } catch (AMapException e) {
            e.printStackTrace();
        }
        return mAMapNaviView;
    }

    /**
     * Unlike the drive version, latitude and longitude sit at the top level of each JSON string,
     * with no coordinate object and no name, e.g. "{\"latitude\":39.9,\"longitude\":116.4}". Both
     * must be present, since each Double is unboxed. The callback is not invoked. Once the user has
     * cancelled navigation the navigator is released and no route is planned.
     */
    @UniJSMethod
    public void calculateRideRoute(JSONObject options, UniJSCallback callback){
        // 起点
        JSONObject startJSON = JSONObject.parseObject(options.getString("start"));
        JSONObject endJSON = JSONObject.parseObject(options.getString("end"));

        LatLng startLatLng = new LatLng(startJSON.getDouble("latitude"),startJSON.getDouble("longitude"));
        // Both points get an empty name, since the JSON carries only coordinates.
        NaviPoi startPoi = new NaviPoi("",startLatLng,null);


        // 终点
        LatLng endLatLng = new LatLng(endJSON.getDouble("latitude"), endJSON.getDouble("longitude"));
        NaviPoi endPoi = new NaviPoi("", endLatLng, null);

        // 计算骑行路径
        if (mAMapNavi != null) {
            // Plans a single route with no waypoints; the result arrives in
            // onCalculateRouteSuccess below.
            mAMapNavi.calculateRideRoute(startPoi, endPoi, TravelStrategy.SINGLE);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Forwarded so the map view pauses and resumes with the host activity, matching the manual
        // onCreate.
        mAMapNaviView.onResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mAMapNaviView.onPause();
    }

    /**
     * Also called directly from onNaviCancel, so it can run before the activity is destroyed; the
     * field is cleared then, so a later call tears nothing down twice. AMapNavi.destroy is static
     * and releases the shared instance, which the drive component uses too.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mAMapNavi != null) {
            // Teardown order: destroy the view, stop navigation, unregister this listener, release
            // the shared navigator, then clear the field the null check tests.
            mAMapNaviView.onDestroy();
            mAMapNavi.stopNavi();
            mAMapNavi.removeAMapNaviListener(this);
            AMapNavi.destroy();
            mAMapNavi = null;
        }


    }

    @Override
    public void onNaviCancel() {
        // JS receives the back event before any teardown starts.
        fireEvent("back");
        onActivityDestroy();
    }

    @Override
    public void onNaviSetting() {
        fireEvent("onNaviSetting");
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewLoaded() {
        fireEvent("onNaviViewLoaded");
    }

    @Override
    public void onInitNaviFailure() {
        // Initialisation failure only shows a toast; no event reaches JS.
        Toast.makeText(getContext(), "init navi Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {
        fireEvent("onInitNaviSuccess");
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // Only this AMapCalcRouteResult overload acts on success; the int[] overload further down
        // is empty.
        Log.i(TAG, "calculateRouteSuccess");
        // Fired before navigation starts, with no route data.
        fireEvent("calculateRouteSuccess");
        // 1：GPS 导航，2：模拟导航
        if(isGpsEnabled(context)) {
            // The GPS branch stops any running navigation first; the emulator branch starts
            // directly at the speed of 60 set during setup.
            mAMapNavi.stopNavi();
            mAMapNavi.startNavi(NaviType.GPS);
        }else{
            mAMapNavi.startNavi(NaviType.EMULATOR);
        }
    }
    /**
     * From API 28 (P) it checks the overall location switch, below that only the GPS provider; a
     * device in a network-only location mode therefore gets GPS navigation on Android 9 and
     * emulated navigation on Android 8.
     */
    private static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return locationManager.isLocationEnabled();
            } else {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        // No location service gives false and thus emulated navigation.
        return false;
    }
    /**
     * Ignored; only the int overload below reacts to failure.
     */
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // The code is appended to the text, so errorCode 3 shows "calc route Fail:3"; no event is
        // sent to JS.
        Toast.makeText(getContext(), "calc route Fail:" + errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false for every back click and adds no handling of its own.
        return false;
    }
}
