package my.wyz.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.PageHost;

/** The location module's jobs, driven through the example host as a page drives them. */
@RunWith(RobolectricTestRunner.class)
public class AMapLocationModuleTest {

    private static final String PACKAGE = "package:com.syralor.qigewu.drive";
    private final PageHost host = new PageHost();

    /** What the page and the user see: the output without its log lines. */
    private List<String> screen(String... lines) throws Exception {
        List<String> out = host.run(lines);
        out.removeIf(line -> line.startsWith("log "));
        return out;
    }

    private static long count(List<String> out, String prefix) {
        return out.stream().filter(line -> line.startsWith(prefix)).count();
    }

    private List<String> granted() throws Exception {
        return host.run("wyz-amap-location requestFineLocationPermission", "permission granted",
                "wyz-amap-location initAMapLocation {\"interval\":1000}");
    }

    @Test
    public void setApiKeyAsksForLocationOnlyWhenNotGranted() throws Exception {
        List<String> out = host.run("wyz-amap-location setApiKey {\"androidKey\":\"k1\"}");
        assertTrue(out.contains("permission request android.permission.ACCESS_FINE_LOCATION 1001"));
        assertTrue(out.contains("permission request android.permission.ACCESS_BACKGROUND_LOCATION 1001"));
        assertTrue(out.contains("log AMapLocationClient privacy agreed true"));
        assertTrue(out.contains("log AMapLocationClient api key k1"));

        host.run("permission granted", "wyz-amap-location requestFineLocationPermission", "permission granted");
        out = host.run("wyz-amap-location setApiKey {\"androidKey\":\"k2\"}");
        assertEquals(0, count(out, "permission request"));
        assertTrue(out.contains("log AMapLocationClient api key k2"));
    }

    @Test
    public void initAMapLocationAnswersWhetherFineLocationIsGranted() throws Exception {
        List<String> out = host.run("wyz-amap-location initAMapLocation {\"interval\":1000}", "wyz-amap-location startLocation");
        assertTrue(out.contains("callback false"));
        assertEquals(1, count(out, "error java.lang.NullPointerException"));

        assertTrue(granted().contains("callback true"));
        assertEquals(1, count(host.run("wyz-amap-location initAMapLocation {}"), "error java.lang.NullPointerException"));
    }

    @Test
    public void everyFixReachesThePageUntilLocationStops() throws Exception {
        granted();
        List<String> out = host.run("wyz-amap-location startLocation", "gps 39.9 116.4 3.5", "gps 39.91 116.41 4");
        assertEquals(2, count(out, "global wyzAMapLocation"));
        String last = out.stream().filter(line -> line.startsWith("global")).reduce((first, second) -> second).get();
        assertTrue(last, last.matches("global wyzAMapLocation .*\"lon\":116.41,.*\"speed\":4.0.*"));
        assertTrue(last, last.contains("\"lat\":39.91,"));

        assertEquals(0, count(host.run("wyz-amap-location stopLocation", "gps 39.92 116.42"), "global"));
        assertEquals(1, count(host.run("wyz-amap-location startLocation", "gps 39.92 116.42"), "global"));
        assertEquals(0, count(host.run("activity destroy", "gps 39.93 116.43"), "global"));
    }

    @Test
    public void statusQueriesFollowThePhone() throws Exception {
        String[] queries = {"wyz-amap-location fineLocationPermissionGranted", "wyz-amap-location backLocationPermissionGranted",
            "wyz-amap-location ignoreBatteryOptimizationsGranted", "wyz-amap-location accessNotificationPermissionGranted"};
        assertEquals(List.of("callback false", "callback false", "callback false", "callback true"), screen(queries));
        host.run("wyz-amap-location setApiKey {\"androidKey\":\"k\"}", "permission granted",
                "wyz-amap-location requestFineLocationPermission", "permission granted", "exempt on", "notifications off");
        assertEquals(List.of("callback true", "callback true", "callback true", "callback false"), screen(queries));
    }

    @Test
    public void requestsOpenThePromptOrTheSettingsScreen() throws Exception {
        assertEquals(List.of("permission request android.permission.ACCESS_BACKGROUND_LOCATION 1001"),
                screen("wyz-amap-location requestBackLocationPermission"));
        assertEquals(List.of("activity android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS " + PACKAGE),
                screen("wyz-amap-location requestIgnoreBatteryOptimizations"));
        assertEquals(List.of(), screen("exempt on", "wyz-amap-location requestIgnoreBatteryOptimizations"));
        assertEquals(List.of(), screen("wyz-amap-location requestAccessNotificationPermission"));
        List<String> out = screen("notifications off", "wyz-amap-location requestAccessNotificationPermission");
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).matches("activity android.settings.APP_NOTIFICATION_SETTINGS .*APP_PACKAGE=com.syralor.qigewu.drive.*"));
    }

    @Test
    public void aDeniedLocationPromptLeadsToTheAppsSettings() throws Exception {
        List<String> out = host.run("wyz-amap-location requestFineLocationPermission", "permission denied");
        assertTrue(out.contains("dialog 温馨提示 | 请设置位置权限"));
        assertEquals(List.of("activity android.settings.APPLICATION_DETAILS_SETTINGS " + PACKAGE),
                screen("dialog 去设置"));

        out = host.run("wyz-amap-location requestBackLocationPermission", "permission denied", "dialog 取消");
        assertTrue(out.contains("dialog 温馨提示 | 请设置后台定位权限"));
        assertEquals(0, count(out, "activity"));
        assertEquals(0, count(host.run("wyz-amap-location requestFineLocationPermission", "permission granted"), "dialog"));
    }

    @Test
    public void theAlwaysOnNotificationShowsTheTextAndOpensTheApp() throws Exception {
        assertTrue(host.run("wyz-amap-location sendAlwaysNotification {\"title\":\"T1\",\"content\":\"C1\"}").contains(
                "notification T1 | C1 | CLICK_NOTIFICATION com.syralor.qigewu.drive/io.dcloud.PandoraEntryActivity"));
        assertTrue(host.run("wyz-amap-location sendAlwaysNotification {\"title\":\"T2\",\"content\":\"C2\"}").contains(
                "notification T2 | C2 | CLICK_NOTIFICATION com.syralor.qigewu.drive/io.dcloud.PandoraEntryActivity"));
    }

    @Test
    public void phoneMakersSettingsOpenOnlyWhenTheirAppIsThere() throws Exception {
        assertEquals(List.of(), screen("phone Xiaomi", "wyz-amap-location openSecurityApp"));
        assertEquals(List.of("activity android.intent.action.MAIN com.miui.securitycenter/.Main"),
                screen("phone Xiaomi com.miui.securitycenter", "wyz-amap-location openSecurityApp"));
        assertEquals(List.of("activity android.intent.action.MAIN com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
                screen("wyz-amap-location openAutoStartUpSetting"));
        assertEquals(List.of(), screen("phone xiaomi", "wyz-amap-location openAutoStartUpSetting"));
        assertEquals(List.of("activity android.settings.APPLICATION_DETAILS_SETTINGS " + PACKAGE),
                screen("wyz-amap-location openAppSetting"));
    }
}
