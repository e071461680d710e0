/*
 * Shows the welcome pages in a pager while a background task, referred to here as the backup, runs
 * through the TaskManager singleton under id 100. The activity registers as listener on resume and
 * unregisters on pause, so a result that arrives while it is away is delivered when it returns.
 * The pager position and backupFinished survive recreation. launchMainActivity is called both when
 * the last page is selected and when the task finishes, and proceeds only once both hold. It then
 * saves the version code, starts the class named in the main-activity extra, and finishes.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;

/**
 * A simple Activity to display a series of pages.
 * <p>
 * Pass the class name of your real activity through the intent extra <b>"main-activity"</b>. It is
 * launched when the last page is reached and the backup task has finished.
 *
 * @see TaskListener
 * @see TaskManager
 * @see WelcomePagerAdapter
 * @see WelcomePageFragment
 */
public class WelcomeActivity extends FragmentActivity implements TaskListener {
    // the adapter acting as a controller
    private WelcomePagerAdapter pagerAdapter;

    // display info text, continue navigation
    TextView infoText;

    // internal mark that backup thread has finished (ok or whatever)
    boolean backupFinished;

    /**
     * Registers this activity as listener of the singleton {@link TaskManager} and starts the
     * backup task, unless it has already finished.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // pass 'this' to manager and dispatch last task result, if a task has run and callback not yet done
        TaskManager.getInstance().setListener(this);

        // Skips starting again once the task has reported its end. For example, after a rotation
        // backupFinished is restored as true.
        if (!backupFinished) {
            // get backup task
            TApplication app = (TApplication) getApplication();
            // The returned object is passed to execute as a Task, so AbstractItem is a Task type.
            AbstractItem backup = app.getLicenseActivity();

            if (backup != null) {
                // Bound to this activity instance before it is handed to the manager.
                backup.bindContext(this);

                // Returns false while a task is still running, for example one started before a
                // rotation. In that case setListener above has already reported its progress.
                TaskManager.getInstance().execute(100, backup);
            } else {
                // no backup task, nothing to wait for
                backupFinished = true;
            }
        }
    }

    /**
     * Release the listener when paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // reset the link between activity and manager
        TaskManager.getInstance().clearListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load simple layout
        super.setContentView(R.layout.commons_welcome_activity);

        // pager showing the welcome pages
        ViewPager pager = (ViewPager) findViewById(R.id.activity_welcome_pager);

        // static button bar
        ViewGroup buttonBar = (ViewGroup) findViewById(R.id.activity_welcome_buttons);

        // info text
        infoText = (TextView) findViewById(R.id.activity_welcome_info);

        // create new adapter
        pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager(), pager, buttonBar);

        Intent intent = super.getIntent();
        if (intent != null) {
            // state of the backup as passed by the caller
            backupFinished = intent.getBooleanExtra("backup-finished", false);
        }

        if (savedInstanceState != null) {
            // restore last page shown
            pagerAdapter.setPage(savedInstanceState.getInt("page-index", 0));
            backupFinished = savedInstanceState.getBoolean("backup-finished", false);
        } else {
            // force start
            pagerAdapter.setPage(0);
            // A fresh start always leaves backupFinished false, so the following onResume starts
            // the task.
            backupFinished = false;
        }
    }

    /**
     * This method returns to the previous page. If there is no previous page, the event is not
     * consumed and the key is returned to OS.
     *
     * @param keyCode The value in <code>keyCode</code> passed to the parent.
     * @param event   Description of the key event.
     * @return If you handled the event, return true. If you want to allow the event to be handled
     *         by the next receiver, return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // go to previous page, if possible
        if (keyCode == KeyEvent.KEYCODE_BACK && pagerAdapter.currentPage > 0) {
            // Back steps one page toward the first. On page 0 the key is left to the superclass.
            pagerAdapter.setPage(pagerAdapter.currentPage - 1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the page shown and the backup state.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Uses the same keys as onSaveInstanceState, and applies them again after onCreate has
        // restored them from the same bundle.
        pagerAdapter.setPage(savedInstanceState.getInt("page-index", 0));
        backupFinished = savedInstanceState.getBoolean("backup-finished", false);
    }

    /** Store current state. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // currentPage is stored, so the position comes from the adapter's last onPageSelected.
        outState.putInt("page-index", pagerAdapter.currentPage);
        outState.putBoolean("backup-finished", backupFinished);
    }

    /**
     * Immediately launch real activity if the last page is reached AND the backup thread has
     * finished.
     * <p>
     * Also writes the app's version code to the preferences.
     */
    final void launchMainActivity() {
        // Both conditions are required. Whichever comes second, selecting the last page or the
        // task finishing, triggers the launch.
        if (pagerAdapter.isLastPage() && backupFinished) {

            // save version code
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int versionCode = ((TApplication) super.getApplication()).getVersionCode();
            // LAST_VERSION_CODE is written only when the welcome flow completes.
            preferences.edit().putInt("LAST_VERSION_CODE", versionCode).apply();

            // get main activity
            String activity = null;

            if (super.getIntent() != null) {
                activity = super.getIntent().getStringExtra("main-activity");
            }

            if (activity != null) {
                try {
                    // The class name comes from the intent extra. A missing or unloadable class is
                    // caught and logged, and the activity still finishes below.
                    super.startActivity(new Intent(this, Class.forName(activity)));
                } catch (Throwable t) {
                    TApplication.logError("Error while launching main activity " + activity, t);
                }
            }

            // close window, now forever
            super.finish();
        }
    }

    @Override
    public void onTaskStart(int taskId, Task task) {
        // Events for any other task id are ignored.
        if (taskId == 100) {
            // back thread runs in background
            backupFinished = false;

            TApplication.logDebug("Backup thread started");
        }
    }

    @Override
    public void onTaskProgress(int taskId, Task task) {
        // Keeps backupFinished false when the listener re-registers during a run, for example
        // after a rotation.
        if (taskId == 100) {
            // thread is still running, log this information
            backupFinished = false;

            TApplication.logDebug("Backup thread running");
        }
    }

    @Override
    public void onTaskFinish(int taskId, Task task, Throwable e) {
        if (taskId == 100) {
            // mark as finished and notice current state
            backupFinished = true;

            // The finished task must be the AbstractItem started in onResume, or this cast throws.
            // A non-null title is shown to the user as a toast.
            String text = ((AbstractItem) task).getTitle();

            if (text != null) {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            } else {
                TApplication.logDebug("Backup thread finished");
            }

            // finish if the user has already reached the last page
            launchMainActivity();
        }
    }
}
