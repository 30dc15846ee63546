/*
 * Runs the app's activities under Robolectric and replays a person's actions against them. Each
 * action (type, click, row, pick, menu, ok, back, gps) works on the top screen of the controller
 * stack and then calls settle. settle waits until the AsyncTask pool, the app's own threads and
 * the main looper are quiet, and meanwhile pushes started activities, starts services and pops
 * finished screens. Toasts, notifications, printed receipts and outside intents collect in the
 * events buffer between calls, and screen empties that buffer ahead of a text dump of the current
 * view tree. The constructor must run before any screen starts, because it sends AsyncTask work to
 * the pool that settle watches.
 */
package com.valletec.iconradius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubprinter.DraviVioPrinter;

/**
 * Drives the app as a person would, for the launcher (AppSession) and the tests: a stack of
 * running screens, commands by view id, waiting for the screens' background requests, and the
 * current screen as text.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the running screens, top of stack first. current, view and back act on its
     * head, and follow pushes and pops it as screens start and finish.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Services the app has started. The list's size plus one gives each new service's start id, so
     * ids run 1, 2, 3 in start order.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * AsyncTask work runs on this pool (see the constructor), and settle reads its active count
     * and queue to tell whether background requests are still running.
     */
    private final ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Lines about what happened outside the screen. follow and collectEvents append them, and
     * screen empties the buffer.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Counts of notifications and printed receipts already written into events, so each
     * collectEvents call appends only the new ones.
     */
    private int notificationsShown;
    private int printsShown;
    /**
     * Wall-clock millis of the previous gps call. It stays 0 until the first fix, so that first
     * fix does not advance the device clock.
     */
    private long lastFixAt;
    public final DraviVioPrinter printer;

    /** Grants the manifest's permissions as an installer would and pairs one printer (null: none). */
    public AppDriver(DraviVioPrinter printer) throws Exception {
        this.printer = printer;
        // This must come before any screen starts, so background requests run on real threads of
        // the pool that settle polls.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Every permission the manifest requests is granted, so the screens' runtime permission
        // checks succeed.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Location is switched on with both the GPS and the network provider enabled, so screens
        // listening on either provider receive gps fixes.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With a null printer nothing is paired, and collectEvents skips print output.
        if (printer != null) {
            PairedPrinter.pair(printer);
        }
    }

    /** Points the app at the server as Settings does, logs in from MainActivity and lands on Home. */
    public static AppDriver loggedIn(String url) throws Exception {
        AppDriver driver = new AppDriver(new DraviVioPrinter());
        // The session file gets the server url and the printer choice before MainActivity starts,
        // so the login request already goes to that url.
        prefs().edit().putString("url", url).putString("printer", "Dravivio").commit();
        driver.start(MainActivity.class, null);
        driver.type("username", "agent");
        driver.type("password", "agent123");
        driver.click("login");
        return driver;
    }

    /**
     * This is the preferences file the app's screens read and write. Tests change its url, printer
     * and code entries between commands to redirect or break later requests.
     */
    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.zestwings.inetradius.SessionFile", Context.MODE_PRIVATE);
    }

    public Activity start(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setup takes the screen through create, start, resume and visible. The controller goes on
        // top of the stack, and settle runs before returning so the screen's first requests have
        // finished.
        stack.push(Robolectric.buildActivity(screen, intent).setup());
        settle();
        return current();
    }

    public Activity current() {
        // Null once the last screen has finished and been popped. AppSession stops when it sees
        // that.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public <T extends View> T view(String id) {
        Activity activity = current();
        // getIdentifier gives 0 for an id name the app does not define. Both that case and a view
        // missing from the current layout throw IllegalArgumentException naming the screen, so
        // view never returns null.
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        T view = res == 0 ? null : activity.findViewById(res);
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void type(String id, String text) throws Exception {
        ((EditText) view(id)).setError(null);   // typing clears a field's error, as keys do on a device
        ((EditText) view(id)).setText(text);
        settle();
    }

    public void click(String id) throws Exception {
        // performClick runs the listener synchronously, and settle then waits for whatever the
        // listener started.
        view(id).performClick();
        settle();
    }

    public void row(String listId, int position) throws Exception {
        // Only laid-out rows are children, so the child index is the position minus the first
        // visible one. With rows 3 to 8 on screen, position 5 is child 2 and position 10 gives
        // null.
        ListView list = view(listId);
        // a row below the screen's end is not laid out: scrolled to, it is the adapter's view of it
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
        settle();
    }

    public void pick(String spinnerId, int position) throws Exception {
        ((Spinner) view(spinnerId)).setSelection(position);
        settle();
    }

    public void menu(String id) throws Exception {
        Activity activity = current();
        // Clicks the current screen's options-menu item whose resource id has this name.
        shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        settle();
    }

    /** Presses the shown dialog's button (positive, else neutral, else negative). */
    public void ok() throws Exception {
        // The cast needs an AlertDialog. DatePickerDialog is one, so ok also confirms a date
        // picker with the date it shows.
        AlertDialog dialog = (AlertDialog) dialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is shown");
        }
        // In this order, a one-button alert has its only button pressed and a two-button dialog
        // its positive one. Only the first visible button is pressed.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            View button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                break;
            }
        }
        settle();
    }

    public void back() throws Exception {
        // If this finishes the top screen, follow pops it and resumes the screen below.
        current().onBackPressed();
        settle();
    }

    /**
     * A location fix from the device, as the GPS and the network provider report it. The device clock
     * (which stands still between commands) first runs on by the wall-clock time since the last fix, so
     * a fix that comes after a listener's update interval reaches it instead of being dropped as too soon.
     */
    public void gps(double lat, double lon) throws Exception {
        long now = System.currentTimeMillis();
        if (lastFixAt > 0) {
            // For example, gps calls 3000 ms apart on the wall clock move the device clock on by
            // 3000 ms, so a listener with a 2000 ms minimum interval also receives the second fix.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - lastFixAt));
        }
        lastFixAt = now;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each provider gets its own fix with the same coordinates, 5 m accuracy and the current
        // times, so listeners on either provider see it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // elapsedRealtimeNanos comes from the shadow clock that was just advanced, so the
            // fix's age agrees with the device clock.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
        settle();
    }

    /** Presses the shown dialogs' buttons until none is shown, as a request sent twice may show its alert twice. */
    public void okAll() throws Exception {
        // Each pass presses one button. The loop ends only once no non-progress dialog of the
        // current screen is showing.
        while (dialog() != null) {
            ok();
        }
    }

    /** The shown dialog other than a progress dialog, or null. */
    public Dialog dialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may be a wrapper around its activity. Unwrapping base contexts
            // until an Activity, or a non-wrapper, is reached finds the owning screen.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // Only dialogs owned by the top screen count, so an alert still showing on a covered
            // screen is ignored. Progress dialogs are skipped, so ok and okAll never press them.
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog) && owner == current()) {
                return dialog;
            }
        }
        return null;
    }

    public String dialogMessage() {
        Dialog dialog = dialog();
        // Null when no dialog is shown or the dialog is not an AlertDialog. String.valueOf turns a
        // null message into "null".
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    /**
     * Waits for the screens' background requests, runs what they posted, then follows started
     * activities and services and closes finished screens.
     */
    public void settle() throws Exception {
        // Each pass checks for pending work, runs the main looper and follows screen changes.
        // Three quiet passes in a row (120 ms of 40 ms sleeps) end the wait, and any busy pass
        // resets the count. After 30 s settle returns regardless.
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            // busy is read before the looper runs, so a task that posts its result after this
            // check shows up as looper work on the next pass.
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || appThreadRunning();
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            quiet = busy || ran || moved ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 40);
        }
        // ShadowToast keeps only the latest toast, so at most one toast is recorded per settle.
        collectEvents();
    }

    /** A thread of the app's own (such as a geocoder lookup) that is still working. */
    private static boolean appThreadRunning() {
        // Scans every live thread except this one. A RUNNABLE thread with any frame in a
        // com.valletec. class counts as app work, while waiting or blocked threads do not.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.valletec.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drains three queues in order (started activities, started services, finishing screens) and
     * reports whether any had an entry, so settle resets its quiet count.
     */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            moved = true;
            // An intent without a component is not started. It is only recorded in events by its
            // action and data.
            if (next.getComponent() == null) {
                events.append("(opens ").append(next.getAction()).append(next.getData() == null ? "" : " " + next.getData()).append(")\n");
                continue;
            }
            if (!stack.isEmpty()) {
                // The covered screen is paused and stopped before the new one is set up.
                stack.peek().pause().stop();
            }
            // The screen is built with the very intent that started it, so its getIntent returns
            // the extras the starter put there.
            stack.push(Robolectric.buildActivity(activityClass(next), next).setup());
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            moved = true;
            ServiceController<? extends Service> service = Robolectric.buildService(serviceClass(next), next).create();
            // The first service started gets start id 1, the second 2, and so on.
            service.startCommand(0, services.size() + 1);
            services.add(service);
            events.append("(started service ").append(next.getComponent().getShortClassName()).append(")\n");
        }
        // Pops finished screens from the top. Each uncovered screen is restarted and resumed, and
        // if it is finishing too, the next pass pops it.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            moved = true;
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().start().resume();
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is loaded by the component's name. An unknown class becomes an
            // IllegalStateException that fails the command.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // The same lookup as activityClass, for services.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void collectEvents() {
        if (ShadowToast.getLatestToast() != null) {
            events.append("(toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
            // reset clears the toast so the next settle does not report it again.
            ShadowToast.reset();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Only indices from notificationsShown on are new. With 2 already reported and 3 in the
        // list, only index 2 is appended.
        for (int i = notificationsShown; i < all.size(); i++) {
            events.append("(notification: ").append(all.get(i).extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" - ").append(all.get(i).extras.getCharSequence(Notification.EXTRA_TEXT)).append(")\n");
        }
        notificationsShown = all.size();
        if (printer != null) {
            List<String> printed = printer.printed();
            // The same counting as for notifications, over the printer's list of printed texts.
            for (int i = printsShown; i < printed.size(); i++) {
                events.append("(printer printed:\n").append(printed.get(i)).append("\n)\n");
            }
            printsShown = printed.size();
        }
    }

    /** What happened since the last call (toasts, notifications, prints, outside intents), then the screen. */
    public String screen() {
        // Events are copied and then cleared, so each one appears in exactly one screen result.
        StringBuilder out = new StringBuilder(events);
        events.setLength(0);
        Activity activity = current();
        if (activity == null) {
            return out.append("(the app is closed)\n").toString();
        }
        CharSequence title = activity.getTitle();
        // When the screen has an AppCompat action bar, that bar's title replaces the window title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        out.append("+--- ").append(activity.getClass().getSimpleName()).append(": ").append(title).append('\n');
        // The dump starts at the content frame, so the window decor and the action bar are left
        // out; the title line stands for the bar.
        dump(activity.findViewById(android.R.id.content), "| ", out);
        Dialog dialog = dialog();
        // Dialogs that are not AlertDialogs, and progress dialogs, do not appear in the text.
        if (dialog instanceof AlertDialog) {
            out.append("| [dialog] ").append(shadowOf((AlertDialog) dialog).getTitle()).append(": ")
                    .append(shadowOf((AlertDialog) dialog).getMessage()).append("  (ok)\n");
        }
        return out.append("+---\n").toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        try {
            // Ids above 0, other than the content frame, are named. getResourceEntryName throws
            // for ids made at run time, and the catch leaves such a view with no id.
            id = view.getId() > 0 && view.getId() != android.R.id.content
                    ? "#" + view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException generatedId) {
            // an id made at run time has no name
        }
        // AppCompat is stripped so an AppCompatEditText prints as EditText.
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName().replace("AppCompat", ""));
        if (id != null) {
            line.append(' ').append(id);
        }
        // EditText is tested before TextView because it is one. A field's line reads like "|
        // EditText #ser [meena]", followed by its hint when empty and its error when set.
        if (view instanceof EditText) {
            line.append(" [").append(((EditText) view).getText()).append(']');
            if (((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
                line.append(" (").append(((EditText) view).getHint()).append(')');
            }
            if (((EditText) view).getError() != null) {
                line.append(" (error: ").append(((EditText) view).getError()).append(')');
            }
        } else if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " (checked)" : "");
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            line.append(" <").append(view.getContentDescription()).append('>');
        }
        if (view instanceof MapView) {
            com.google.android.gms.maps.GoogleMap map = ((MapView) view).getMap();
            if (map != null) {
                line.append(" markers ").append(map.getMarkers()).append(" lines ").append(map.getPolylines())
                        .append(" camera ").append(map.getCameraPosition());
            }
        }
        if (view instanceof Spinner) {
            Object selected = ((Spinner) view).getSelectedItem();
            // A spinner shows its selected item and its item count, for example = "Cash" of 5.
            line.append(" = \"").append(selected).append("\" of ").append(((Spinner) view).getCount());
        }
        if (id == null && !(view instanceof TextView) && !(view instanceof ImageView)) {
            // an anonymous container: show only its children
            line = null;
        }
        if (line != null) {
            out.append(line).append('\n');
        }
        if (view instanceof ListView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Every adapter row is built through getView, not only the laid-out ones, so a long
            // list shows all its rows. Lines read like "row 1: Meena Iyer meena 2 Rs. 1770.00
            // Pending".
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) view);
                out.append(indent).append("  row ").append(i).append(':').append(rowText(row)).append('\n');
            }
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A container whose line was dropped passes on its own indent, so its children sit
                // at its level.
                dump(group.getChildAt(i), line == null ? indent : indent + "  ", out);
            }
        }
    }

    private static String rowText(View row) {
        // Texts of visible TextViews are joined depth-first, each after a space; other leaves add
        // nothing. A row holding "INV1003" and "1566.00" gives " INV1003 1566.00".
        if (row instanceof TextView) {
            return " " + ((TextView) row).getText();
        }
        StringBuilder text = new StringBuilder();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                View child = ((ViewGroup) row).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    text.append(rowText(child));
                }
            }
        }
        return text.toString();
    }

    /** Runs one launcher command; returns false on quit. */
    public boolean run(String line) throws Exception {
        // The line is split into at most three words, so type keeps the spaces in its text: "type
        // cmt part & rest #2" types "part & rest #2" into cmt. A missing word throws, and
        // AppSession prints the exception.
        String[] cmd = line.trim().split("\\s+", 3);
        switch (cmd[0]) {
            // type with no text clears the field.
            case "type": type(cmd[1], cmd.length > 2 ? cmd[2] : ""); break;
            case "click": click(cmd[1]); break;
            case "row": row(cmd[1], Integer.parseInt(cmd[2])); break;
            case "pick": pick(cmd[1], Integer.parseInt(cmd[2])); break;
            case "menu": menu(cmd[1]); break;
            case "ok": ok(); break;
            case "back": back(); break;
            case "gps": gps(Double.parseDouble(cmd[1]), Double.parseDouble(cmd[2])); break;
            case "place": {
                // A place's name may contain spaces. It is every word between the command and the
                // last two, which are the latitude and longitude: "place City Hall 10.5 76.2" adds
                // "City Hall".
                String[] words = line.trim().split("\\s+");
                int n = words.length;
                GeocoderPlaces.add(String.join(" ", java.util.Arrays.copyOfRange(words, 1, n - 2)),
                        Double.parseDouble(words[n - 2]), Double.parseDouble(words[n - 1]));
                break;
            }
            // AppSession leaves its loop when run returns false.
            case "quit": return false;
            default:
                // For an unknown command the usage line goes into events and appears with the next
                // screen call.
                events.append("commands: type ID TEXT | click ID | row LISTID N | pick SPINNERID N | menu ID | ok | back"
                        + " | gps LAT LON | place NAME LAT LON | quit\n");
        }
        return true;
    }
}
