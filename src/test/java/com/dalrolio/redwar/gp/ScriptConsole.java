/*
 * Drives the app from stdin by running one JUnit test under Robolectric: main passes the optional
 * link through a system property, and run builds the activity and reads lines until stdin ends.
 * Each line is split into words and handed to execute, which either handles a host command or
 * finds a public static method by reflection and calls it with converted arguments. After every
 * line the main looper is drained, and host reports new screens and notifications and records
 * scheduled jobs with their due times. Only the sleep command advances the clock and runs due
 * jobs. The fields waiting, jobsDue and shown carry state from line to line.
 */
package com.dalrolio.redwar.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.PlayStore;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.command.CBAutoPlayerSendMsgCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: launches AppActivity under Robolectric (with the URI given as the launch intent's
 * data), then stands in for the game's script. Each stdin line is "Class.method arg ..." (a class
 * of the app's own code, simple or qualified, RGAndroidCocosHelper when left out) or one of the
 * host's commands (see README.md); what the call returns is printed, and the engine stand-in
 * prints each script. After each line the screens the app opened and the notifications it posted
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {
    /**
     * Package prefixes that findClass tries in this order; the first with a matching source file
     * wins, so a simple name present in two of these packages resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"com.cocos.helper.", "com.velvatro.helper.",
            "com.velvatro.sdkManager.", "com.velvatro.push.", "com.velvatro.billing.", "com.velvatro.utils.",
            "com.velvatro.fcm."};

    private ActivityController<AppActivity> game;
    /** The screen opened last for a result, until it is answered. */
    private IntentForResult waiting;
    /** Each scheduled job, with the looper time it is due at. */
    private final Map<JobInfo, Long> jobsDue = new IdentityHashMap<>();
    /**
     * Notifications already printed, kept by identity, so each posted Notification object prints
     * once even when another has the same title and text.
     */
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        // JUnitCore gives the test no arguments, so the optional link reaches run as the
        // console.link system property.
        if (args.length > 0) {
            System.setProperty("console.link", args[0]);
        }
        Result result = new JUnitCore().run(ScriptConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String link = System.getProperty("console.link");
        // Without a link the activity starts as a plain launch; with one, it starts as a VIEW
        // intent whose data is the parsed URI.
        game = Robolectric.buildActivity(AppActivity.class, link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            List<String> words = split(line.trim());
            // Blank lines and lines whose first word begins with # are skipped without calling
            // host.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            try {
                execute(words.get(0), words.subList(1, words.size()));
            } catch (InvocationTargetException e) {
                // A reflected call wraps whatever the app threw, so the cause is printed rather
                // than the wrapper; either way the loop goes on to the next line.
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Draining the main looper first lets work the call posted, such as billing answers,
            // run before host reports what the line caused.
            shadowOf(Looper.getMainLooper()).idle();
            host();
        }
    }

    private void execute(String name, List<String> args) throws Exception {
        if (name.equals("sleep")) {
            // Real waiting lets background threads progress; idleFor then moves the looper clock
            // by the same amount. A job recorded with 3000 ms latency therefore runs on "sleep
            // 3000".
            long millis = Long.parseLong(args.get(0));
            Thread.sleep(millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            runDueJobs();
            return;
        } else if (name.equals("product")) {
            // Arguments are sku, price text, price in micros and currency code, as in "product
            // gem1 0.99 990000 USD"; micros that are not a number throw.
            PlayStore.addProduct(args.get(0), args.get(1), Long.parseLong(args.get(2)), args.get(3));
            return;
        } else if (name.equals("answer")) {
            Intent result = new Intent();
            // Extras are key=value words split at the first '=', so a value may itself hold '='.
            // The key data sets the intent's data URI instead of an extra, and a word without '='
            // throws.
            for (String extra : args.subList(1, args.size())) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (key.equals("data")) {
                    result.setData(Uri.parse(value));
                } else {
                    result.putExtra(key, value);
                }
            }
            // Only the screen recorded last can be answered, and clearing it before delivery makes
            // a second answer throw. A first word other than OK answers as cancelled.
            IntentForResult screen = waiting;
            if (screen == null) {
                throw new IllegalStateException("no screen waits for a result");
            }
            waiting = null;
            shadowOf(game.get()).receiveResult(screen.intent,
                    args.get(0).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
            return;
        } else if (name.equals("install")) {
            PackageInfo app = new PackageInfo();
            app.packageName = args.get(0);
            // Registers the package with the shadow package manager so later checks by the app see
            // it as installed.
            shadowOf(game.get().getPackageManager()).installPackage(app);
            return;
        } else if (name.equals("pause")) {
            game.pause().stop();
            return;
        } else if (name.equals("resume")) {
            game.restart().resume();
            return;
        } else if (name.equals("chat")) {
            new CBAutoPlayerSendMsgCommand(args.get(0), "0", false).handleResponse(new ResponseData(args.get(1)));
            return;
        }
        int dot = name.lastIndexOf('.');
        // With no dot the whole word names a method on RGAndroidCocosHelper; otherwise the part
        // before the last dot goes to findClass, so both "AdHelper.getInstance" and a qualified
        // class work.
        Class<?> type = dot < 0 ? Class.forName("com.cocos.helper.RGAndroidCocosHelper") : findClass(name.substring(0, dot));
        String methodName = name.substring(dot + 1);
        // getMethods lists only public methods, inherited ones included. The first static one with
        // this name and argument count is called; among overloads with the same count, getMethods
        // gives no set order.
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName)
                    && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println(result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + " with " + args.size() + " arguments");
    }

    /** The host's part after each line: the screens the app opened, its due jobs, its notifications. */
    private void host() {
        List<IntentForResult> opened = new ArrayList<>();
        // Each screen pulled is put at the front, so they print in the reverse of the order they
        // are pulled in.
        for (IntentForResult screen; (screen = shadowOf(game.get()).getNextStartedActivityForResult()) != null; ) {
            opened.add(0, screen);
        }
        shadowOf(game.get()).clearNextStartedActivities();
        for (IntentForResult screen : opened) {
            Intent intent = screen.intent;
            Map<String, Object> extras = new TreeMap<>();
            Bundle bundle = intent.getExtras();
            // Extras print sorted by key, and String arrays print by content because an array's
            // own toString shows no elements.
            for (String key : bundle == null ? Collections.<String>emptySet() : bundle.keySet()) {
                Object value = bundle.get(key);
                extras.put(key, value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
            System.out.println("screen: action=" + intent.getAction() + " data=" + intent.getData() + " component="
                    + (intent.getComponent() == null ? null : intent.getComponent().getClassName()) + " extras=" + extras);
            // A non-negative request code means a result is awaited, so this screen becomes the
            // one answer replies to, replacing any earlier one. Other screens with an explicit
            // class are launched; implicit ones are only printed.
            if (screen.requestCode >= 0) {
                waiting = screen;
            } else if (intent.getComponent() != null) {
                try {
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup();
                } catch (ClassNotFoundException e) {
                    System.out.println("error: " + e);
                }
            }
        }
        List<JobInfo> pending = game.get().getSystemService(JobScheduler.class).getAllPendingJobs();
        // Jobs no longer pending are forgotten. A newly seen job is due at the current uptime plus
        // its minimum latency, and putIfAbsent keeps the due time of a job already recorded.
        jobsDue.keySet().retainAll(pending);
        for (JobInfo job : pending) {
            jobsDue.putIfAbsent(job, SystemClock.uptimeMillis() + job.getMinLatencyMillis());
        }
        for (Notification notification : shadowOf(game.get().getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Runs each scheduled job whose delay has passed in its service, as the system does, then drops it. */
    private void runDueJobs() throws ClassNotFoundException {
        JobScheduler scheduler = game.get().getSystemService(JobScheduler.class);
        for (Map.Entry<JobInfo, Long> due : jobsDue.entrySet()) {
            JobInfo job = due.getKey();
            // Cancelling before running takes the job out of the pending list, so the next host
            // call forgets it. The service is created and onStartJob is called, never onStopJob.
            if (due.getValue() <= SystemClock.uptimeMillis()) {
                scheduler.cancel(job.getId());
                JobService service = (JobService) Robolectric.setupService(
                        Class.forName(job.getService().getClassName()).asSubclass(Service.class));
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                        false, false, false, null, null, null));
            }
        }
    }

    /** A class of the app's own code (src/main/java), never a stand-in from stubs/. */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return ownClass(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return ownClass(name);
    }

    private static Class<?> ownClass(String name) throws ClassNotFoundException {
        // The path is relative to the working directory, so classes resolve only when the console
        // runs from the directory holding src. For a nested name like A$B the check looks for
        // A.java.
        if (!new File("src/main/java/" + name.replaceFirst("\\$.*", "").replace('.', '/') + ".java").isFile()) {
            throw new ClassNotFoundException(name);
        }
        return Class.forName(name);
    }

    private static Object convert(String arg, Class<?> type) {
        // Only int, float and boolean are converted; any other parameter type gets the String, so
        // a long or double parameter makes invoke throw. A boolean is true only for "true" in any
        // letter case.
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    /** Splits on spaces; a part in double or single quotes may hold spaces. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char c : line.toCharArray()) {
            // Inside quotes every character, spaces included, joins the word until the same quote
            // character closes it; an unclosed quote runs to the end of the line.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '"' || c == '\'') {
                // Opening a quote starts a word even if nothing follows, so "" yields an empty
                // word, and a quote in mid-word continues that word: ab'c d' gives "abc d".
                quote = c;
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ') {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
