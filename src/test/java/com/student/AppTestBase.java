package com.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.LoginDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Starts the school server stand-in for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Glide allows its view tag id to be set once per process; each test starts the application anew.
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            Field f = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("tagId") ? null : false);
        }
        server = new SchoolServer();
        server.start(0);
        server.useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("StudentPref", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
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
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A stored account, as a sign-in on this device leaves it. */
    protected void storeAccount(String studentId, String userName, String password) {
        prefs().edit().putString("StudentId", studentId).putBoolean("isLogin", true)
                .putString("enteredUsername_" + studentId, userName)
                .putString("enteredPassword_" + studentId, password).commit();
        new LoginDatabaseHelper(app).saveLogin(prefs());
    }

    /** Starts the launcher with student1's stored account and waits for the dashboard's tiles. */
    protected MainActivity startSignedIn() throws Exception {
        storeAccount("1001", "student1", "pass123");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> menuGrid(main) != null && menuGrid(main).getCount() > 0
                && !prefs().getString("studentName", "").isEmpty());
        return main;
    }

    protected GridView menuGrid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridViewMenu);
    }

    /** Taps the dashboard tile with this label. */
    protected void openTile(Activity activity, String label) throws Exception {
        GridView grid = menuGrid(activity);
        for (int i = 0; i < grid.getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (texts(tile).contains(label)) {
                grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no tile " + label + " in " + texts(grid));
    }

    /** Taps row i of a list. */
    protected void tapRow(AdapterView<?> list, int i) throws Exception {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        settle();
    }

    /** Every text shown in a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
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
        return ShadowToast.getTextOfLatestToast();
    }
}
