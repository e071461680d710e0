/*
 * Handles the buy preference. When a network connection is available it opens the in-app billing
 * list activity; otherwise it shows a short no-internet toast.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.vending.billing.activity.IabListActivity;

class PurchasePreferenceClickListener implements Preference.OnPreferenceClickListener {

    final BarcodeKbdSettingsFragment fragment;

    PurchasePreferenceClickListener(BarcodeKbdSettingsFragment barcodeKbdSettingsFragment) {
        fragment = barcodeKbdSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (NetUtils.hasNetworkConnection(fragment.getActivity())) {
            Intent intent = new Intent(fragment.getActivity(), IabListActivity.class);
            // NEW_TASK starts the billing list in a separate task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        }
        else {
            Toast.makeText(fragment.getActivity(), R.string.commons_error_no_internet,
                    Toast.LENGTH_SHORT).show();
        }
        // True in both branches, so the click always counts as handled.
        return true;
    }

}
