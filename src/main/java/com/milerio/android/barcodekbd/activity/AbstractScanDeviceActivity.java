/*
 * Decides, when asked whether to show its demo dialog, whether to show an install prompt, show the
 * demo, or start the scanner at once. Subclasses supply launchScanner. onCreate loads the scanner
 * settings from the CameraConfiguration singleton, so it must run before getScannerState or
 * canShowDialog. restoreState and onSaveInstanceState carry the demo and demoFinished flags across
 * recreation. A result parked with setPendingResult is broadcast when the activity is destroyed,
 * and the install button opens a market link and finishes.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.ScanSource;
import com.milerio.android.barcodekbd.scandata.ScanDataResolver;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.activitylist.ComponentInfo;
import com.milerio.zxing.client.android.ScanSettings;

public abstract class AbstractScanDeviceActivity extends DemoJammerActivity implements View.OnClickListener {
    private CameraConfiguration settings;

    private ScanSettings scanner;

    private boolean demo;

    private ScanDataResolver pendingResult;

    boolean demoFinished;

    /**
     * The extra is copied only when the launching intent carries it; otherwise the target intent
     * is left untouched.
     */
    protected void copyCharacterSetExtra(Intent targetIntent) {
        final String extra = getIntent().getStringExtra("CHARACTER_SET");

        if (extra != null) {
            targetIntent.putExtra("CHARACTER_SET", extra);
        }
    }

    @Override
    protected boolean canShowDialog() {
        // A null component means no scanner is available, so the install layout is shown with this
        // activity as its click listener and no demo dialog is offered.
        if (getScannerState() == null) {
            findViewById(R.id.barcode_scanner_layout).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.barcode_scanner_install)).setOnClickListener(this);
            this.demoFinished = true;
            return false;
        }

        // With the demo flag set, the dialog is shown and starting the scanner waits for
        // finishWithDestination; without it, the scanner starts right away.
        if (demo) {
            demoFinished = false;
            return true;
        } else {
            this.launchScanner();
            this.demoFinished = true;
            return false;
        }
    }

    protected abstract void launchScanner();

    @Override
    protected boolean canFinishOnOk() {
        return false;
    }

    /**
     * Dismissing the demo is what finally starts the scanner when canShowDialog returned
     * true.
     */
    @Override
    protected void finishWithDestination() {
        this.demoFinished = true;
        this.launchScanner();
    }

    protected ScanSettings getScanner() {
        return scanner;
    }

    /**
     * Relies on onCreate having filled scanner; before that this call would dereference null.
     */
    public ComponentInfo getScannerState() {
        return this.scanner.getScanner();
    }

    public void onClick(View v) {
        Uri marketUri = Uri.parse(getString(R.string.barcode_scanner_market_uri));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = CameraConfiguration.getInstance();
        this.scanner = settings.getCameraConfig();
        demoFinished = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A result left with conclusive false is sent here so it still goes out when the activity
        // ends without fetching it.
        if (pendingResult != null) {
            this.setPendingResult(pendingResult, true);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Without saved state both flags start false; with saved state, a bundle lacking
        // PARAM_DEMO_FINISHED yields true, treating the demo as already done.
        this.demo = savedInstanceState != null ? savedInstanceState.getBoolean("demo", false) : false;

        this.demoFinished = savedInstanceState != null ? savedInstanceState.getBoolean("PARAM_DEMO_FINISHED",
                true) : false;
        super.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putBoolean("demo", this.demo);
        outState.putBoolean("PARAM_DEMO_FINISHED", this.demoFinished);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets a remaining finished {@link ScanDataResolver}.
     * 
     * @param result
     *            not yet fetched scan result.
     * @param conclusive
     *            <code>true</code> sends the result right away as
     *            BARCODE_SOFTWARE and clears the pending one.
     */
    public void setPendingResult(ScanDataResolver result, boolean conclusive) {
        // Sending clears the pending slot first so onDestroy will not broadcast the same result
        // again.
        if (conclusive) {
            this.pendingResult = null;
            BarcodeBroadcast.sendScanBroadcast(this, result, ScanSource.BARCODE_SOFTWARE);
        } else {
            this.pendingResult = result;
        }
    }
}
