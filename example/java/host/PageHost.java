/*
 * Drives a plug-in's modules and components from text lines and records, in order, what each line
 * caused. run(String...) clears the output and passes each line to runLine. The first line that
 * does something calls start, which builds the entry activity, the page instance and every
 * registered module. Known first words change the phone, and any other line is a plug-in call.
 * After every line, settle drains the main looper, starts queued services, and reports activity
 * starts, dialogs, toasts and finished activities, while emit, the single writer of the output,
 * puts pending log lines before each entry.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNaviViewListener;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadows.ShadowAMapNavi;
import shadows.ShadowAMapNaviView;
import shadows.ShadowAmapNaviPage;

/**
 * The example host. Under Robolectric it does the uni-app runtime's part: it reads the plug-in's
 * registration, creates the modules on a PandoraEntryActivity and each component on first use,
 * runs page calls line by line, and prints, a line each, what happened. The format of the calls
 * is in the README. Start: mvn -q test -Dtest=PageHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PageHost implements AbsSDKInstance.EventListener, UniJSCallback {

    /**
     * Lines reported since the last run(String...) call; emit appends to it, and run clears and
     * copies it.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * Every plug-in entry from the registration file by name, modules and components alike; call
     * uses it to build a component the first time its name is called.
     */
    private final Map<String, JSONObject> registered = new HashMap<>();
    /**
     * Live modules and components by name in creation order, which is also the order of lifecycle
     * hooks and permission answers.
     */
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    /**
     * The view each component created, which the tap line uses to reach its navigation-view
     * listener.
     */
    private final Map<String, View> views = new HashMap<>();
    /**
     * One controller per service class name, so a second start intent reaches the running service
     * instead of a new one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Activities watched for finishing: the entry activity plus any opened by an open line; settle
     * drops each one once it finishes.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application app;
    private ActivityController<PandoraEntryActivity> controller;
    private UniSDKInstance instance;
    /**
     * Permissions of the pending prompt, or null when none waits; answer clears it, so each prompt
     * can be answered only once.
     */
    private String[] prompt;
    private int promptCode;
    /**
     * Index of the first log entry emit has not yet looked at.
     */
    private int logsSeen;
    /**
     * Count of toasts already reported, so settle reports only a new one.
     */
    private int toastsSeen;
    /**
     * Grows by one per service start, giving each startCommand a distinct start id.
     */
    private int startId;
    /**
     * The dialog last reported; press clicks its buttons, and settle reports a dialog only when a
     * different one shows.
     */
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        // Each line is echoed with a leading > and followed by what it caused, so the output reads
        // as a transcript.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            System.out.println("> " + line);
            run(line).forEach(System.out::println);
        }
    }

    /** Runs lines of page calls and returns what happened, a line each. */
    public List<String> run(String... lines) throws Exception {
        // Everything but the output survives between calls, so several run calls act as one
        // session on the same activity and plug-ins.
        out.clear();
        for (String line : lines) {
            runLine(line);
        }
        // A copy, so later runs do not change the list the caller holds.
        return new ArrayList<>(out);
    }

    private void runLine(String line) throws Exception {
        // Blank lines and lines starting with # are skipped before start, so a file of only
        // comments starts nothing.
        if (line.isBlank() || line.trim().startsWith("#")) {
            return;
        }
        // Words split on any run of whitespace; for example, gps 30.5 114.3 12 gives four words.
        String[] words = line.trim().split("\\s+");
        if (controller == null) {
            start();
        }
        // A failing line becomes an error line and is still settled, so later lines keep running.
        try {
            switch (words[0]) {
                case "permission":
                    // Any word other than granted counts as a denial.
                    answer("granted".equals(words[1]));
                    break;
                case "dialog":
                    press(words[1]);
                    break;
                case "phone":
                    // For example, phone maker com.a com.b sets the manufacturer to maker and
                    // installs com.a and com.b.
                    ShadowBuild.setManufacturer(words[1]);
                    for (String packageName : Arrays.copyOfRange(words, 2, words.length)) {
                        install(packageName);
                    }
                    break;
                case "location":
                    // For location, notifications and exempt, only the word on turns the setting
                    // on.
                    shadowOf(system(LocationManager.class)).setLocationEnabled("on".equals(words[1]));
                    break;
                case "notifications":
                    shadowOf(system(NotificationManager.class)).setNotificationsEnabled("on".equals(words[1]));
                    break;
                case "exempt":
                    shadowOf(system(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), "on".equals(words[1]));
                    break;
                case "gps":
                    gps(words);
                    break;
                case "activity":
                    lifecycle(words[1]);
                    break;
                case "open":
                    // Builds the named activity class through its whole start-up and keeps it, so
                    // settle can report when it finishes.
                    activities.add(Robolectric.buildActivity(Class.forName(words[1]).asSubclass(Activity.class)).setup().get());
                    break;
                case "tap":
                    // The component must have been called before, since its view is made on its
                    // first call; back cancels navigation and any other word opens the settings.
                    AMapNaviViewListener listener = ((ShadowAMapNaviView) Shadow.extract(views.get(words[1]))).listener;
                    if ("back".equals(words[2])) {
                        listener.onNaviCancel();
                    } else {
                        listener.onNaviSetting();
                    }
                    break;
                default:
                    // Splitting into at most three parts keeps the JSON argument whole even when
                    // it holds spaces; for example, nav start {"a": 1} gives nav, start and {"a":
                    // 1}.
                    String[] call = line.trim().split("\\s+", 3);
                    call(call[0], call[1], call.length > 2 ? call[2] : null);
            }
        } catch (InvocationTargetException e) {
            emit("error " + e.getCause());
        } catch (Exception e) {
            emit("error " + e);
        }
        settle();
    }

    private void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new app process: no navigation engine or route page is left from an earlier run.
        ShadowAMapNavi.reset();
        ShadowAmapNaviPage.reset();
        // Logs written before the host started are not reported.
        logsSeen = ShadowLog.getLogs().size();
        // setup takes the entry activity through create, start and resume.
        controller = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        activities.add(controller.get());
        instance = new UniSDKInstance(controller.get());
        // Events from the instance come back to onGlobalEvent and onComponentEvent here.
        instance.eventListener = this;
        // The host is the phone's permission prompt: it shows each request, and the user answers it.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                // Only the latest request is kept; a new one replaces one not yet answered, and
                // its code is what the answer reports.
                prompt = permissions;
                promptCode = requestCode;
                emit("permission request " + String.join(",", permissions) + " " + requestCode);
                // Returning true marks the request as handled, so the answer comes only from a
                // permission line.
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        // The registration file is read from the app's assets: nativePlugins holds groups, each
        // with a plugins list of name, type and class.
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registration.getJSONArray("nativePlugins")) {
                for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) entry;
                    registered.put(plugin.getString("name"), plugin);
                    // Only modules are made here, through a no-argument constructor; components
                    // wait for their first call.
                    if ("module".equals(plugin.getString("type"))) {
                        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
                        module.mUniSDKInstance = instance;
                        plugins.put(plugin.getString("name"), module);
                    }
                }
            }
        }
    }

    private void call(String name, String method, String argument) throws Exception {
        Object plugin = plugins.get(name);
        if (plugin == null) {
            JSONObject registration = registered.get(name);
            if (registration == null) {
                throw new IllegalArgumentException("nothing registered as " + name);
            }
            // Components get a null parent container and empty component data, and their view is
            // created at once.
            UniComponent<?> component = (UniComponent<?>) Class.forName(registration.getString("class"))
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, new AbsComponentData());
            plugins.put(name, component);
            views.put(name, component.createView());
            plugin = component;
        }
        // The first public method with this name that carries UniJSMethod is invoked, with the
        // argument parsed as JSON into its first parameter's type, or null if there is none, and
        // this host as the callback.
        for (Method m : plugin.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                m.invoke(plugin, argument == null ? null : JSON.parseObject(argument, m.getParameterTypes()[0]), this);
                return;
            }
        }
        throw new NoSuchMethodException(name + " " + method);
    }

    private void answer(boolean granted) {
        if (prompt == null) {
            throw new IllegalStateException("no permission prompt");
        }
        // The prompt is cleared before the plug-ins hear the answer, so a request made in response
        // opens a new prompt instead of being lost.
        String[] permissions = prompt;
        prompt = null;
        int[] results = new int[permissions.length];
        // Every permission in the prompt gets the same answer.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granting also changes the app's permission state, so later checks pass; a denial
            // leaves it as it was.
            shadowOf(app).grantPermissions(permissions);
        }
        // Only modules hear the answer, in creation order; components are skipped.
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniModule) {
                ((UniModule) plugin).onRequestPermissionsResult(promptCode, permissions, results);
            }
        }
    }

    private void press(String text) {
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog on screen");
        }
        // Looks in the positive, negative and neutral button slots in that order and clicks the
        // first visible one whose text equals the word, for example dialog OK.
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            TextView button = dialog.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    /** An app with a launcher activity, installed on the phone. */
    private void install(String packageName) {
        // The launcher activity is the package name plus .Main, for example com.a.Main.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        // The MAIN and LAUNCHER filter makes the package manager report the app as launchable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    private void gps(String[] words) {
        // A gps line gives latitude, longitude and an optional speed; accuracy is always 5.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(words[1]));
        fix.setLongitude(Double.parseDouble(words[2]));
        if (words.length > 3) {
            fix.setSpeed(Float.parseFloat(words[3]));
        }
        fix.setAccuracy(5);
        // Each fix comes a minute after the line before it, so that any location interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(system(LocationManager.class)).simulateLocation(fix);
    }

    private void lifecycle(String action) throws Exception {
        switch (action) {
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "destroy":
                // destroy walks the activity through pause and stop first.
                controller.pause().stop().destroy();
                break;
            default:
                throw new IllegalArgumentException("activity " + action);
        }
        // For example, pause gives onActivityPause.
        String hook = "onActivity" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
        // Every plug-in needs a public no-argument method of that name, or the line ends in an
        // error at that plug-in; the loop runs over a copy so changes to plugins during a hook
        // cannot break it.
        for (Object plugin : new ArrayList<>(plugins.values())) {
            plugin.getClass().getMethod(hook).invoke(plugin);
        }
    }

    /** Lets the main thread run, starts the services asked for, and reports what is on screen. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // After each service start the looper runs again, since the service may post work or queue
        // another start; the loop ends when no start is queued.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Activity starts are only reported, not launched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            emit("activity " + describe(intent));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog is reported once, when a new one is showing; a missing title or message prints
        // as empty.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            emit("dialog " + text(latest, androidx.appcompat.R.id.alertTitle) + " | " + text(latest, android.R.id.message));
        }
        // Only the latest toast is reported, even if several were shown during one line.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            emit("toast " + ShadowToast.getTextOfLatestToast());
        }
        // A copy, because finished activities are removed during the loop; the result code is what
        // the activity set.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                activities.remove(activity);
                emit("finished " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode());
            }
        }
        // Flushes log lines written by the last step, even when nothing else happened.
        emit(null);
    }

    /** Android starts the service, or hands the intent to the one running, as it does on a phone. */
    private void startService(Intent intent) throws Exception {
        // Services are keyed by class name, so the intent must name its component.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            // Only create runs here; the start command below follows for a new service just as for
            // a running one.
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
        // The notification is reported after every start while the service stays in the
        // foreground, so a repeated start reports it again.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        if (notification != null && !shadowOf(service.get()).isForegroundStopped()) {
            emit("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | " + describe(shadowOf(notification.contentIntent).getSavedIntent()));
        }
    }

    private static String describe(Intent intent) {
        // Uses the data URI if there is one, else the short component name, else nothing; for
        // example, an intent with action android.intent.action.VIEW and data geo:0,0 and no extras
        // gives android.intent.action.VIEW geo:0,0.
        String target = intent.getData() != null ? intent.getData().toString()
                : intent.getComponent() != null ? intent.getComponent().flattenToShortString() : "";
        return intent.getAction() + " " + target + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private <T> T system(Class<T> service) {
        return app.getSystemService(service);
    }

    /**
     * Adds a line to the output, after the log lines written before it; the framework's chatter
     * (debug logs, and the back-gesture dispatcher's) is left out. A null line adds only the logs.
     */
    private void emit(String line) {
        // Entries below INFO are dropped, and so are those tagged WindowOnBackDispatcher; logsSeen
        // moves past every entry either way, so none is looked at twice.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem log = logs.get(logsSeen);
            if (log.type >= Log.INFO && !"WindowOnBackDispatcher".equals(log.tag)) {
                out.add("log " + log.tag + " " + log.msg + (log.throwable != null ? " " + log.throwable : ""));
            }
        }
        if (line != null) {
            out.add(line);
        }
    }

    @Override
    public void invoke(Object data) {
        emit("callback " + JSON.toJSONString(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // A kept-alive callback is reported the same way as a one-time one.
        invoke(data);
    }

    @Override
    public void onGlobalEvent(String eventName, Map<String, Object> params) {
        emit("global " + eventName + " " + JSON.toJSONString(params));
    }

    @Override
    public void onComponentEvent(UniComponent<?> component, String type) {
        // A component is named by the key it was stored under; an event from a component not in
        // plugins prints nothing.
        for (Map.Entry<String, Object> plugin : plugins.entrySet()) {
            if (plugin.getValue() == component) {
                emit("event " + plugin.getKey() + " " + type);
            }
        }
    }
}
