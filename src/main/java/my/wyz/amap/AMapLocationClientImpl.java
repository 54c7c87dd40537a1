/*
 * Receives location updates from the AMap client and forwards each one to the JS side as a global
 * event. Each callback flattens the location into a fastjson object through location2Json, puts it
 * under the key location and fires it through the SDK instance passed to the constructor. That
 * instance must be set before the first update arrives.
 */
package my.wyz.amap;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import java.util.HashMap;
import java.util.Map;

public class AMapLocationClientImpl implements AMapLocationListener {

    /**
     * Event name that JS listeners subscribe to for every location update.
     */
    String LOCATION_EVENT = "wyzAMapLocation";
    String TAG = "AMapLocationClientImpl";
    AbsSDKInstance mUniSDKInstance = null;

    public AMapLocationClientImpl(AbsSDKInstance mUniSDKInstance) {
        Log.i("TestModule","AbsSDKInstance:"+mUniSDKInstance);
        this.mUniSDKInstance = mUniSDKInstance;
    }

    /**
     * Runs on every update, including failed fixes. The errorCode and errorInfo keys in the
     * payload tell the JS side which kind of update it received.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.i(TAG,  "location:" + aMapLocation);
        Map<String, Object> data = new HashMap<>();
        data.put("location", location2Json(aMapLocation));
        mUniSDKInstance.fireGlobalEventCallback(LOCATION_EVENT, data);
        Log.i(TAG,  "发送全局事件回调:" + LOCATION_EVENT);
    }

    private JSONObject location2Json(AMapLocation location) {
        JSONObject locationJson = new JSONObject();
        // Altitude, speed and bearing are guarded, so any Throwable from them leaves those keys
        // absent while the rest of the object is still filled.
        try {
            locationJson.put("altitude", location.getAltitude());
            // Float getters are boxed as Double, so a speed of 1.5f is stored as 1.5.
            locationJson.put("speed", Double.valueOf(location.getSpeed()));
            locationJson.put("bearing", Double.valueOf(location.getBearing()));
        } catch (Throwable e) {

        }
        locationJson.put("citycode", location.getCityCode());
        locationJson.put("adcode", location.getAdCode());
        locationJson.put("country", location.getCountry());
        locationJson.put("province", location.getProvince());
        locationJson.put("city", location.getCity());
        locationJson.put("district", location.getDistrict());
        locationJson.put("road", location.getRoad());
        locationJson.put("street", location.getStreet());
        locationJson.put("number", location.getStreetNum());
        locationJson.put("poiname", location.getPoiName());
        locationJson.put("errorCode", location.getErrorCode());
        locationJson.put("errorInfo", location.getErrorInfo());
        locationJson.put("locationType", location.getLocationType());
        locationJson.put("locationDetail", location.getLocationDetail());
        locationJson.put("aoiname", location.getAoiName());
        locationJson.put("address", location.getAddress());
        locationJson.put("floor", location.getFloor());
        locationJson.put("description", location.getDescription());
        locationJson.put("time", location.getTime());
        locationJson.put("provider", location.getProvider());
        // Coordinates are stored under the short keys lon and lat.
        locationJson.put("lon", location.getLongitude());
        locationJson.put("lat", location.getLatitude());
        locationJson.put("accuracy", Double.valueOf(location.getAccuracy()));
        locationJson.put("isOffset", location.isOffset());
        locationJson.put("isFixLastLocation", location.isFixLastLocation());
        locationJson.put("coordType", location.getCoordType());
        locationJson.put("locationQualityReport", location.getLocationQualityReport());
        return locationJson;
    }
}
