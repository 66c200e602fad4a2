package oms.mspaces.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oms.mobeecommon.ConfigStore;
import oms.mspaces.services.SyncService;
import oms.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host for the program: Robolectric stands where the phone would. Starts the content stand-in,
 * points the app at it, starts an activity, follows the activities it starts and hands their
 * results back (services bind for real through robolectric.bindRealServices), lets the main
 * looper and the app's threads run, and takes typed commands from a file or standard input.
 * Not a test: start.sh runs main(), which runs the one method below inside Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    static final String HELP = "commands: show | click <id|text> | button <positive|negative|neutral|text>"
            + " | type <id> <text> | menu [title|id] | row <n> | long <n> | back | shot <file.png> | wait <ms>"
            + " | alarm [fire|<n>] | quit";

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(Launcher.class, "run"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** One started activity, with the request code its starter is waiting on (-1: none). */
    static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        int requestCode;
        boolean visible; // started and not stopped

        void stop() {
            if (activity.isResumed()) controller.pause();
            if (visible) controller.stop();
            visible = false;
        }
    }

    final Deque<Entry> stack = new ArrayDeque<>();
    final Application app = RuntimeEnvironment.getApplication();
    long lastTick = System.currentTimeMillis();
    int toasts;
    Activity shownTop;
    Activity last; // the last one started: it reads the starts made while no activity is left
    final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
    static StubServer server;

    @Test
    public void run() throws Exception {
        ContentResolver cr = app.getContentResolver();
        String host = startServer();
        ConfigStore.setValue(cr, "borqs.mReader", "server_host", host);
        File root = new File(app.getFilesDir(), "mreader");
        root.mkdirs();
        ConfigStore.setValue(cr, "borqs.mReader", "dataRoot", root.getPath());
        System.out.println("server " + host + ", dataRoot " + root);

        Intent first = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        first.setClassName(app, System.getProperty("activity", "oms.mspaces.App"));
        try {
            start(first, -1);
        } catch (Throwable t) {
            System.out.println("app error:");
            t.printStackTrace(System.out);
        }
        settle();
        String file = System.getProperty("commands", "");
        BlockingQueue<String> lines = readLines(file);
        System.out.println(HELP);
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) { settle(); continue; }
            if (!file.isEmpty()) System.out.println("> " + line);
            if (line.equals("quit")) break;
            if (line.isEmpty()) continue;
            try {
                command(line);
            } catch (NoSuchElementException e) {
                System.out.println(e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            settle();
        }
        System.out.println("bye");
        System.exit(0); // the process ends here, as the app's would, without a test teardown
    }

    /** Starts the content stand-in (stubs/server) on a free port and gives its host:port. */
    static String startServer() throws IOException {
        File data = new File(System.getProperty("project", "."), "stubs/server/data");
        server = new StubServer(0, data).start();
        return "127.0.0.1:" + server.port();
    }

    /** Lines of the commands file, else of standard input, read on their own thread; "quit" at the end. */
    static BlockingQueue<String> readLines(String file) {
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> {
            try (Reader in = file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file);
                    BufferedReader r = new BufferedReader(in)) {
                for (String s; (s = r.readLine()) != null; ) {
                    q.add(s.trim());
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            q.add("quit");
        }, "commands");
        t.setDaemon(true);
        t.start();
        return q;
    }

    /** Runs the main looper up to now, in step with the clock, then follows starts and finishes. */
    void settle() {
        for (int i = 0; i < 100; i++) {
            try {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
                lastTick = now;
                if (!follow()) break;
            } catch (Throwable t) {
                System.out.println("app error:");
                t.printStackTrace(System.out);
            }
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) { // started services run as on the phone
            try {
                String name = s.getComponent().getClassName();
                android.app.Service svc = services.get(name);
                if (name.equals(SyncService.class.getName())) { // runs bound (bindRealServices)
                    if (!s.hasExtra("__action")) continue; // a plain start only keeps it
                    svc = ReflectionHelpers.getStaticField(SyncService.class, "instance"); // the running one
                }
                if (svc == null || shadowOf(svc).isStoppedBySelf()) services.put(name, svc = Robolectric.buildService(
                        Class.forName(name).asSubclass(android.app.Service.class), s).create().get());
                svc.onStartCommand(s, 0, 1);
            } catch (Throwable t) {
                System.out.println("app error:");
                t.printStackTrace(System.out);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity top = stack.isEmpty() ? null : stack.peek().activity;
        if (top != shownTop) {
            shownTop = top;
            System.out.println(top == null ? "the app has finished" : "now at " + top.getClass().getName());
        }
    }

    /** Starts the next activity asked for, or closes a finished one; false when there was none. */
    boolean follow() {
        if (last == null) return false;
        IntentForResult next = shadowOf(stack.isEmpty() ? last : stack.peek().activity).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
            for (Entry e : stack.toArray(new Entry[0]))
                if (e != stack.peek() && e.activity.isFinishing()) {
                    stack.remove(e);
                    e.stop();
                    e.controller.destroy();
                }
            return true;
        }
        Entry top = stack.peek();
        if (top == null || !top.activity.isFinishing()) return false;
        stack.pop();
        System.out.println("finished " + top.activity.getClass().getName() + ", result "
                + shadowOf(top.activity).getResultCode());
        if (top.activity.isResumed()) top.controller.pause();
        Entry below = stack.peek();
        if (below != null) {
            if (!below.visible) below.controller.restart();
            below.visible = true;
            if (top.requestCode >= 0)
                shadowOf(below.activity).internalCallDispatchActivityResult(null, top.requestCode,
                        shadowOf(top.activity).getResultCode(), shadowOf(top.activity).getResultIntent());
            below.controller.resume().visible();
        }
        top.stop();
        top.controller.destroy();
        return true;
    }

    /** Starts the app's activity the intent names or resolves to, on top of the current one. */
    void start(Intent intent, int requestCode) {
        Intent resolved = new Intent(intent);
        String type = intent.resolveType(app);
        if (type != null) resolved.setDataAndType(intent.getData(), type);
        ResolveInfo info = app.getPackageManager().resolveActivity(resolved, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("outside the app, not followed: " + intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build yet: " + info.activityInfo.name);
            return;
        }
        Entry below = stack.peek();
        if (below != null && below.activity.getClass() == cls
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            below.controller.newIntent(intent);
            return;
        }
        if (below != null && below.activity.isResumed()) below.controller.pause();
        Entry e = new Entry();
        e.requestCode = requestCode;
        e.controller = Robolectric.buildActivity(cls, intent);
        e.activity = last = e.controller.get();
        System.out.println("started " + cls.getName());
        e.controller.create();
        stack.push(e);
        e.visible = !e.activity.isFinishing();
        if (e.visible) e.controller.start().postCreate(null).resume().visible();
        if (below != null && !below.activity.isFinishing()) below.stop();
    }

    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The window the user sees: the showing dialog's, else the top activity's. */
    View screen() {
        Dialog d = dialog();
        return (d != null ? d.getWindow() : stack.peek().activity.getWindow()).getDecorView();
    }

    void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        if (w[0].equals("alarm")) {
            alarm(arg);
            return;
        }
        if (stack.isEmpty() && !w[0].equals("wait")) throw new NoSuchElementException("the app has finished: alarm, wait or quit");
        Activity top = stack.isEmpty() ? null : stack.peek().activity;
        Dialog d = dialog();
        switch (w[0]) {
            case "show":
                System.out.println(d != null ? "dialog " + d.getClass().getName() + " over "
                        + top.getClass().getName() : "activity " + top.getClass().getName());
                dump(screen(), "  ");
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (pop != null && pop.isShowing() && pop.getContentView().getContext() == top) dump(pop.getContentView(), "  popup ");
                break;
            case "click":
                click(find(screen(), arg, true));
                break;
            case "button":
                int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : arg.equals("negative")
                        ? AlertDialog.BUTTON_NEGATIVE : arg.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
                if (which != 0 && d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
                else click(find(screen(), arg, true));
                break;
            case "type":
                String[] f = arg.split("\\s+", 2);
                ((EditText) find(screen(), f[0], false)).setText(f.length > 1 ? f[1] : "");
                break;
            case "menu":
                menu(top, arg);
                break;
            case "row":
            case "long":
                AdapterView<?> list = list(screen());
                if (list == null) throw new NoSuchElementException("no list on the screen");
                int n = Integer.parseInt(arg.trim());
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (w[0].equals("row")) list.performItemClick(row, n, list.getItemIdAtPosition(n));
                else if (row != null) row.performLongClick();
                else throw new NoSuchElementException("row " + n + " is not on the screen");
                break;
            case "back":
                Window.Callback target = d != null ? d : top;
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "shot":
                View v = screen();
                Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                        Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (OutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + new File(arg).getAbsolutePath());
                break;
            case "wait":
                long until = System.currentTimeMillis() + Long.parseLong(arg.trim());
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(20);
                    settle();
                }
                break;
            default:
                System.out.println(HELP);
        }
    }

    /**
     * Lists the alarms the app has set, soonest first; "fire" (the soonest) or a number lets the phone sleep
     * until that one, sends its PendingIntent as the system would, lets the app run for three seconds (printing
     * what it asked of the content stand-in meanwhile), then turns the screen on.
     */
    void alarm(String arg) throws Exception {
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new java.util.ArrayList<>(am.getScheduledAlarms());
        java.util.Collections.sort(alarms);
        if (arg.isEmpty()) {
            if (alarms.isEmpty()) System.out.println("no alarms");
            for (int i = 0; i < alarms.size(); i++) System.out.println("  " + i + " " + describe(alarms.get(i)));
            return;
        }
        int n = arg.equals("fire") ? 0 : Integer.parseInt(arg.trim());
        if (n >= alarms.size()) throw new NoSuchElementException("no alarm " + arg);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(n);
        ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis())));
        System.out.println("fired " + describe(alarm));
        int asked = server.requests.size();
        am.fireAlarm(alarm);
        command("wait 3000");
        List<String> got = new java.util.ArrayList<>(server.requests);
        for (String r : got.subList(asked, got.size())) System.out.println("server: " + r);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // the user turns the screen on to look
    }

    /** When the alarm goes off and what its PendingIntent starts. */
    static String describe(ShadowAlarmManager.ScheduledAlarm alarm) {
        org.robolectric.shadows.ShadowPendingIntent p = shadowOf(alarm.operation);
        return new java.util.Date(alarm.triggerAtTime) + " (in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 60000
                + " min): " + (p.isBroadcast() ? "broadcast " : p.isService() ? "service " : "activity ")
                + p.getSavedIntent().getComponent().getClassName();
    }

    /** The options menu as the window builds it; lists it, or picks the item by title or id name. */
    void menu(Activity top, String arg) {
        MenuBuilder menu = new MenuBuilder(top);
        menu.setCallback(new MenuBuilder.Callback() {
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        if (!top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            System.out.println("no menu");
            return;
        }
        java.util.List<MenuItem> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
            for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++)
                items.add(menu.getItem(i).getSubMenu().getItem(j)); // a submenu's items follow it
        }
        for (MenuItem item : items) {
            if (!item.isVisible()) continue;
            if (arg.isEmpty()) System.out.println("  " + idName(item.getItemId()) + " \"" + item.getTitle() + "\"");
            else if (arg.equals(String.valueOf(item.getTitle())) || arg.equals(idName(item.getItemId()))) {
                if (item.hasSubMenu()) continue;
                top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        if (!arg.isEmpty()) System.out.println("no menu item " + arg);
    }

    String idName(int id) {
        try {
            return id == View.NO_ID || id == 0 ? "-" : (id >>> 24) == 0 ? "" + id
                    : app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    /** Prints the visible views that have an id or a text, and the rows of lists. */
    void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean named = v.getId() > 0 || (text != null && text.length() > 0) || v instanceof AdapterView;
        if (named) System.out.println(indent + v.getClass().getSimpleName() + " " + idName(v.getId())
                + (text != null ? " \"" + text + "\"" : "") + (v.isEnabled() ? "" : " (disabled)")
                + (v instanceof Checkable ? ((Checkable) v).isChecked() ? " [x]" : " [ ]" : ""));
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            System.out.println(indent + "  rows: " + list.getCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(indent + "  row " + (list.getFirstVisiblePosition() + i) + ":");
                dump(list.getChildAt(i), indent + "    ");
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), named ? indent + "  " : indent);
        }
    }

    /** Clicks the view, or the list row it stands in. */
    void click(View v) {
        for (View p = v; !v.isClickable() && p.getParent() instanceof View; p = (View) p.getParent())
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int n = list.getPositionForView(p);
                list.performItemClick(p, n, list.getItemIdAtPosition(n));
                return;
            }
        v.performClick();
    }

    /** The visible view whose id name or text is key. */
    View find(View v, String key, boolean byText) {
        View found = search(v, key, byText);
        if (found == null) throw new NoSuchElementException("no view " + key + " on the screen");
        return found;
    }

    View search(View v, String key, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() > 0 && key.equals(idName(v.getId()))) return v;
        if (byText && v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) {
            View p = v;
            while (!p.isClickable() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView))
                p = (View) p.getParent();
            return p.isClickable() ? p : v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = search(((ViewGroup) v).getChildAt(i), key, byText);
                if (f != null) return f;
            }
        return null;
    }

    AdapterView<?> list(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> f = list(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
