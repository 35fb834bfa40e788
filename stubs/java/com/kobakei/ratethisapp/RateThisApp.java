// Stand-in for the Rate This App library (com.kobakei.ratethisapp), which no registry serves.
// It counts launches, keeps the first launch time in its own preferences and, once both limits
// of the Config are reached, asks the user to rate the app on the store.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    public static void onCreate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = getPrefs(context);
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || firstLaunch == 0
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < config.launchTimes
                || System.currentTimeMillis() - firstLaunch < config.installDays * DAY_MILLIS) {
            return false;
        }

        // This stub's dialog has no title and fixed English texts, unlike the library's, which has
        // a title and takes its texts from its string resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (config.messageId != 0) {
            builder.setMessage(config.messageId);
        } else {
            builder.setMessage("If you enjoy this app, please take a moment to rate it.");
        }
        builder.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPrefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // counting starts again, so the dialog comes back after the same limits
                getPrefs(context).edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                        .putInt(KEY_LAUNCH_TIMES, 0).apply();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPrefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        builder.show();
        return true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {

        private final int installDays;
        private final int launchTimes;
        private int messageId;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }
    }
}
