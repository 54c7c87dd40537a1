/*
 * Keeps the app running as a foreground service whose notification, when tapped, opens the app's
 * most recently seen top activity. On each start it fills null static title and content fields
 * with defaults, records this package's top activity name in a shared static field, and posts the
 * notification with a CLICK_NOTIFICATION intent.
 */
package my.wyz.amap;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class ForegroundService extends Service {

    public static String notifyTitle;
    public static String notifyContent;
    public static String mainActivityName;
    String TAG = "ForegroundService";

    private Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        // The system will not recreate this service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    private void startForeground() {
        if (notifyTitle == null) {
            notifyTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        if (notifyContent == null) {
            notifyContent = "请不要关闭此通知";
        }
        try {
            ComponentName activity = getTopActivity();
            // When none of this package's tasks is found, the name stored by an earlier call is
            // reused.
            if (activity != null){
                Log.i(TAG, "startForeground: "+activity);
                mainActivityName = activity.getClassName();
            }
            Intent intent = new Intent(this, Class.forName(mainActivityName));
            intent.setAction("CLICK_NOTIFICATION");
            startForeground(13691, NotificationUtils.createNotification(this, notifyTitle, notifyContent, intent));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private ComponentName getTopActivity() {
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are scanned, and the first match in the system's order wins.
        List<ActivityManager.RunningTaskInfo>runningTasks = manager.getRunningTasks(100);
        // 返回属于本应用包名的第一个任务的顶部 Activity
        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
            if (taskInfo.topActivity.getPackageName().equals(getPackageName())) {
                return taskInfo.topActivity;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
