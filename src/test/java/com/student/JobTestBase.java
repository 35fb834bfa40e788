/*
 * Helpers shared by tile tests, built on AppTestBase. A tile is opened from the dashboard of a
 * signed-in student, and the screens, calendar cells, chart sets and list dialogs it produces are
 * read back for assertions. Started screens are rebuilt from the intent the app recorded. Calendar
 * cells and their dot colours are read by reflection, through the day view's getDate method and
 * the span's color field.
 */
package com.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.credojoy.student.R;
import com.db.chart.model.ChartSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Opens a dashboard tile for student1, signed in on this device. */
public abstract class JobTestBase extends AppTestBase {

    protected MainActivity openJob(String tile) throws Exception {
        // The tile is opened on the dashboard returned by startSignedIn, and that dashboard is
        // returned so tests can find the tile's views in it.
        MainActivity main = startSignedIn();
        openTile(main, tile);
        return main;
    }

    /** Takes the device off the network. */
    protected void offline() {
        // With a null active network, the app finds no connection on its next check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has this id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the screen the app asked for. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The || short-circuits, so a null intent is never dereferenced; a missing or different
        // screen fails with the intent in the message.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        // The recorded intent is passed on, so the screen receives whatever extras the app put in
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The shown cell of a day in a month calendar. */
    static TextView day(View view, CalendarDay date) throws Exception {
        // A cell matches only if its class's simple name is DayView and it is visible, so
        // invisible cells carrying the same date are skipped.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getMethod("getDate");
            // getDate is looked up by reflection and made accessible before it is invoked.
            getDate.setAccessible(true);
            if (date.equals(getDate.invoke(view))) {
                return (TextView) view;
            }
        }
        // The search is depth-first: children are tried in order and the first match wins, and a
        // view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = day(((ViewGroup) view).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no visible cell holds the date, which a following dot call would turn
        // into a NullPointerException.
        return null;
    }

    /** The colour of the dot on a day cell, 0 if none. */
    static int dot(TextView day) throws Exception {
        CharSequence text = day.getText();
        // Text that is not Spanned carries no spans, so it counts as having no dot.
        DotSpan[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), DotSpan.class) : new DotSpan[0];
        if (spans.length == 0) {
            return 0;
        }
        Field color = DotSpan.class.getDeclaredField("color");
        color.setAccessible(true);
        // When a cell has several dot spans, the colour of the last one is returned.
        return color.getInt(spans[spans.length - 1]);
    }

    static float[] values(ChartSet set) {
        // The values are copied index by index into an array sized by set.size(), ready for
        // assertArrayEquals.
        float[] out = new float[set.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = set.getValue(i);
        }
        return out;
    }

    /** Picks row i of the dialog_select_list dialog and returns the dialog's choices. */
    protected List<String> pick(int i) throws Exception {
        // settle runs first so that the dialog and its list exist before they are read.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listViewDialog);
        // The choices are read before the tap, since tapping a row may close the dialog.
        List<String> choices = texts(list);
        tapRow(list, i);
        return choices;
    }
}
