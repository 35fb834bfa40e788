/*
 * Shared Robolectric base for the app's screen tests. Before each test it clears FileProvider's
 * cached roots, starts a fresh SchoolServer and routes the app's HTTP through it as a proxy, then
 * grants the permissions the screens use; after each test it stops the server and resets Glide's
 * static tag. Subclasses drive screens with waitFor and settle, which pump the main looper while
 * requests finish on other threads. They reach signed-in state through prefs, storeAccount and
 * launchSignedIn, which stores student 0 before building MainActivity.
 */
package com.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.LoginDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Starts the school server stand-in for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new server for each test; tests edit its data() JSON to change what the app is served on
     * later requests.
     */
    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the roots of the first test's storage; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static, so only reflection reaches it; clearing it makes the next
        // lookup build roots from this test's storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new SchoolServer();
        server.start(0);
        server.useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so screens that check these permissions go on without a request;
        // assertDenialAsksOnce later denies storage for its own check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Glide allows its view tag id to be set once per process; the next test's application sets it anew.
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            Field f = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("tagId") ? null : false);
        }
    }

    /** Until server.useAsHttpProxy(), each request's connection is reset after the first bytes of its reply. */
    protected void dropConnections() throws Exception {
        // Binds to the loopback address with a backlog of 50. The accept loop runs on a daemon
        // thread, so it never keeps the JVM alive, and it returns on the first exception of any
        // kind.
        ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = dropping.accept()) {
                    // Reads up to 8192 bytes of the request, then promises a 100000-byte body but
                    // sends only 2048 zero bytes. The client thus sees a 200 with a truncated body
                    // rather than a refused connection.
                    socket.getInputStream().read(new byte[8192]);
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.write(new byte[2048]);
                    out.flush();
                    // The pause lets the client start reading. Linger 0 then makes the close at
                    // the end of try-with-resources send a reset instead of a normal end of
                    // stream.
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        // Changing http.proxyPort sends later requests here while the proxy host is left as it
        // was; a later useAsHttpProxy call undoes it.
        System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
    }

    /** With storage denied, the tap asks for it once; a denial is taken as the answer, not asked again. */
    protected void assertDenialAsksOnce(Activity activity, Runnable tap) {
        // Only WRITE_EXTERNAL_STORAGE is denied; the other grants from startServer still hold.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap.run();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        org.junit.Assert.assertNotNull(asked);
        // A denial is fed back, then the last request must still be the very same object, which
        // proves the denial triggered no second request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        org.junit.Assert.assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds, idling the main looper before each check so
        // callbacks posted by finished requests run. A condition that returns null counts as
        // false, and an exception from it fails the test at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for a while, for things that must not happen. */
    protected void settle() throws Exception {
        // Fifty rounds of idling with 20 ms sleeps, about a second, so a late reply can show
        // before the caller asserts that something did not happen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Student i of the server's data stored as a sign-in on this device leaves it: the ids, the name, the login. */
    protected void storeAccount(int i) throws Exception {
        // i indexes the server's students array; a missing index or key throws JSONException and
        // fails the test.
        JSONObject student = server.data().getJSONArray("students").getJSONObject(i);
        String studentId = student.getString("StudentId");
        SharedPreferences.Editor editor = prefs().edit();
        // These seven ids are copied under the same key names the server data uses.
        for (String key : new String[]{"SchoolId", "AcademicyearId", "StandardId", "StreamId", "DivisionId", "StudentId", "StudentTransId"}) {
            editor.putString(key, student.getString(key));
        }
        // The username and the entered credentials carry a StudentId suffix on their keys, tying
        // them to this student; commit writes before it returns.
        editor.putBoolean("isLogin", true)
                .putString("studentName", student.getJSONObject("profile").getString("studentName"))
                .putString("username_" + studentId, student.getString("userName"))
                .putString("enteredUsername_" + studentId, student.getString("userName"))
                .putString("enteredPassword_" + studentId, student.getString("password")).commit();
        // Records the sign-in in the login database from the preferences just committed, so it
        // must come after the editor's commit.
        new LoginDatabaseHelper(app).saveLogin(prefs());
    }

    /** Starts the launcher with student1's stored account (the drawer already seen once) and waits for the
     * dashboard's tiles and the profile. */
    protected ActivityController<MainActivity> launchSignedIn() throws Exception {
        storeAccount(0);
        // The drawer flag lives in the default preferences, a separate file from StudentPref.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true).commit();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only when the grid has tiles and StudentPref holds a non-empty mobile, which is
        // taken as the sign that the profile has loaded.
        waitFor(() -> menuGrid(main.get()).getCount() > 0 && !prefs().getString("mobile", "").isEmpty());
        return main;
    }

    protected MainActivity startSignedIn() throws Exception {
        return launchSignedIn().get();
    }

    protected GridView menuGrid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridViewMenu);
    }

    /** Taps the dashboard tile with this label. */
    protected void openTile(Activity activity, String label) throws Exception {
        GridView grid = menuGrid(activity);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each tile is inflated afresh from the adapter, with no convert view, only to read
            // its texts. The click then goes to the grid with that view, position and id.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (texts(tile).contains(label)) {
                grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        // The failure lists the grid's visible texts, to show which labels were there.
        throw new AssertionError("no tile " + label + " in " + texts(grid));
    }

    /** Taps row i of a list. */
    protected void tapRow(AdapterView<?> list, int i) throws Exception {
        // The row view is built from the adapter the same way as a tile, and settle lets the tap's
        // effects run.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        settle();
    }

    /** Every text shown in a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Whether the screen shows each of these texts. */
    protected static boolean shows(Activity activity, String... values) {
        // containsAll ignores order and repeats: each value need only equal one whole visible text
        // on the screen.
        return texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(values));
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so only visible text is
        // reported; empty TextViews add nothing. Buttons and edit fields are TextViews, so their
        // labels and typed text count too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String toast() {
        // The text of the most recent toast so far in the test, not necessarily one raised by the
        // last action.
        return ShadowToast.getTextOfLatestToast();
    }
}
