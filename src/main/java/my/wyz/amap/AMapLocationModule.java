/*
 * Exposes AMap location tracking and the permission helpers of AMapAbstractModule to JavaScript as
 * a uni-app module. The usual order is setApiKey, which requests location permissions and sets
 * privacy flags and the key, then initAMapLocation, which builds or reuses the client, listener
 * and options, then startLocation and stopLocation. startLocation and stopLocation dereference
 * mLocationClient, so initAMapLocation must have succeeded first. The remaining JS methods forward
 * to the base class, and onRequestPermissionsResult shows a settings dialog for each denied
 * location permission.
 */
package my.wyz.amap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class AMapLocationModule extends AMapAbstractModule {

    String TAG = "AMapLocationModule";

    /**
     * These three fields persist across JS calls. onActivityDestroy clears only the client, so a
     * later initAMapLocation reuses the listener and option objects with a new client.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Runs on the UI thread, where the permission requests are issued against the current
     * activity; the callback is never invoked.
     */
    @UniJSMethod(uiThread = true)
    public void setApiKey(JSONObject options, UniJSCallback callback){
        applyFineLocationPermission();
        // From API 29 (Q) background location needs its own request in addition to fine location.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
            applyBackLocationPermission();
        }
        Log.i(TAG, "androidKey:" + options.getString("androidKey"));
        // The privacy flags are set here and again in initAMapLocation, in both cases before any
        // AMapLocationClient is constructed.
        AMapLocationClient.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mUniSDKInstance.getContext(), true);
        AMapLocationClient.setApiKey(options.getString("androidKey"));
    }
    @UniJSMethod(uiThread = false)
    public void initAMapLocation(JSONObject options, UniJSCallback callback) throws Exception {
        // Only fine location is checked. Without it nothing is created and the callback receives
        // false.
        if (isFineLocationPermissionGranted()) {
            AMapLocationClient.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(mUniSDKInstance.getContext(), true);
            // A missing interval gives null, and unboxing it for setInterval throws
            // NullPointerException, so callers must pass it.
            Integer interval = options.getInteger("interval");
            // Client and listener are created lazily and kept, so repeated init calls only reapply
            // the options.
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(mUniSDKInstance.getContext());
            }
            if (mLocationListener == null) {
                mLocationListener = new AMapLocationClientImpl(mUniSDKInstance);
            }
            mLocationClient.setLocationListener(mLocationListener);

            if (mLocationOption == null) {
                mLocationOption = new AMapLocationClientOption();
            }
            // Address lookup is turned off, the HTTP timeout is 5000 and the mode is high
            // accuracy. The same option object is mutated and set on the client on every init.
            mLocationOption.setNeedAddress(false).setInterval(interval).setHttpTimeOut(5000);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            if (mLocationClient != null) {
                mLocationClient.setLocationOption(mLocationOption);
            }
            Log.i(TAG,  "locationClient:" + mLocationClient);
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    @UniJSMethod(uiThread = false)
    public void startLocation(JSONObject options, UniJSCallback callback){
        // Stopping first makes a running session restart with the current options instead of
        // continuing under the old ones.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    @UniJSMethod(uiThread = false)
    public void stopLocation(JSONObject options, UniJSCallback callback){
        mLocationClient.stopLocation();
    }


    @UniJSMethod(uiThread = false)
    public void fineLocationPermissionGranted(JSONObject options, UniJSCallback callback){
        callback.invoke(isFineLocationPermissionGranted());
    }

    @UniJSMethod(uiThread = false)
    public void requestFineLocationPermission(JSONObject options, UniJSCallback callback){
        applyFineLocationPermission();
    }

    @UniJSMethod(uiThread = false)
    public void backLocationPermissionGranted(JSONObject options, UniJSCallback callback){
        // Below Q there is no separate background permission, so fine location permission is
        // reported in its place.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
            callback.invoke(isBackLocationPermissionGranted());
        }else{
            callback.invoke(isFineLocationPermissionGranted());
        }
    }

    @UniJSMethod(uiThread = false)
    public void requestBackLocationPermission(JSONObject options, UniJSCallback callback){
        // Below Q nothing is requested, and the callback is never invoked in either case.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
            applyBackLocationPermission();
        }
    }

    @UniJSMethod(uiThread = false)
    public void ignoreBatteryOptimizationsGranted(JSONObject options, UniJSCallback callback){
        callback.invoke(isIgnoreBatteryOptimizationGranted());
    }


    @UniJSMethod(uiThread = false)
    public void requestIgnoreBatteryOptimizations(JSONObject options, UniJSCallback callback){
        applyIgnoreBatteryOptimization();
    }

    @UniJSMethod(uiThread = false)
    public void accessNotificationPermissionGranted(JSONObject options, UniJSCallback callback){
        callback.invoke(isAccessNotificationPermissionGranted());
    }

    @UniJSMethod(uiThread = false)
    public void requestAccessNotificationPermission(JSONObject options, UniJSCallback callback){
        // Below API 26 nothing happens, matching the check that reports notifications enabled
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyAccessNotificationPermission();
        }
    }


    @UniJSMethod(uiThread = false)
    public void sendAlwaysNotification(JSONObject options, UniJSCallback callback){
        // Missing title or content keys pass null through to the notification fields.
        sendNotification(options.getString("title"), options.getString("content"));
    }

    @UniJSMethod(uiThread = false)
    public void openSecurityApp(JSONObject options, UniJSCallback callback){
        openSecurityManager();
    }

    @UniJSMethod(uiThread = false)
    public void openAutoStartUpSetting(JSONObject options, UniJSCallback callback){
        openAutoStartUpManager();
    }

    @UniJSMethod(uiThread = false)
    public void openAppSetting(JSONObject options, UniJSCallback callback){
        goToSettings();
    }
    @Override
    public void onActivityDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // The listener and option are kept, so a later initAMapLocation creates a new client but
        // reuses them.
        mLocationClient = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both location permissions share REQUEST_CODE, so the loop tells them apart by name over
        // the parallel arrays and shows one dialog for each denied entry. Other request codes go
        // straight to super.
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        buildDialog("温馨提示", "请设置位置权限");
                    }
                } else if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        buildDialog("温馨提示", "请设置后台定位权限");
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
