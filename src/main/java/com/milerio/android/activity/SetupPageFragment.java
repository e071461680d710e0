/*
 * Provides a setup wizard page fragment that is kept across configuration changes and hides the
 * soft keyboard when an EditText inside it loses focus. Its touch handler lets every event pass
 * through.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.milerio.android.bluepiano.full.R;

public class SetupPageFragment extends Fragment implements View.OnTouchListener, View.OnFocusChangeListener {
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
       Bundle savedInstanceState) {
     inflater.inflate(
             R.layout.abstract_setup_wizard_fragment, container, false);
     
     throw new NullPointerException();
 }
 
   /**
    * Calls setRetainInstance(true) right after the superclass step, so this runs on every creation of the
    * fragment.
    */
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

   public void setActive(boolean active) {
       throw new NullPointerException();
   }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only an EditText losing focus counts; gaining focus or a change on any other view type
        // does nothing.
        if(v instanceof EditText
         && !hasFocus) {
            Activity activity = getActivity();
            // getActivity returns null while the fragment is detached, and then the keyboard is
            // left as it is.
            if(activity != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The view's window token names the window whose keyboard is hidden; flag 0 asks
                // for no special hide behaviour.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the touched view still runs its own
        // handling.
        return false;
    }
}
