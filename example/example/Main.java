package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Unity's part of the game: starts the host under Robolectric (the application from the manifest,
 * then the host activity), makes the calls a Unity script makes through AndroidJavaObject and
 * AndroidJavaClass, and prints what UnityPlayer.UnitySendMessage gets.
 *
 * Input, one line each ('#' starts a comment):
 *   host PZUnityPlayerActivity|FPUnityPlayerActivity   the host to start (first line; default PZUnityPlayerActivity)
 *   Class method arg...    a call: an instance method of com.dravorio.sdk.unity.UnityBridge (or of another
 *                          class's getInstance()), or a static method of another bridge; Class is a full name.
 *                          Arguments: "text", 12, 12L, true/false, {json} or [json] (passed as a string), or a
 *                          bare word (a string); for a byte[] parameter, the path of a file whose bytes are passed, or null
 *   back                   the back key on the host
 *   result OK|CANCELED|N   the result of the activity last started for a result (a sign-in, a share...)
 *   broadcast ACTION k=v   a broadcast with string extras
 *   wait N                 the clock moves on N seconds
 *   server NAME [stop]     starts (or stops) the stand-in server standin.<Name>Server on 127.0.0.1
 *   channel NAME           the game is a build for that channel (Puzzle.channel), read by the next initNativeSDK
 *   background, foreground the host goes to the background (pauses, stops) and comes back (starts, resumes)
 *   print CLASS FIELD      prints a static field, such as what an analytics stand-in kept
 *   intent URI             a new intent with that URI (a deep link) comes to the host, which pauses and resumes
 *   dialog                 prints the dialog shown on the host
 *   page                   the web view on top loads its page: the example fetches it and tells the view's client
 *   click TEXT             a click on the link TEXT of that page: the view's client may intercept the navigation
 *                          (then the activity it starts, a browser say, is shown); on a form's button TEXT,
 *                          the view posts the form (no client sees a post)
 *   network on|off         the device's network comes or goes (with the CONNECTIVITY_ACTION broadcast)
 *   tap TEXT               a click on the view showing TEXT over the game (a button of a pop-up)
 *   close                  a click on the image button (the close button) of the view on top of the game
 *   permission granted|denied  the user answers the permission the SDK last asked for
 *   install PACKAGE        that app is installed from then on (a social network's app)
 * After each line, each activity the SDK started (a page, a share...) is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    private static final String DEFAULT_HOST = "com.dravorio.sdk.unity.PZUnityPlayerActivity";

    private final AtomicInteger messages = new AtomicInteger();
    private final Map<Class<?>, Object> bridges = new HashMap<>();
    private ActivityController<? extends Activity> host;
    private String page = "";

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: example/run <calls file>");
            System.exit(2);
        }
        System.setProperty("example.calls", args[0]);
        Result result = new JUnitCore().run(Main.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        UnityPlayer.setMessageListener((gameObject, method, message) -> {
            messages.incrementAndGet();
            System.out.println("  UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        });
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.calls")), StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> tokens = tokens(line);
            if (host == null && !tokens.get(0).equals("host") && !tokens.get(0).equals("server")) {
                start(DEFAULT_HOST);
            }
            step(tokens);
            settle();
            printStarted();
        }
    }

    private void step(List<String> t) throws Exception {
        switch (t.get(0)) {
            case "host":
                String name = t.get(1);
                start(name.contains(".") ? name : (name.startsWith("FP")
                        ? "com.obterex.sdk.core.activity." : "com.dravorio.sdk.unity.") + name);
                break;
            case "back":
                boolean handled = host.get().onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                System.out.println("  -> " + handled);
                break;
            case "result":
                Intent started = shadowOf(host.get()).getNextStartedActivityForResult().intent;
                shadowOf(host.get()).receiveResult(started, t.get(1).equals("OK") ? Activity.RESULT_OK
                        : t.get(1).equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(t.get(1)), new Intent());
                System.out.println("  result for " + started.getAction());
                break;
            case "broadcast":
                Intent broadcast = new Intent(t.get(1));
                for (String extra : t.subList(2, t.size())) {
                    broadcast.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(t.get(1))));
                break;
            case "server":
                boolean stop = t.size() > 2 && t.get(2).equals("stop");
                Class.forName("standin." + Character.toUpperCase(t.get(1).charAt(0)) + t.get(1).substring(1) + "Server")
                        .getMethod(stop ? "stop" : "start").invoke(null);
                System.out.println("  server " + t.get(1) + (stop ? " stopped" : " started"));
                break;
            case "channel":
                Field channel = PZChannelConfig.class.getDeclaredField("channel");
                channel.setAccessible(true);
                channel.set(PZChannelConfig.getInstance(), t.get(1));
                break;
            case "background":
                host.pause().stop();
                System.out.println("  host paused, stopped");
                break;
            case "foreground":
                host.start().resume();
                System.out.println("  host started, resumed");
                break;
            case "print":
                System.out.println("  " + t.get(2) + " = " + show(Class.forName(t.get(1)).getField(t.get(2)).get(null)));
                break;
            case "intent":
                host.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(t.get(1)))).resume();
                break;
            case "dialog":
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                System.out.println(dialog == null ? "  no dialog" : "  dialog \"" + shadowOf(dialog).getTitle() + "\" \""
                        + shadowOf(dialog).getMessage() + "\" [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]" + (dialog.isShowing() ? " showing" : ""));
                break;
            case "page":
                load(topWebView(host.get().getWindow().getDecorView()));
                break;
            case "click":
                WebView view = topWebView(host.get().getWindow().getDecorView());
                Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(t.get(1)) + "</a>").matcher(page);
                Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"><button>" + Pattern.quote(t.get(1))).matcher(page);
                if (form.find()) {
                    load(view, new URL(new URL(shadowOf(view).getLastLoadedUrl()), form.group(1)).toString(), "POST");
                    break;
                }
                if (!link.find()) {
                    throw new IllegalArgumentException("no link " + t.get(1) + " on the page");
                }
                String url = new URL(new URL(shadowOf(view).getLastLoadedUrl()), link.group(1)).toString();
                if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
                    Intent opened = shadowOf(host.get()).getNextStartedActivity();
                    System.out.println("  " + url + " intercepted" + (opened == null ? "" : ", opens " + opened.getData()));
                } else {
                    view.loadUrl(url);
                    load(view);
                }
                break;
            case "tap":
            case "close":
                ViewGroup content = host.get().findViewById(android.R.id.content);
                View top = content.getChildAt(content.getChildCount() - 1);
                String text = t.size() > 1 ? String.join(" ", t.subList(1, t.size())) : null;
                View target = find(top, text);
                if (target == null) {
                    throw new IllegalArgumentException("no " + (text != null ? text : "close button") + " on " + top.getClass().getSimpleName());
                }
                System.out.println("  " + t.get(0) + " on " + top.getClass().getSimpleName());
                target.performClick();
                break;
            case "permission":
                ShadowActivity.PermissionsRequest asked = shadowOf(host.get()).getLastRequestedPermission();
                boolean granted = t.get(1).equals("granted");
                if (granted) {
                    shadowOf(host.get()).grantPermissions(asked.requestedPermissions);
                }
                int[] answers = new int[asked.requestedPermissions.length];
                Arrays.fill(answers, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                System.out.println("  " + Arrays.toString(asked.requestedPermissions) + " " + t.get(1));
                // as the system's permission screen answers: a result to the activity's permission request
                shadowOf(host.get()).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(connectivity).setActiveNetworkInfo(t.get(1).equals("on") ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "install":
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
            return out.length() == 0 ? "[]" : out.append("]").toString();
        }
        if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
            return String.valueOf(value);
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                out.append(out.length() == 0 ? "{" : ", ").append(field.getName()).append('=').append(show(field.get(value)));
            }
        }
        return out.append("}").toString();
    }

    /** The last web view in the view tree, the one on top. */
    private static WebView topWebView(View v) {
        WebView top = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView child = topWebView(((ViewGroup) v).getChildAt(i));
            top = child != null ? child : top;
        }
        return top;
    }

    /** A shown view over the game that shows text (or, text null, a clickable image), the last such. */
    private static View find(View v, String text) {
        View found = v.isShown() && (text == null ? v instanceof ImageView && v.hasOnClickListeners()
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = find(((ViewGroup) v).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

    /** Plays the web engine: fetches the view's page and tells its client that the page finished or failed. */
    private void load(WebView view) throws Exception {
        load(view, shadowOf(view).getLastLoadedUrl(), "GET");
    }

    private void load(WebView view, String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        System.out.println("  page " + (method.equals("GET") ? "" : method + " ") + url + " -> " + status);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (status / 100 == 2) {
            page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            client.onPageFinished(view, url);
        } else {
            client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "HTTP " + status, url);
        }
    }

    /** Prints the activities started since the last line, oldest first. */
    private void printStarted() {
        List<String> started = new ArrayList<>();
        for (Intent i; host != null && (i = shadowOf(host.get()).getNextStartedActivity()) != null; ) {
            Bundle extras = i.getExtras();
            started.add(0, "  started " + i.getAction() + (i.getData() == null ? "" : " " + i.getData())
                    + (i.getComponent() != null ? " in " + i.getComponent().getPackageName() : i.getPackage() != null ? " in " + i.getPackage() : "")
                    + (extras == null ? "" : " " + extras.keySet().stream().map(k -> k + "=" + extras.get(k)).toList()));
        }
        started.forEach(System.out::println);
    }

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
        throw new IllegalArgumentException("no method " + t.get(1) + " of " + cls.getName() + " takes " + args);
    }

    /** Converts each token to its parameter's type, or gives null when one doesn't fit. */
    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String a = args.get(i);
            boolean quoted = a.startsWith("\"");
            boolean number = a.matches("-?\\d+L?");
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
            } else {
                return null;
            }
        }
        return values;
    }

    /** Splits a line into words, keeping "quoted strings" and {json}/[json] whole. */
    static List<String> tokens(String line) {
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
            while (i < line.length()) {
                char d = line.charAt(i);
                if (inString) {
                    if (d == '\\') {
                        i++;
                    } else if (d == '"') {
                        inString = false;
                    }
                } else if (d == '"') {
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
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int seen = messages.get();
        Future<?> queued = ThreadPoolManager.SINGLE_EXECUTOR.submit(() -> { }); // done once the SDK's requests before it are
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (messages.get() != seen || !shadowOf(Looper.getMainLooper()).isIdle() || !queued.isDone()) {
                seen = messages.get();
                quietSince = System.currentTimeMillis();
            }
            if (queued.isDone()) {
                queued = ThreadPoolManager.SINGLE_EXECUTOR.submit(() -> { });
            }
        }
    }
}
