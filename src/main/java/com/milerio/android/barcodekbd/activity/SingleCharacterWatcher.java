package com.milerio.android.barcodekbd.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text listener for the keyInput Field of the edit dialog in the key replacement configuration to handle only one
 * character
 * 
 * afterTextChanged keeps only the last entered character
 * 
 *
 */
class SingleCharacterWatcher implements TextWatcher {

    final EditText editText;

    SingleCharacterWatcher(KeyReplacementPreferencesActivity keyReplacementPreferencesActivity,
            EditText keyInput) {
        editText = keyInput;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps only the last character; e.g. typing "b" after "a" leaves "b" with the cursor at
        // position 1. setText fires this watcher again, but a length of 1 ends the recursion.
        if (s.length() > 1) {
            editText.setText("" + s.charAt(s.length() - 1));
            editText.setSelection(1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
