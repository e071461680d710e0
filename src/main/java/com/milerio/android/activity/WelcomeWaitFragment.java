/*
 * Inflates the welcome wait view and hides it when the hosting WelcomeActivity reports that its
 * backup has already finished.
 */
package com.milerio.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.milerio.android.bluepiano.full.R;

public class WelcomeWaitFragment extends Fragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.commons_welcome_wait, container, false);
            
            // A host other than WelcomeActivity makes this cast throw ClassCastException.
            WelcomeActivity activity = (WelcomeActivity)getActivity();
            if(activity != null
             && activity.backupFinished) {
                // INVISIBLE keeps the view's layout space, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }
            
            return view;
    }

}
