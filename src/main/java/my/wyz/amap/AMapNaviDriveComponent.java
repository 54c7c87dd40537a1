/*
 * Hosts a turn-by-turn driving navigation map as a uni-app component. initComponentHostView builds
 * and configures the AMap navigation view, then registers the component as listener on the shared
 * AMapNavi navigator; the JS side then calls calculateDriveRoute with start and end points. The
 * navigator reports back through the listener overrides: on a successful route the component fires
 * calculateRouteSuccess and starts navigation, real GPS if location is on and emulated otherwise.
 * The fields mAMapNavi, mAMapNaviView and context are set in initComponentHostView and read by the
 * later callbacks, so that method must run first. Activity lifecycle calls are forwarded to the
 * view, and cancelling navigation fires a back event and releases the navigator.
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
import com.amap.api.navi.enums.PathPlanningStrategy;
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

/**
 * Listens to both the navigator and the navigation view, so one object receives route results and
 * on-screen button events; callbacks with empty bodies are ignored.
 */
public class AMapNaviDriveComponent extends UniComponent<AMapNaviView> implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Same tag string as the ride component, so log lines from the two cannot be told apart by
     * tag.
     */
    String TAG = "AMapNaviComponent";
    AMapNaviView mAMapNaviView;
    AMapNavi mAMapNavi;
    /**
     * Read only by onCalculateRouteSuccess, which passes it to isGpsEnabled.
     */
    Context context;
    public AMapNaviDriveComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected AMapNaviView initComponentHostView(Context context) {
        // Stored before anything in the try block can throw, so it is set even when building the
        // view fails.
        this.context = context;

        // 隐私合规政策
        NaviSetting.updatePrivacyShow(context, true, true);
        // Both privacy flags are set to shown and agreed before the navigator and view below are
        // created.
        NaviSetting.updatePrivacyAgree(context, true);

        // Only AMapException is caught; if it comes from getInstance, both mAMapNavi and
        // mAMapNaviView stay null, so the host view returned is null and calculateDriveRoute does
        // nothing.
        try {
            Log.i(TAG, "initComponentHostView");
            AMapNaviViewOptions mAMapNaviViewOptions = new AMapNaviViewOptions();

            //设置是否自动绘制路线
            mAMapNaviViewOptions.setAutoDrawRoute(true);
            //设置进入锁车状态
            mAMapNaviViewOptions.setAutoLockCar(true);

            // 用于控制导航UI界面的显示和隐藏
            mAMapNaviViewOptions.setLayoutVisible(true);

            mAMapNaviViewOptions.setAfterRouteAutoGray(true);
            //设置在路面上是否显示摄像头、电子眼等信息
            mAMapNaviViewOptions.setCameraInfoUpdateEnabled(true);
            //设置设置按钮是否显示
            mAMapNaviViewOptions.setSettingMenuEnabled(true);
            //设置真实路口放大图是否展示
            mAMapNaviViewOptions.setRealCrossDisplayShow(true);

            //设置是否展示路线列表按钮
            mAMapNaviViewOptions.setRouteListButtonShow(true);
            mAMapNaviViewOptions.setEagleMapVisible(true);


            // The shared navigator is fetched with the application context, this component
            // registers as its listener, inner voice is switched on and the emulator speed is set
            // to 60, the speed used when onCalculateRouteSuccess falls back to emulated
            // navigation.
            mAMapNavi = AMapNavi.getInstance(context.getApplicationContext());

            //初始化监听器
            mAMapNavi.addAMapNaviListener(this);

            //设置需要使用内部播报音
            mAMapNavi.setUseInnerVoice(true);

            //设置模拟导航的行车速度
            mAMapNavi.setEmulatorNaviSpeed(60);



            mAMapNaviView = new AMapNaviView(context, mAMapNaviViewOptions);
            // The view's lifecycle is driven by hand: onCreate here with an empty bundle, then
            // onResume, onPause and onDestroy from the activity callbacks below.
            mAMapNaviView.onCreate(Bundle.EMPTY);
            mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
            mAMapNaviView.setFitsSystemWindows(true);
            // View events such as cancel, settings and loaded reach the overrides below and are
            // turned into JS events there.
            mAMapNaviView.setAMapNaviViewListener(this);



        } catch (AMapException e) {
            e.printStackTrace();
        }
        return mAMapNaviView;
    }

    /**
     * options.start and options.end must be JSON strings, not objects, each holding a name and
     * coordinate.latitude / coordinate.longitude, e.g.
     * "{\"name\":\"A\",\"coordinate\":{\"latitude\":39.9,\"longitude\":116.4}}". The callback is
     * not invoked; the result arrives through onCalculateRouteSuccess / onCalculateRouteFailure.
     * Once the user has cancelled navigation the navigator is released and no route is planned.
     */
    @UniJSMethod
    public void calculateDriveRoute(JSONObject options, UniJSCallback callback){

        // 起点
        JSONObject startJSON = JSONObject.parseObject(options.getString("start"));
        JSONObject endJSON = JSONObject.parseObject(options.getString("end"));

        // Each coordinate is read as a Double and unboxed into LatLng, so latitude and longitude
        // must both be present under coordinate.
        LatLng startLatLng = new LatLng(startJSON.getJSONObject("coordinate").getDouble("latitude"), startJSON.getJSONObject("coordinate").getDouble("longitude"));
        // Only name and coordinate are supplied; the third NaviPoi argument is null.
        NaviPoi startPoi = new NaviPoi(startJSON.getString("name"), startLatLng, null);

        // 终点
        LatLng endLatLng = new LatLng(endJSON.getJSONObject("coordinate").getDouble("latitude"), endJSON.getJSONObject("coordinate").getDouble("longitude"));
        NaviPoi endPoi = new NaviPoi(endJSON.getString("name"), endLatLng, null);

        // 计算驾车路径
        if (mAMapNavi != null) {
            // Passes null for waypoints and uses the multi-route default strategy.
            mAMapNavi.calculateDriveRoute(startPoi, endPoi, null, PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES_DEFAULT);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Forwarded so the map view pauses and resumes together with the host activity.
        mAMapNaviView.onResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mAMapNaviView.onPause();

    }

    /**
     * Also called directly from onNaviCancel, so it can run before the host activity is really
     * destroyed; the field is cleared then, so a later call tears nothing down twice.
     * AMapNavi.destroy is static and releases the shared instance, so the next getInstance builds
     * a fresh one.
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
        // Initialisation failure only shows a short toast; unlike success, it sends no event to
        // JS.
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

    /**
     * Only this AMapCalcRouteResult overload acts on success; the int[] overload further down is
     * empty.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        Log.i(TAG, "calculateRouteSuccess");
        // The event fires before navigation starts and carries no route data.
        fireEvent("calculateRouteSuccess");
        // 1：GPS 导航，2：模拟导航
        if(isGpsEnabled(context)) {
            // The GPS branch stops any running navigation before starting; the emulator branch
            // starts without stopping. Example: with location switched off, isGpsEnabled is false
            // and EMULATOR runs at the speed of 60 set in initComponentHostView.
            mAMapNavi.stopNavi();
            mAMapNavi.startNavi(NaviType.GPS);
        }else{
            mAMapNavi.startNavi(NaviType.EMULATOR);
        }
    }
    /**
     * From API 28 (P) it checks the overall location switch, below that the GPS provider alone; so
     * with location on in a network-only mode, Android 9 reports true and starts GPS navigation,
     * while Android 8 reports false and starts emulated navigation.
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
        // No location service gives false, which selects emulated navigation.
        return false;
    }
    /**
     * Failure reported through this overload is ignored; only the int overload below reacts.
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
