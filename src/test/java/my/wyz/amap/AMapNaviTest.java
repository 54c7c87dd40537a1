package my.wyz.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.enums.PathPlanningErrCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.PageHost;

/** The navigation module's and components' jobs, driven through the example host as a page drives them. */
@RunWith(RobolectricTestRunner.class)
public class AMapNaviTest {

    private static final String A = poi(39.90, 116.40);
    private static final String B = poi(39.95, 116.45);
    private final PageHost host = new PageHost();

    private static String poi(double latitude, double longitude) {
        return "{\"name\":\"P\",\"coordinate\":{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}}";
    }

    private static String route(String start, String end) {
        return new JSONObject().fluentPut("start", start).fluentPut("end", end).toJSONString();
    }

    @Test
    public void setApiKeySetsTheNaviKeyAfterPrivacyConsent() throws Exception {
        List<String> out = host.run("wyz-amap-navi setApiKey {\"androidKey\":\"k\"}");
        assertTrue(out.contains("permission request android.permission.ACCESS_FINE_LOCATION 1001"));
        assertTrue(out.indexOf("log NaviSetting privacy agreed true") < out.indexOf("log AMapNavi api key k"));
    }

    @Test
    public void startNaviPlansARideOnlyForTheRideType() throws Exception {
        List<String> out = host.run("wyz-amap-navi startNavi " + route(A, B));
        assertTrue(out.contains("log AMapNavi drive route 1: 7007 m"));
        assertTrue(out.contains("callback {\"data\":[1],\"type\":\"onCalculateRouteSuccess\"}"));
        String ride = new JSONObject().fluentPut("start", A).fluentPut("end", B).fluentPut("naviType", 2).toJSONString();
        assertTrue(host.run("wyz-amap-navi startNavi " + ride).contains("log AMapNavi ride route 2: 7007 m"));
        String other = ride.replace("\"naviType\":2", "\"naviType\":3");
        assertTrue(host.run("wyz-amap-navi startNavi " + other).contains("callback {\"data\":[3],\"type\":\"onCalculateRouteSuccess\"}"));
        assertTrue(host.run("activity destroy").contains("callback {\"type\":\"onExitPage\"}"));
    }

    @Test
    public void getNaviPathGivesThePlannedRouteOrNull() throws Exception {
        host.run("wyz-amap-navi startNavi " + route(A, B));
        String path = host.run("wyz-amap-navi getNaviPath 1").get(0);
        assertTrue(path, path.matches("callback \\{\"allLength\":7007,.*\"endPoint\":\\{\"latitude\":39.95,\"longitude\":116.45.*"));
        assertEquals(List.of("callback null"), host.run("wyz-amap-navi getNaviPath 2"));
    }

    @Test
    public void theDriveComponentGuidesByGpsOrEmulation() throws Exception {
        guides("wyz-amap-navi-drive calculateDriveRoute ", A, B, A);
    }

    @Test
    public void theRideComponentGuidesByGpsOrEmulation() throws Exception {
        guides("wyz-amap-navi-ride calculateRideRoute ", "{\"latitude\":39.9,\"longitude\":116.4}",
                "{\"latitude\":39.95,\"longitude\":116.45}", "{\"latitude\":39.9,\"longitude\":116.4}");
    }

    private void guides(String call, String start, String end, String same) throws Exception {
        String name = call.split(" ")[0];
        List<String> out = host.run("location on", call + route(start, end));
        assertTrue(out.containsAll(List.of("event " + name + " onInitNaviSuccess", "event " + name + " onNaviViewLoaded",
                "event " + name + " calculateRouteSuccess", "log AMapNavi guidance 1")));
        out = host.run("location off", call + route(start, end));
        assertTrue(out.contains("event " + name + " calculateRouteSuccess"));
        assertTrue(out.contains("log AMapNavi guidance 2"));
        assertTrue(host.run(call + route(start, same)).contains("toast calc route Fail:" + PathPlanningErrCode.ERROR_DISTANCE));

        assertEquals(List.of("event " + name + " onNaviSetting"), host.run("tap " + name + " settings"));
        out = host.run("tap " + name + " back");
        assertEquals("event " + name + " back", out.get(0));
        assertTrue(out.contains("log AMapNavi destroyed"));
        // Once cancelled, a new route plans nothing and the activity's end releases nothing twice.
        assertEquals(List.of(), host.run(call + route(start, end)));
        assertFalse(host.run("activity destroy").contains("log AMapNavi destroyed"));
    }
}
