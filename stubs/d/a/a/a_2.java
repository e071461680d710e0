// Stand-in for the app-rating library's rater class (minified d.a.a.a_2), which no registry serves.
// It keeps the thresholds and texts it is given, counts launches and events in its own preferences,
// and when asked to show, shows a plain AlertDialog with the rate, later and never texts and reports
// the chosen button (DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE) to the listener.
package d.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.dialog.result.DialogResultListener;

public class a_2 {

    private static final String PREFERENCES = "d_a_a_rating";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_SHOWN = "shown";
    /** Set once the user chose rate or never: no prompt is due again. */
    private static final String KEY_DONE = "done";

    private static a_2 instance;

    private final SharedPreferences preferences;

    /** Until the thresholds are given, no prompt is due. */
    private int launchThreshold = Integer.MAX_VALUE;
    private int daysThreshold;
    private int eventsThreshold = Integer.MAX_VALUE;
    private boolean showOnce;
    private boolean debug;

    private String title;
    private String message;
    private String rateText;
    private String laterText;
    private String neverText;

    private DialogResultListener listener;

    private a_2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_FIRST_LAUNCH)) {
            preferences.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
    }

    /** The rater of the application. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** Minimum launch count. */
    public a_2 a(int launchThreshold) {
        this.launchThreshold = launchThreshold;
        return this;
    }

    /** Minimum days since the first launch. */
    public a_2 b(int daysThreshold) {
        this.daysThreshold = daysThreshold;
        return this;
    }

    /** Minimum event count. */
    public a_2 c(int eventsThreshold) {
        this.eventsThreshold = eventsThreshold;
        return this;
    }

    /** Whether the prompt is shown only once. */
    public a_2 c(boolean showOnce) {
        this.showOnce = showOnce;
        return this;
    }

    /** Whether the prompt is shown as a dialog (the stand-in always shows a dialog). */
    public a_2 a(boolean showAsDialog) {
        return this;
    }

    /** Debug mode: the prompt is wanted on every check. */
    public a_2 b(boolean debug) {
        this.debug = debug;
        return this;
    }

    public a_2 e(String title) {
        this.title = title;
        return this;
    }

    public a_2 a(String message) {
        this.message = message;
        return this;
    }

    public a_2 d(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public a_2 b(String laterText) {
        this.laterText = laterText;
        return this;
    }

    public a_2 c(String neverText) {
        this.neverText = neverText;
        return this;
    }

    /** The listener told of the chosen button; may be null. */
    public a_2 a(DialogResultListener listener) {
        this.listener = listener;
        return this;
    }

    /** Monitors the application: each call counts one launch and one event. */
    public void b() {
        preferences.edit()
                .putInt(KEY_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0) + 1)
                .putInt(KEY_EVENTS, preferences.getInt(KEY_EVENTS, 0) + 1)
                .apply();
    }

    /** True when every threshold is met and the prompt is not closed for good. */
    public boolean c() {
        if (preferences.getBoolean(KEY_DONE, false) || (showOnce && preferences.getBoolean(KEY_SHOWN, false))) {
            return false;
        }
        long days = (System.currentTimeMillis() - preferences.getLong(KEY_FIRST_LAUNCH, 0)) / (24L * 60 * 60 * 1000);
        return preferences.getInt(KEY_LAUNCHES, 0) >= launchThreshold
                && days >= daysThreshold
                && preferences.getInt(KEY_EVENTS, 0) >= eventsThreshold;
    }

    /** True in debug mode. */
    public boolean a() {
        return debug;
    }

    /** Shows the prompt in the activity. */
    public void a(Activity activity) {
        preferences.edit().putBoolean(KEY_SHOWN, true).apply();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // Later: count launches and events again from now
                    preferences.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                            .putInt(KEY_LAUNCHES, 0).putInt(KEY_EVENTS, 0).apply();
                } else {
                    preferences.edit().putBoolean(KEY_DONE, true).apply();
                }
                if (listener != null) {
                    listener.onDialogResult(which);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rateText, onClick)
                .setNeutralButton(laterText, onClick)
                .setNegativeButton(neverText, onClick)
                .show();
    }
}
