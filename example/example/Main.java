/*
 * Runs a script of one-line commands against the app under Robolectric as a single JUnit test.
 * main puts the script path in a system property and runs run, which reads every line and splits
 * it with tokens. It starts a host activity when needed, hands the tokens to step, waits in settle
 * for the main looper and the SDK's single executor to go quiet, then prints the activities
 * started. The host controller, the optional second screen, the last fetched page, alarm
 * bookkeeping and cached call receivers are fields that persist across lines, so later lines
 * depend on earlier ones: click needs a page, and result and permission need an activity started
 * for a result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Unity's part of the game: starts the host under Robolectric (the application from the manifest,
 * then the host activity), makes the calls a Unity script makes through AndroidJavaObject and
 * AndroidJavaClass, and prints what UnityPlayer.UnitySendMessage gets. It also delivers the host's
 * events and starts the stand-in servers. The input has one line each ('#' starts a comment); README's
 * table lists the line types. After each line, each activity the SDK started is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    /**
     * Used when no line anywhere in the script begins with "host "; it is started just before the
     * first line that isn't a server line.
     */
    private static final String DEFAULT_HOST = "com.dravorio.sdk.unity.PZUnityPlayerActivity";

    /**
     * Counts UnitySendMessage calls; settle treats any change in this count as activity and
     * restarts its quiet period.
     */
    private final AtomicInteger messages = new AtomicInteger();
    /**
     * One receiver per class for instance methods named in call lines, made on first use and
     * reused, so consecutive lines act on the same object.
     */
    private final Map<Class<?>, Object> bridges = new HashMap<>();
    /**
     * Null until start runs; nearly every step reads it, so those lines need a host to have been
     * started first.
     */
    private ActivityController<? extends Activity> host;
    /**
     * Activity built by a screen line; top prefers it until it is finishing.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * Most recent activity the host started, peeked after each line; a later screen line builds
     * its activity from this intent.
     */
    private Intent lastOpened;
    /**
     * True between background and foreground, or until toFront; decides whether toFront restarts
     * the host or only pauses it.
     */
    private boolean background;
    /**
     * Milliseconds added up over all wait lines; alarms compare their trigger time with the wall
     * clock plus the part of this total that passed since they were first seen.
     */
    private long waited;
    /**
     * For each scheduled alarm, the value of waited when it was first seen; rebuilt on every wait
     * so alarms no longer scheduled drop out.
     */
    private Map<PendingIntent, Long> alarmsSeen = new HashMap<>();
    /**
     * Body of the last page fetched with a 2xx status; click searches this text, and a failed
     * fetch leaves the previous body in place.
     */
    private String page = "";

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: example/run <calls file>");
            System.exit(2);
        }
        // JUnitCore creates the test instance itself and passes it no arguments, so the path
        // travels in a system property that run reads back.
        System.setProperty("example.calls", args[0]);
        Result result = new JUnitCore().run(Main.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when the single test passed, 1 on any failure, and 2 for wrong
        // usage.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Installs the message listener before any line runs so no message is missed, then processes
     * lines in file order; blank lines and lines starting with # are skipped and not echoed.
     */
    @Test
    public void run() throws Exception {
        UnityPlayer.setMessageListener((gameObject, method, message) -> {
            messages.incrementAndGet();
            System.out.println("  UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        });
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.calls")), StandardCharsets.UTF_8);
        // Scanned over the whole file first, so a host line anywhere suppresses the default host,
        // even for lines before it, which then run with host null.
        boolean hostLine = lines.stream().anyMatch(l -> l.trim().startsWith("host "));
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> tokens = tokens(line);
            // Server lines may come first so servers are up before the host starts: "server x"
            // then "A b" starts the server, then the default host, then calls A.b.
            if (host == null && !hostLine && !tokens.get(0).equals("server")) {
                start(DEFAULT_HOST);
            }
            step(tokens);
            // Settling after each step keeps asynchronous output under the line that caused it.
            settle();
            if (host != null) {
                // Peeking leaves the intent queued, so printStarted below still pops and prints
                // it.
                lastOpened = shadowOf(host.get()).peekNextStartedActivity();
                printStarted();
            }
        }
    }

    /**
     * Dispatches on the first token; any other first token is taken as a class name and goes to
     * call. A line missing an argument fails with an index exception from t.get.
     */
    private void step(List<String> t) throws Exception {
        switch (t.get(0)) {
            case "host":
                String name = t.get(1);
                // A name with a dot is used as given; otherwise names starting with FP get the
                // first package prefix and all others the second, so "host PZUnityPlayerActivity"
                // resolves to DEFAULT_HOST.
                start(name.contains(".") ? name : (name.startsWith("FP")
                        ? "com.obterex.sdk.core.activity." : "com.dravorio.sdk.unity.") + name);
                break;
            case "back":
                // While a screen is on top, back goes to its onBackPressed and the line reports
                // whether it finished; otherwise the host gets a back key-down event and its
                // return value is printed.
                if (top() != host) {
                    screen.get().onBackPressed();
                    System.out.println("  " + screen.get().getLocalClassName() + (screen.get().isFinishing() ? " closed" : ""));
                    break;
                }
                boolean handled = host.get().onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                System.out.println("  -> " + handled);
                break;
            case "result":
                // Consumes the next activity Robolectric recorded as started for a result; OK maps
                // to RESULT_OK and any other word to RESULT_CANCELED, with an empty data intent.
                Intent started = shadowOf(host.get()).getNextStartedActivityForResult().intent;
                shadowOf(host.get()).receiveResult(started, t.get(1).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                System.out.println("  result for " + name(started));
                break;
            case "broadcast":
                Intent broadcast = new Intent(t.get(1));
                for (String extra : t.subList(2, t.size())) {
                    // Each extra is key=value split at the first =, so a value may itself contain
                    // =; a token without = fails in substring.
                    String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                    // Whole numbers, optionally negative, become int extras and everything else a
                    // String: "count=3" puts int 3 and "id=a3" puts "a3"; digits beyond int range
                    // fail in parseInt.
                    if (value.matches("-?\\d+")) {
                        broadcast.putExtra(key, Integer.parseInt(value));
                    } else {
                        broadcast.putExtra(key, value);
                    }
                }
                RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
                break;
            case "wait":
                // The app sets its alarms by the wall clock, which doesn't move here: each alarm counts
                // the waits since it was first seen.
                AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
                // A fresh map, so alarms that are no longer scheduled are forgotten.
                Map<PendingIntent, Long> seen = new HashMap<>();
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    // A known alarm keeps its first-seen offset; a new one is stamped with waited
                    // as it stands before this wait is added.
                    seen.put(alarm.operation, alarmsSeen.getOrDefault(alarm.operation, waited));
                }
                alarmsSeen = seen;
                // The argument is in seconds; waited is kept in milliseconds.
                waited += Long.parseLong(t.get(1)) * 1000;
                // Runs main-looper tasks posted with delays of up to the same number of seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(t.get(1))));
                // An alarm is due when its trigger time is at most now plus the waits since it was
                // first seen. An alarm set for now + 60000 and first seen at waited 0 stays after
                // "wait 30" (30000) and fires after a second "wait 30" (60000). The earliest alarm
                // is peeked again after each firing, so several due alarms go off in one wait.
                for (ShadowAlarmManager.ScheduledAlarm due; (due = shadowOf(alarms).peekNextScheduledAlarm()) != null
                        && due.triggerAtTime <= System.currentTimeMillis() + waited - alarmsSeen.getOrDefault(due.operation, waited); ) {
                    shadowOf(alarms).fireAlarm(due);
                    System.out.println("  alarm goes off");
                }
                break;
            case "server":
                // "server abc" invokes the static standin.AbcServer.start(); a third token, stop,
                // calls stop instead.
                boolean stop = t.size() > 2 && t.get(2).equals("stop");
                Class.forName("standin." + Character.toUpperCase(t.get(1).charAt(0)) + t.get(1).substring(1) + "Server")
                        .getMethod(stop ? "stop" : "start").invoke(null);
                System.out.println("  server " + t.get(1) + (stop ? " stopped" : " started"));
                break;
            case "channel":
                // Writes the private channel field of the config singleton by reflection,
                // replacing its current value with the token.
                Field channel = PZChannelConfig.class.getDeclaredField("channel");
                channel.setAccessible(true);
                channel.set(PZChannelConfig.getInstance(), t.get(1));
                break;
            case "background":
                // Pause then stop here, and start then resume below, follow the order in which
                // Android moves an activity through its lifecycle.
                host.pause().stop();
                background = true;
                System.out.println("  host paused, stopped");
                break;
            case "foreground":
                host.start().resume();
                background = false;
                System.out.println("  host started, resumed");
                break;
            case "print":
                // Only a public static field can be read this way: getField sees public fields
                // only, and get(null) needs a static one.
                System.out.println("  " + t.get(2) + " = " + show(Class.forName(t.get(1)).getField(t.get(2)).get(null)));
                break;
            case "intent":
                // The URI reaches the host as a new VIEW intent, which also brings the host to the
                // front.
                toFront(new Intent(Intent.ACTION_VIEW, Uri.parse(t.get(1))));
                break;
            case "dialog":
                // Robolectric keeps the latest dialog even after it is dismissed, so "showing" is
                // printed only when isShowing is true.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                System.out.println(dialog == null ? "  no dialog" : "  dialog \"" + shadowOf(dialog).getTitle() + "\" \""
                        + shadowOf(dialog).getMessage() + "\" [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]" + (dialog.isShowing() ? " showing" : ""));
                break;
            case "page":
                // Fetches the URL the top web view last loaded and replays its client's callbacks.
                load(topWebView());
                break;
            case "click":
                WebView view = topWebView();
                // Buttons are tried first: a button labelled exactly with the token whose onclick
                // passes a JSON object literal to object.method. Group 1 is the JavaScript
                // interface name, group 2 the method, and group 3 the literal text that becomes
                // the method's one String argument.
                Matcher button = Pattern.compile("<button onclick='(\\w+)\\.(\\w+)\\(JSON\\.stringify\\((\\{.*?\\})\\)\\)'>"
                        + Pattern.quote(t.get(1)) + "</button>").matcher(page);
                if (button.find()) {
                    // Looks up the object the app registered on the web view under that name; its
                    // method must be public and take one String.
                    Object bridge = shadowOf(view).getJavascriptInterface(button.group(1));
                    System.out.println("  page calls " + button.group(1) + "." + button.group(2) + "(" + button.group(3) + ")");
                    bridge.getClass().getMethod(button.group(2), String.class).invoke(bridge, button.group(3));
                    break;
                }
                // The label is the single token t.get(1), so only one-word labels can be clicked
                // on a page.
                Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(t.get(1)) + "</a>").matcher(page);
                Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"><button>" + Pattern.quote(t.get(1))).matcher(page);
                // A form button wins over a link with the same label; the form is posted to its
                // action, resolved against the last loaded URL, without asking the client to
                // override.
                if (form.find()) {
                    load(view, new URL(new URL(shadowOf(view).getLastLoadedUrl()), form.group(1)).toString(), "POST");
                    break;
                }
                if (!link.find()) {
                    throw new IllegalArgumentException("no link " + t.get(1) + " on the page");
                }
                String url = new URL(new URL(shadowOf(view).getLastLoadedUrl()), link.group(1)).toString();
                // When the client claims the URL, any activity it started is taken off the queue
                // and shown in this line, so printStarted won't list it again; otherwise the view
                // loads the URL and load fetches it.
                if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
                    Intent opened = shadowOf(host.get()).getNextStartedActivity();
                    System.out.println("  " + url + " intercepted" + (opened == null ? "" : ", opens " + opened.getData()));
                } else {
                    view.loadUrl(url);
                    load(view);
                }
                break;
            case "press":
            case "close":
                // Only the last child of the host's content view is searched, the one drawn above
                // its siblings.
                ViewGroup content = host.get().findViewById(android.R.id.content);
                View top = content.getChildAt(content.getChildCount() - 1);
                // All remaining tokens are joined with spaces, so multi-word labels work here,
                // unlike with click.
                String text = t.size() > 1 ? String.join(" ", t.subList(1, t.size())) : null;
                // With a label, the last shown TextView with exactly that text is clicked; without
                // one (close, or press alone), the last shown ImageView with a click listener is.
                View target = last(top, v -> v.isShown() && (text == null ? v instanceof ImageView && v.hasOnClickListeners()
                        : v instanceof TextView && text.equals(((TextView) v).getText().toString())));
                if (target == null) {
                    throw new IllegalArgumentException("no " + (text != null ? text : "close button") + " on " + top.getClass().getSimpleName());
                }
                System.out.println("  " + t.get(0) + " on " + top.getClass().getSimpleName());
                target.performClick();
                break;
            case "serve":
                byte[] file = Files.readAllBytes(Paths.get(System.getProperty("example.calls")).resolveSibling(t.get(1)));
                HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
                site.createContext("/" + t.get(1), exchange -> {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                });
                site.start();
                System.out.println("  serving http://127.0.0.1:18089/" + t.get(1));
                break;
            case "screen":
                ComponentName component = lastOpened == null ? null : lastOpened.getComponent();
                // Only an intent naming an activity of the host's own package is built here;
                // implicit intents and other packages print "no screen".
                if (component != null && component.getPackageName().equals(host.get().getPackageName())) {
                    // setup creates, starts and resumes the activity with the started intent, so
                    // it sees the extras the host put in.
                    screen = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), lastOpened).setup();
                    print(screen.get().findViewById(android.R.id.content), "  ");
                } else {
                    System.out.println("  no screen of the app opened");
                }
                break;
            case "configuration":
                // Takes a Robolectric qualifier string such as w800dp-h400dp-land, applies it to
                // the top activity and prints the new width and height in dp.
                RuntimeEnvironment.setQualifiers(t.get(1));
                top().configurationChange();
                System.out.println("  " + top().get().getResources().getConfiguration().screenWidthDp + "x"
                        + top().get().getResources().getConfiguration().screenHeightDp + " dp");
                break;
            case "permission":
                // The permission dialog was started for a result; its answer comes back as the system sends it.
                Intent request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
                // The dialog's intent carries the requested names under the platform's
                // request-permissions extra; every name gets the same answer.
                String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                int[] answers = new int[asked.length];
                Arrays.fill(answers, t.get(1).equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (t.get(1).equals("grant")) {
                    // Also updating the application's permission state keeps later permission
                    // checks consistent with the answer delivered.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
                }
                shadowOf(host.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
                System.out.println("  " + Arrays.toString(asked) + (t.get(1).equals("grant") ? " granted" : " denied"));
                break;
            case "notifications":
                // Any word other than on turns notifications off.
                shadowOf(notificationManager()).setNotificationsEnabled(t.get(1).equals("on"));
                break;
            case "statusbar":
                StatusBarNotification[] shown = notificationManager().getActiveNotifications();
                System.out.println("  " + shown.length + " shown");
                for (StatusBarNotification sbn : shown) {
                    Notification n = sbn.getNotification();
                    // A custom content view is inflated against the host and printed as a view
                    // tree; otherwise the title, text and optional subtext come from the extras.
                    if (n.contentView != null) {
                        System.out.println("    custom view:");
                        print(n.contentView.apply(host.get(), null), "      ");
                    } else {
                        CharSequence sub = n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                        System.out.println("    \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"" + (sub == null ? "" : " \"" + sub + "\""));
                    }
                }
                break;
            case "tap":
                StatusBarNotification newest = null;
                for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
                    // Newest by post time; with >=, a later entry wins a tie. With no active
                    // notifications, newest stays null and the line fails.
                    newest = newest == null || sbn.getPostTime() >= newest.getPostTime() ? sbn : newest;
                }
                newest.getNotification().contentIntent.send();
                // Removes an auto-cancel notification after its tap, as the status bar does.
                if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(newest.getTag(), newest.getId());
                }
                // The pending intent starts its activity through the application, so the intent is
                // taken from the application's queue and then delivered to the host.
                Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                toFront(tapped);
                System.out.println("  opens " + tapped.getComponent().getShortClassName() + " with " + tapped.getExtras());
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // on makes a connected Wi-Fi network active and any other word leaves no active
                // network; the broadcast lets the app's connectivity receivers react.
                shadowOf(connectivity).setActiveNetworkInfo(t.get(1).equals("on") ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "install":
                // Registers a package with only its name, so the app's lookups of that package
                // succeed.
                PackageInfo app = new PackageInfo();
                app.packageName = t.get(1);
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = t.get(1);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
                break;
            default:
                call(t);
        }
    }

    /** A new intent comes to the host, which comes to the front (from the background too). */
    private void toFront(Intent intent) {
        (background ? host.restart() : host.pause()).newIntent(intent).resume();
        // A backgrounded host is restarted and a foreground one only paused, so onNewIntent
        // arrives between pause and resume either way; both paths leave the host resumed, hence
        // the flag is cleared.
        background = false;
    }

    /** The screen on top: one that `screen` opened, until it closes, else the host. */
    private ActivityController<? extends Activity> top() {
        return screen != null && !screen.get().isFinishing() ? screen : host;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Prints a view tree: each view's class, tag or id, text, and state when it isn't visible or enabled. */
    private static void print(View v, String indent) {
        // A tag is preferred over an id; a positive id is shown by its resource entry name.
        String name = v.getTag() != null ? " " + v.getTag() : v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + name
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                + (v instanceof WebView ? " " + shadowOf((WebView) v).getLastLoadedUrl() : "")
                + (v.getVisibility() != View.VISIBLE ? " (hidden)" : "") + (v.isEnabled() ? "" : " (disabled)"));
        // A WebView is a ViewGroup, but its children aren't printed; for plain views the loop
        // doesn't run.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /**
     * setup takes the named activity through create, start and resume and replaces any earlier
     * host controller; the application Robolectric made from the manifest already exists and is
     * printed first.
     */
    @SuppressWarnings("unchecked")
    private void start(String activityClass) throws Exception {
        System.out.println("  application " + RuntimeEnvironment.getApplication().getClass().getName());
        host = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(activityClass)).setup();
        System.out.println("  host " + activityClass + " created, started, resumed");
    }

    /** A value as text: a collection item by item, an object without a toString of its own by its fields. */
    private static String show(Object value) throws Exception {
        StringBuilder out = new StringBuilder();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                out.append(out.length() == 0 ? "[" : ", ").append(show(item));
            }
            // An empty collection prints as [].
            return out.length() == 0 ? "[]" : out.append("]").toString();
        }
        // Null prints as null; a class that declares or inherits its own public toString uses it,
        // so only plain objects are expanded field by field.
        if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
            return String.valueOf(value);
        }
        // Only public instance fields are shown, each through show again: public int a = 1 and
        // public String b = "x" give {a=1, b=x}.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                out.append(out.length() == 0 ? "{" : ", ").append(field.getName()).append('=').append(show(field.get(value)));
            }
        }
        return out.append("}").toString();
    }

    /** The web view on top of the screen on top. */
    private WebView topWebView() {
        // Searches the top activity's whole window and takes the last WebView, so one added later
        // over another wins.
        return (WebView) last(top().get().getWindow().getDecorView(), v -> v instanceof WebView);
    }

    /** The last view under v (v too) that matches, the one on top. */
    private static View last(View v, Predicate<View> match) {
        // Children are visited after their parent and later siblings after earlier ones, each
        // replacing the previous match, so the result is the last match in drawing order. For a
        // root holding WebView A and then a layout holding WebView B, B is returned.
        View found = match.test(v) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = last(((ViewGroup) v).getChildAt(i), match);
            found = child != null ? child : found;
        }
        return found;
    }

    /** Plays the web engine: fetches the view's page and tells its client that the page finished or failed. */
    private void load(WebView view) throws Exception {
        load(view, shadowOf(view).getLastLoadedUrl(), "GET");
    }

    private void load(WebView view, String url, String method) throws Exception {
        // javascript: URLs aren't fetched; page and the client stay as they were.
        if (url.startsWith("javascript:")) {
            System.out.println("  page runs " + url);
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // getResponseCode sends the request; a connection failure throws and ends the run.
        int status = connection.getResponseCode();
        System.out.println("  page " + (method.equals("GET") ? "" : method + " ") + url + " -> " + status);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Only a 2xx status replaces page and reports onPageFinished; any other status is reported
        // as ERROR_FILE_NOT_FOUND with the status in the description, such as HTTP 500.
        if (status / 100 == 2) {
            page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            client.onPageFinished(view, url);
        } else {
            client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "HTTP " + status, url);
        }
    }

    /** An intent as printed: its action, else the activity it names. */
    private static String name(Intent i) {
        // With neither an action nor a component, this yields null.
        return i.getAction() != null || i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
    }

    /** Prints the activities started since the last line, oldest first. */
    private void printStarted() {
        List<String> started = new ArrayList<>();
        // Each pop gives the most recent start, so inserting at index 0 prints them in start
        // order; draining the queue means each start is printed once.
        for (Intent i; host != null && (i = shadowOf(host.get()).getNextStartedActivity()) != null; ) {
            Bundle extras = i.getExtras();
            // The package comes from the component, else from the intent's package; extras are
            // listed as key=value.
            started.add(0, "  started " + name(i) + (i.getData() == null ? "" : " " + i.getData())
                    + (i.getComponent() != null ? " in " + i.getComponent().getPackageName() : i.getPackage() != null ? " in " + i.getPackage() : "")
                    + (extras == null ? "" : " " + extras.keySet().stream().map(k -> k + "=" + extras.get(k)).toList()));
        }
        started.forEach(System.out::println);
    }

    /**
     * Handles lines of the form Class method args. The first public method, inherited ones
     * included, with that name and argument count whose parameters all convert is invoked, and a
     * non-void result is printed, null included.
     */
    private void call(List<String> t) throws Exception {
        Class<?> cls = Class.forName(t.get(0));
        if (cls.getName().startsWith("standin.")) { // the shared stand-ins' switches (a paid purchase) are for tests only
            throw new IllegalArgumentException("the example plays Unity's part and can't call " + cls.getName());
        }
        List<String> args = t.subList(2, t.size());
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(t.get(1)) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) {
                continue;
            }
            Object target = null;
            if (!Modifier.isStatic(m.getModifiers())) {
                target = bridges.get(cls);
                if (target == null) {
                    // Instance methods run on a cached receiver: if the class has any public
                    // method named getInstance, its no-argument getInstance supplies the receiver;
                    // otherwise the no-argument constructor does.
                    boolean singleton = Arrays.stream(cls.getMethods()).anyMatch(g -> g.getName().equals("getInstance"));
                    target = singleton ? cls.getMethod("getInstance").invoke(null) : cls.getDeclaredConstructor().newInstance();
                    bridges.put(cls, target);
                }
            }
            Object ret = m.invoke(target, values);
            if (m.getReturnType() != void.class) {
                System.out.println("  -> " + ret);
            }
            return;
        }
        // Reached only when no method of that name and arity accepts the tokens.
        throw new IllegalArgumentException("no method " + t.get(1) + " of " + cls.getName() + " takes " + args);
    }

    /** Converts each token to its parameter's type, or gives null when one doesn't fit. */
    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String a = args.get(i);
            // Each token is checked against the branches below in order, and the first that fits
            // decides.
            boolean quoted = a.startsWith("\"");
            // A trailing L marks a long: 5L fits long but not int or String, while 5 fits int and
            // long.
            boolean number = a.matches("-?\\d+L?");
            // Number tokens never become Strings unless quoted: "42" with quotes gives the text
            // 42. Quotes are cut from both ends, then \" and \\ are unescaped. The bare word null
            // reaches a String parameter as the text null, because this branch comes first.
            if (types[i] == String.class && !number) {
                values[i] = quoted ? a.substring(1, a.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\") : a;
            } else if (types[i] == int.class && a.matches("-?\\d+")) {
                values[i] = Integer.parseInt(a);
            } else if (types[i] == long.class && number) {
                values[i] = Long.parseLong(a.replace("L", ""));
            } else if (types[i] == boolean.class && (a.equals("true") || a.equals("false"))) {
                values[i] = Boolean.parseBoolean(a);
            } else if (a.equals("null") && !types[i].isPrimitive()) {
                values[i] = null;
            } else if (types[i] == byte[].class && Files.isRegularFile(Paths.get(a))) {
                try {
                    values[i] = Files.readAllBytes(Paths.get(a));
                } catch (IOException e) {
                    return null;
                }
            } else if (types[i] == Uri.class) {
                values[i] = Uri.parse(a);
            } else {
                return null;
            }
        }
        return values;
    }

    /** Splits a line into words, keeping "quoted strings" and {json}/[json] whole. */
    static List<String> tokens(String line) {
        // Foo bar {"a": [1, 2]} "x y" gives Foo, bar, {"a": [1, 2]} and "x y"; quotes and braces
        // stay in the tokens for convert to handle.
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean inString = false;
            // Whitespace ends a token only at depth 0 outside a string; an unclosed bracket or
            // quote keeps the rest of the line in one token.
            while (i < line.length()) {
                char d = line.charAt(i);
                if (inString) {
                    if (d == '\\') {
                        // Skips the escaped character, so an escaped quote doesn't end the string.
                        i++;
                    } else if (d == '"') {
                        inString = false;
                    }
                } else if (d == '"') {
                    // A quote anywhere in a word opens a string, so a"b c" is a single token.
                    inString = true;
                } else if (d == '{' || d == '[') {
                    depth++;
                } else if (d == '}' || d == ']') {
                    depth--;
                } else if (Character.isWhitespace(d) && depth == 0) {
                    break;
                }
                i++;
            }
            out.add(line.substring(start, i));
        }
        return out;
    }

    /** Lets the main looper and background work settle: returns once nothing has happened for a while. */
    private void settle() throws InterruptedException {
        // Returns after 500 ms without activity, or after 20 s in total even if work continues.
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int seen = messages.get();
        Future<?> queued = ThreadPoolManager.SINGLE_EXECUTOR.submit(() -> { }); // done once the SDK's requests before it are
        // Each 25 ms round idles the main looper; a new UnitySendMessage, more looper work or an
        // unfinished probe restarts the quiet period.
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (messages.get() != seen || !shadowOf(Looper.getMainLooper()).isIdle() || !queued.isDone()) {
                seen = messages.get();
                quietSince = System.currentTimeMillis();
            }
            if (queued.isDone()) {
                // A fresh probe after each completion also catches work the SDK queued since the
                // previous probe.
                queued = ThreadPoolManager.SINGLE_EXECUTOR.submit(() -> { });
            }
        }
    }
}
