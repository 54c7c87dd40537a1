/*
 * Provides shared helpers for uni-app modules that need device location: checking and requesting
 * fine and background location permission, battery-optimization exemption and notification access,
 * a dialog that leads to app settings, starting a foreground service with a notification, and
 * launching manufacturer security or auto-start apps. Each apply method first calls its matching
 * is...Granted check. If the check fails, it either requests a runtime permission through the
 * current activity with REQUEST_CODE or opens a system settings screen through openDeviceSetting.
 * Manufacturer launches pick a package from Build.MANUFACTURER, go through openThirdApp, and fall
 * back to the app details screen if launching throws. Every context use goes through
 * mUniSDKInstance.getContext().
 */
package my.wyz.amap;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Subclasses expose these helpers as JS methods and receive runtime permission results tagged with
 * REQUEST_CODE in onRequestPermissionsResult.
 */
public abstract class AMapAbstractModule extends UniModule {
    /**
     * Fine and background location requests both use this one code, so a result handler must tell
     * them apart by permission name, not by code.
     */
    public static int REQUEST_CODE = 1001;
    String TAG = "AMapAbstractModule";
    /**
     * Marker value rather than a real settings action; openDeviceSetting compares against it to
     * build the notification-settings intent instead of a package-URI intent.
     */
    String NOTIFICATION = "NOTIFICATION";

    /**
     * 构建原生Dialog
     *
     * @param title   Dialog的标题
     * @param content Dialog的内容
     */
    protected void buildDialog(String title, String content) {
        // The dialog is built on the module's context. The positive button opens this app's
        // details settings, and the negative button only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mUniSDKInstance.getContext())
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSettings();
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 前往应用权限设置界面
     */
    protected void goToSettings() {
        // openDeviceSetting attaches a package URI for this app, so the details screen opens on
        // this app rather than on a generic list.
        openDeviceSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    /**
     * 发送常驻通知
     */
    protected void sendNotification(String title, String content) {
        // Title, content and the entry activity name reach the service through static fields
        // rather than intent extras. They are assigned before the start call so they are in place
        // when the service starts.
        ForegroundService.notifyTitle = title;
        ForegroundService.notifyContent = content;
        ForegroundService.mainActivityName = "io.dcloud.PandoraEntryActivity";
        Intent intent = new Intent(mUniSDKInstance.getContext(), ForegroundService.class);
        Log.i(TAG, "sendNotification: " + Build.VERSION.SDK_INT);
        // startForegroundService exists only from API 26 (O), so older versions fall back to plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mUniSDKInstance.getContext().startForegroundService(intent);
        } else {
            mUniSDKInstance.getContext().startService(intent);
        }
    }

    /**
     * 申请 前台定位是否授权
     */
    protected void applyFineLocationPermission() {
        if (!isFineLocationPermissionGranted()) {
            // The cast requires the SDK context to be an Activity, otherwise it throws
            // ClassCastException. The request is skipped entirely when the permission is already
            // granted.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        }
    }

    /**
     * 申请 后台定位是否授权
     */
    protected void applyBackLocationPermission() {
        if (!isBackLocationPermissionGranted()) {
            // ACCESS_BACKGROUND_LOCATION exists as a separate permission only from API 29;
            // AMapLocationModule calls this only on Q and later.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE);
        }
    }

    /**
     * 申请 忽略电池优化
     */
    protected void applyIgnoreBatteryOptimization() {
        if (!isIgnoreBatteryOptimizationGranted()) {
            // The exemption prompt is reached through openDeviceSetting, which supplies the
            // package URI naming this app that this action is sent with.
            openDeviceSetting(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }
    }

    /**
     * 申请 开启通知权限
     */
    protected void applyAccessNotificationPermission() {
        if (!isAccessNotificationPermissionGranted()) {
            // Passing the NOTIFICATION marker makes openDeviceSetting build the app notification
            // settings intent instead of a package-URI intent.
            openDeviceSetting(NOTIFICATION);
        }
    }

    /**
     * 是否授权 忽略电池优化
     */
    protected boolean isIgnoreBatteryOptimizationGranted() {
        PowerManager powerManager = (PowerManager) mUniSDKInstance.getContext().getSystemService(Service.POWER_SERVICE);
        // Reports false when the PowerManager service is unavailable, so a missing service counts
        // as not exempt.
        return null != powerManager && powerManager.isIgnoringBatteryOptimizations(mUniSDKInstance.getContext().getPackageName());
    }

    /**
     * 是否授权 后台定位权限
     */
    protected boolean isBackLocationPermissionGranted() {
        // Returns true only when checkSelfPermission reports PERMISSION_GRANTED; any other result
        // returns false.
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 是否授权 前台定位权限
     */
    protected boolean isFineLocationPermissionGranted() {
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 是否授权 通知权限
     */
    protected boolean isAccessNotificationPermissionGranted() {
        NotificationManager notificationManager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 the check is skipped and notifications are reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.areNotificationsEnabled();
        }
        return true;
    }


    /**
     * 跳转权限管家
     */
    protected void openSecurityManager() {
        // Manufacturer strings are compared exactly and case-sensitively. A manufacturer matching
        // no branch leads to no action and no fallback.
        String brand = Build.MANUFACTURER;
        Log.i(TAG, "openSecurityManager: " + brand);
        try {
            if ("HUAWEI".equals(brand)) {
                openThirdApp("com.huawei.systemmanager");
            } else if ("Xiaomi".equals(brand)) {
                openThirdApp("com.miui.securitycenter");
            } else if ("OPPO".equals(brand)) {
                openThirdApp("com.coloros.phonemanager");
            } else if ("vivo".equals(brand)) {
                openThirdApp("com.iqoo.secure");
            } else if ("Meizu".equals(brand)) {
                openThirdApp("com.meizu.safe");
            } else if ("Samsung".equals(brand)) {
                openThirdApp("com.samsung.android.sm_cn");
            } else if ("ZTE".equals(brand)) {
                openThirdApp("com.zte.heartyservice");
            } else if ("360".equals(brand)) {
                openThirdApp("com.qihoo.security");
            } else if ("LG".equals(brand)) {
                openThirdApp("com.lge.permissionmanager");
            } else if ("OnePlus".equals(brand)) {
                openThirdApp("com.oneplus.security");
            }
        } catch (Exception e) {
            // Only an exception falls back to the app details screen. A package that is not
            // installed yields no launch intent in openThirdApp, so nothing opens and no fallback
            // happens.
            Log.e(TAG, "打开手机管家失败", e);
            goToSettings();
        }
    }

    /**
     * 跳转自启动管理
     */
    protected void openAutoStartUpManager() {
        // Uses the same manufacturer-to-package mapping as openSecurityManager. Three branches
        // also pass an explicit component so the auto-start screen opens directly, while the
        // others open the package's launcher activity.
        String brand = Build.MANUFACTURER;
        try {
            if ("HUAWEI".equals(brand)) {
                openThirdApp("com.huawei.systemmanager");
            } else if ("Xiaomi".equals(brand)) {
                openThirdApp("com.miui.securitycenter", getXiaomiSecurityComponentName());
            } else if ("OPPO".equals(brand)) {
                openThirdApp("com.coloros.phonemanager");
            } else if ("vivo".equals(brand)) {
                openThirdApp("com.iqoo.secure", getVivoSecurityComponentName());
            } else if ("Meizu".equals(brand)) {
                openThirdApp("com.meizu.safe");
            } else if ("Samsung".equals(brand)) {
                openThirdApp("com.samsung.android.sm_cn", getSamSungSecurityComponent());
            } else if ("ZTE".equals(brand)) {
                openThirdApp("com.zte.heartyservice");
            } else if ("360".equals(brand)) {
                openThirdApp("com.qihoo.security");
            } else if ("LG".equals(brand)) {
                openThirdApp("com.lge.permissionmanager");
            } else if ("OnePlus".equals(brand)) {
                openThirdApp("com.oneplus.security");
            }
        } catch (Exception e) {
            // Falls back to the app details screen without logging the failure.
            goToSettings();
        }
    }

    private ComponentName getHuaWeiSecurityComponentName() {
        ComponentName componentName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
        } else {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        }
        return componentName;
    }

    private ComponentName getXiaomiSecurityComponentName() {
        // Flattened form is package/class. Here the class name is written in full.
        return ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    private ComponentName getOppoSecurityComponentName() {
        return new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
    }

    private ComponentName getVivoSecurityComponentName() {
        // The leading dot makes the class name relative to the package before the slash.
        return ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");
    }

    protected ComponentName getSamSungSecurityComponent() {
        return ComponentName.unflattenFromString("com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity");
    }

    protected void openThirdApp(String packageName) {
        // A null component leaves the package's own launcher activity as the target.
        openThirdApp(packageName, null);
    }

    protected void openThirdApp(String packageName, ComponentName componentName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case the method silently does nothing.
        Intent intent = mUniSDKInstance.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (null != intent) {
            if (componentName != null) {
                // Replacing the component retargets the launch intent to the given activity. The
                // component may live in a different package from packageName, so the lookup above
                // only confirms that the first package exists.
                intent.setComponent(componentName);
            }
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }

    /**
     * 打开指定action代表的设置
     */
    protected void openDeviceSetting(String action) {
        // The NOTIFICATION marker selects app notification settings, addressed by package extra
        // from API 26. Any other action gets a package URI naming this app, for example
        // package:com.syralor.qigewu.drive.
        Intent mIntent = new Intent();
        if(NOTIFICATION.equals(action)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, mUniSDKInstance.getContext().getPackageName());
            } else {
                mIntent.putExtra("app_package", mUniSDKInstance.getContext().getPackageName());
                mIntent.putExtra("app_uid", mUniSDKInstance.getContext().getApplicationInfo().uid);
            }
        }else {
            mIntent.setAction(action);
            Uri uri = Uri.fromParts("package", mUniSDKInstance.getContext().getPackageName(), null);
            mIntent.setData(uri);
            // NEW_TASK is added only on this branch; the notification branch starts without it.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mUniSDKInstance.getContext().startActivity(mIntent);
    }

}
