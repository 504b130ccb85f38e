/*
 * Plays the uni-app host around TestModule and MusicServicePlayModule, driven by a script file,
 * with Robolectric standing in for Android. run reads each line, expands ${name} placeholders, and
 * hands the step to wait, click, type, shot or a reflective module call. After every step it
 * drains the main looper, starts whatever services and activities were requested, prepares newly
 * shown videos and prints any new toast. The fields carry state across steps: the modules by class
 * name, the running services, the stack of plug-in activities, the videos already prepared and the
 * count of toasts already printed.
 */
package io.dcloud.uniplugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part, as the uni-app runtime and Android do it, for trying the plug-in by hand:
 * {@code mvn test -Dtest=HostExample -Dscript=FILE -Dname=value...}. FILE holds one step a line:
 * <ul>
 * <li>{@code Module.method {json}}: calls that @UniJSMethod, as the JS page does;</li>
 * <li>{@code wait MS}: lets MS milliseconds pass and delivers what is pending;</li>
 * <li>{@code click ID [N]}: taps the (N-th, from 0) view with that id name in the front window;</li>
 * <li>{@code type ID [TEXT]}: sets the text of the view with that id name in the front window, as
 * the keyboard does; with no TEXT, empties it;</li>
 * <li>{@code shot FILE.png}: draws the front window to a PNG.</li>
 * </ul>
 * {@code ${name}} stands for the value of {@code -Dname=...}. Every event is printed as
 * {@code EVENT name {json}} and every toast as {@code TOAST text}; after each step, what the plug-in
 * asked Android to start is started and each shown VideoView's video is prepared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostExample {

    /**
     * Keyed by simple class name, so a step such as TestModule.name finds its module; both modules
     * share one SDK instance, so their events print in one stream.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    /**
     * Keyed by the service's class name: a second start of the same service sends another start
     * command to the existing controller instead of creating the service again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Plug-in activities with the newest on top; only finishing activities at the top are popped,
     * so one that finishes under a live activity stays until that one finishes too.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Compares views by identity, so each VideoView is prepared at most once however often it is
     * found.
     */
    private final Set<View> prepared = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Robolectric's toast count is cumulative, so this holds how many were already seen; if a step
     * shows several toasts, only the latest is printed.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        ShadowDeviceMediaPlayer.useWavDurations();
        // A plain activity stands in for the JS page that owns the SDK instance; every event the
        // modules send is printed.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(page,
                (name, params) -> System.out.println("EVENT " + name + " " + JSON.toJSONString(params)));
        for (UniModule module : new UniModule[]{new TestModule(), new MusicServicePlayModule()}) {
            module.mUniSDKInstance = instance;
            modules.put(module.getClass().getSimpleName(), module);
        }
        // The script path comes from -Dscript; without it, Paths.get receives null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Expansion runs before the comment check, so a ${name} on a comment line still needs
            // its property.
            line = expand(line.trim());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most two parts, the step word and the rest: "TestModule.foo {"a": 1}" gives
            // target "TestModule.foo" and the JSON with its inner spaces kept.
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "wait":
                    PluginTestSupport.pass(Long.parseLong(arg));
                    break;
                case "click":
                    // Splits on all whitespace: "click ok 1" gives id "ok" and index 1.
                    click(arg.split("\\s+"));
                    break;
                case "type":
                    // Splits once on a single whitespace character, so the text keeps its spaces:
                    // "name  a b" gives id "name" and text " a b".
                    type(arg.split("\\s", 2));
                    break;
                case "shot":
                    shot(arg);
                    break;
                default:
                    call(parts[0], arg);
            }
            // The looper is drained first so work the step posted, such as a start request, has
            // run before startRequested looks for it.
            shadowOf(getMainLooper()).idle();
            startRequested();
            prepareVideos();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                View view = ShadowToast.getLatestToast().getView();
                // A toast with a custom TextView view prints that view's text; otherwise the text
                // Robolectric recorded for the latest toast is printed.
                System.out.println("TOAST " + (view instanceof TextView ? ((TextView) view).getText() : ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    private static String expand(String line) {
        // Replaces each ${name}, where the name runs to the first closing brace: "${dir}/a.wav"
        // with -Ddir=/tmp becomes "/tmp/a.wav"; quoteReplacement keeps any $ or \ in the value
        // literal.
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = System.getProperty(m.group(1));
            if (value == null) {
                throw new IllegalArgumentException("give -D" + m.group(1) + "=... for " + line);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    private void call(String target, String json) throws Exception {
        int dot = target.indexOf('.');
        // With no dot, Math.max gives substring(0, 0), an empty name that no module has, so the
        // step fails as unknown before the method name is read.
        UniModule module = modules.get(target.substring(0, Math.max(dot, 0)));
        if (module == null) {
            throw new IllegalArgumentException("unknown step: " + target);
        }
        // getMethods lists public methods, inherited ones included; the first one found with the
        // name and the annotation is the one invoked.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.isAnnotationPresent(UniJSMethod.class)) {
                // A parameterless method gets no arguments; any other gets a single JSONObject
                // parsed from the text, or an empty one when no JSON follows.
                Object[] args = method.getParameterCount() == 0 ? new Object[0]
                        : new Object[]{JSON.parseObject(json.isEmpty() ? "{}" : json)};
                // An exception thrown inside the module method reaches the caller wrapped in
                // InvocationTargetException and stops the run.
                method.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + target);
    }

    private static View frontWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last root view the window manager lists is taken as the front window; with no window
        // at all, get throws.
        return windows.get(windows.size() - 1);
    }

    private static View find(String name, int n) {
        View root = frontWindow();
        // An unknown id name gives 0, and views without an id have NO_ID (-1), so an unknown name
        // matches nothing and the step fails below.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        List<View> found = new ArrayList<>();
        collect(root, view -> view.getId() == id, found);
        // N counts from 0 over the shown matches in depth-first order; an N past the last match
        // fails here.
        if (found.size() <= n) {
            throw new IllegalArgumentException("no view " + name + " " + n + " in the front window");
        }
        return found.get(n);
    }

    private static void type(String[] idAndText) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText; focus
        // is taken first, as a tap on the field would, before the text changes.
        TextView view = (TextView) find(idAndText[0], 0);
        view.requestFocus();
        view.setText(idAndText.length > 1 ? idAndText[1] : "");
    }

    private static void click(String[] idAndIndex) {
        // A non-numeric index makes parseInt throw NumberFormatException.
        View view = find(idAndIndex[0], idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a view at (40, 100) of 200 by 60 pixels is
        // tapped at (140, 130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Dispatching from the root runs Android's own hit testing and parents' interception,
        // rather than calling the view's click listener directly.
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event carries a time 50 ms after the down, far short of a long press, so the pair
        // is handled as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collect(View view, Predicate<View> wanted, List<View> found) {
        // Only shown views are collected, meaning the view and all its ancestors are visible and
        // attached, but the walk still enters every child of every group.
        if (wanted.test(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wanted, found);
            }
        }
    }

    /**
     * Android's part for VideoView: once per shown view with a video path and a prepared listener,
     * its video is prepared, and 300 ms pass, as they would while the user looks at the opened view.
     */
    private void prepareVideos() throws Exception {
        List<View> videos = new ArrayList<>();
        // Every window is searched, not just the front one, so a video under a dialog is prepared
        // too.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(window, view -> view instanceof VideoView, videos);
        }
        for (View view : videos) {
            ShadowVideoView video = shadowOf((VideoView) view);
            // The add comes last, so a view is recorded only once it has both a path and a
            // listener; a view seen earlier without them is tried again after later steps.
            if (video.getVideoPath() != null && video.getOnPreparedListener() != null && prepared.add(view)) {
                PluginTestSupport.prepareVideo((VideoView) view);
                PluginTestSupport.pass(300);
                System.out.println("PREPARED video " + video.getVideoPath() + ", 300 ms passed");
            }
        }
    }

    private static void shot(String file) throws Exception {
        View root = frontWindow();
        // The bitmap takes the root's laid-out size; a root not yet laid out has zero width or
        // height and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class runs in native graphics mode, so drawing produces real pixels rather than a
        // blank bitmap.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT " + file + " " + root.getWidth() + "x" + root.getHeight());
    }

    /**
     * Android's part: starts the services and the plug-in's activities that were asked for, and
     * closes the front activity once it finishes.
     */
    @SuppressWarnings("unchecked")
    private void startRequested() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every service start queued since the last step, oldest first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // The start id passed is the number of distinct services created so far: 1 while only
            // one service has ever been started.
            service.startCommand(0, services.size());
            System.out.println("STARTED service " + name);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An intent without a component names no class to load, so it is only printed.
            if (intent.getComponent() == null) {
                System.out.println("STARTED outside the plug-in: " + intent);
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the new activity through create, start and resume until visible, and it
            // becomes the front of the stack.
            activities.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("STARTED activity " + cls.getName() + " " + intent.getExtras());
        }
        // Pops every finishing activity at the top, printing the result code and intent it set
        // before taking it down to destroy.
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> finished = activities.pop();
            System.out.println("FINISHED activity " + finished.get().getClass().getName()
                    + " result " + shadowOf(finished.get()).getResultCode() + " " + shadowOf(finished.get()).getResultIntent());
            finished.pause().stop().destroy();
        }
    }
}
