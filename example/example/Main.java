package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Unity's part of the game: starts the host under Robolectric (the application from the manifest,
 * then the host activity), makes the calls a Unity script makes through AndroidJavaObject and
 * AndroidJavaClass, and prints what UnityPlayer.UnitySendMessage gets.
 *
 * Input, one line each ('#' starts a comment):
 *   host PZUnityPlayerActivity|FPUnityPlayerActivity   the host to start (first line; default PZUnityPlayerActivity)
 *   Class method arg...    a call: an instance method of com.dravorio.sdk.unity.UnityBridge, or a static
 *                          method of another bridge; Class is a full name. Arguments: "text", 12, 12L,
 *                          true/false, {json} or [json] (passed as a string), or a bare word (a string)
 *   back                   the back key on the host
 *   result OK|CANCELED|N   the result of the activity last started for a result (a sign-in, a share...)
 *   broadcast ACTION k=v   a broadcast with string extras
 *   wait N                 the clock moves on N seconds
 *   server NAME            starts the stand-in server standin.<Name>Server on 127.0.0.1
 *   intent URI             a new intent with that URI (a deep link) comes to the host, which pauses and resumes
 *   dialog                 prints the dialog shown on the host
 *   page                   the web view on top loads its page: the example fetches it and tells the view's client
 *   click TEXT             a click on the link TEXT of that page: the view's client may intercept the navigation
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
            if (host == null && !tokens.get(0).equals("host")) {
                start(DEFAULT_HOST);
            }
            step(tokens);
            settle();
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
                Class.forName("standin." + Character.toUpperCase(t.get(1).charAt(0)) + t.get(1).substring(1) + "Server")
                        .getMethod("start").invoke(null);
                System.out.println("  server " + t.get(1) + " started");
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
                if (!link.find()) {
                    throw new IllegalArgumentException("no link " + t.get(1) + " on the page");
                }
                String url = new URL(new URL(shadowOf(view).getLastLoadedUrl()), link.group(1)).toString();
                if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
                    System.out.println("  " + url + " intercepted");
                } else {
                    view.loadUrl(url);
                    load(view);
                }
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

    /** The last web view in the view tree, the one on top. */
    private static WebView topWebView(View v) {
        WebView top = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView child = topWebView(((ViewGroup) v).getChildAt(i));
            top = child != null ? child : top;
        }
        return top;
    }

    /** Plays the web engine: fetches the view's page and tells its client that the page finished or failed. */
    private void load(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        System.out.println("  page " + url + " -> " + status);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (status / 100 == 2) {
            page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            client.onPageFinished(view, url);
        } else {
            client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "HTTP " + status, url);
        }
    }

    private void call(List<String> t) throws Exception {
        Class<?> cls = Class.forName(t.get(0));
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
                    target = cls.getDeclaredConstructor().newInstance();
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
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (messages.get() != seen || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = messages.get();
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
