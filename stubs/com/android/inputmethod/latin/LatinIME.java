/*
 * Stand-in for AOSP LatinIME's LatinIME (the app's modified copy): an input method service whose
 * input view, built in code, is a suggestion strip over a few rows of keys. Keys go to
 * {@link #onCodeInput}, which commits printable codes to the current InputConnection and sends
 * the others as key events; letter keys saved as "replace" in the key replacements are scan keys;
 * the settings key opens the options dialog, whose settings entry
 * starts {@link #getSettingsActivityClass()}. Swipes over the keys are broadcast to the
 * {@link SwipeReceiver} this service registers.
 */
package com.android.inputmethod.latin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.milerio.keyboard.SwipeReceiver;
import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.net.NetUtils;

import java.util.ArrayList;

public class LatinIME extends InputMethodService
        implements DialogInterface.OnClickListener, SwipeReceiver.Listener {
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int NOT_A_COORDINATE = -1;

    // Keyboard types (element ids of AOSP's KeyboardId) that getKeyboardType() may return.
    public static final int KEYBOARD_ALPHABET = 0;
    public static final int KEYBOARD_ALPHABET_SHIFTED = 1;
    public static final int KEYBOARD_SYMBOLS = 5;
    public static final int KEYBOARD_SYMBOLS_SHIFTED = 6;
    public static final int KEYBOARD_NUMBER = 9;

    private static final int SWIPE_MIN_DISTANCE = 100;

    private View mInputView;
    private LinearLayout mKeyArea;
    private SuggestionStripView mSuggestionStripView;
    private GestureDetector mGestureDetector;
    private SwipeReceiver mSwipeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mSwipeReceiver = SwipeReceiver.create(this, this);
    }

    @Override
    public void onDestroy() {
        mSwipeReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        final LinearLayout inputView = new LinearLayout(this);
        inputView.setOrientation(LinearLayout.VERTICAL);
        mSuggestionStripView = new SuggestionStripView(this);
        inputView.addView(mSuggestionStripView);
        mKeyArea = new LinearLayout(this);
        mKeyArea.setOrientation(LinearLayout.VERTICAL);
        inputView.addView(mKeyArea);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                    final float velocityX, final float velocityY) {
                return e1 != null && onSwipe(e2.getX() - e1.getX(), e2.getY() - e1.getY());
            }
        });
        mInputView = inputView;
        setKeys(getKeyboardType());
        return inputView;
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        reloadConfiguration();
        if (mKeyArea != null) {
            setKeys(getKeyboardType());
        }
    }

    private void setKeys(final int keyboardType) {
        final String[] rows;
        switch (keyboardType) {
        case KEYBOARD_ALPHABET_SHIFTED:
            rows = new String[] { "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
            break;
        case KEYBOARD_SYMBOLS:
            rows = new String[] { "1234567890", "@#$%&-+()/", "*\"':;!?,." };
            break;
        case KEYBOARD_SYMBOLS_SHIFTED:
            rows = new String[] { "~`|^_=\\<>", "[]{}", "*\"':;!?,." };
            break;
        case KEYBOARD_NUMBER:
            rows = new String[] { "123", "456", "789", ".0," };
            break;
        default:
            rows = new String[] { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
        }
        // Keys saved as "replace" in the key replacements become scan keys with their own label.
        final ArrayList<String> scanKeys = new ArrayList<String>();
        for (final Object replace : KeyboardConfiguration.getInstance().getScanKeyReplaceList()) {
            if (((KeyReplace) replace).getReplacementType() == ReplacementType.Replace) {
                scanKeys.add(((KeyReplace) replace).getKey());
            }
        }
        mKeyArea.removeAllViews();
        for (final String row : rows) {
            final Key[] keys = new Key[row.length()];
            for (int i = 0; i < keys.length; i++) {
                final String label = row.substring(i, i + 1);
                keys[i] = new Key(scanKeys.contains(label) ? Key.CODE_SCAN : row.charAt(i), label);
            }
            addRow(keys);
        }
        addRow(new Key[] {
                new Key(Key.CODE_SCAN, getString(Key.isAutoscanEnabled()
                        ? R.string.latin_key_autoscan : R.string.latin_key_scan)),
                new Key(Key.CODE_EXTERNAL_ACTION, getString(R.string.latin_key_external_action)),
                new Key(' ', getString(R.string.latin_key_space)),
                new Key(CODE_DELETE, getString(R.string.latin_key_delete)),
                new Key('\n', getString(R.string.latin_key_enter)) });
    }

    private void addRow(final Key[] keys) {
        final LinearLayout row = new LinearLayout(this);
        for (final Key key : keys) {
            final Button button = new Button(this);
            button.setText(key.getLabel());
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onCodeInput(key.getCode(), NOT_A_COORDINATE, NOT_A_COORDINATE, false);
                }
            });
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        mKeyArea.addView(row);
    }

    private boolean onSwipe(final float dx, final float dy) {
        if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_MIN_DISTANCE) {
            return false;
        }
        final SwipeReceiver.ACTION action;
        if (Math.abs(dx) > Math.abs(dy)) {
            action = dx < 0 ? SwipeReceiver.ACTION.SWIPE_LEFT : SwipeReceiver.ACTION.SWIPE_RIGHT;
        } else {
            action = dy < 0 ? SwipeReceiver.ACTION.SWIPE_UP : SwipeReceiver.ACTION.SWIPE_DOWN;
        }
        sendBroadcast(new Intent(NetUtils.qualifiedEnumName(action)).setPackage(getPackageName()));
        return true;
    }

    /**
     * Handles a key: printable codes are committed as text, the others are sent as key events;
     * the settings key opens the options dialog.
     */
    public void onCodeInput(final int primaryCode, final int x, final int y,
            final boolean isKeyRepeat) {
        if (primaryCode == CODE_SETTINGS) {
            showOptionsDialog();
        } else if (primaryCode == CODE_DELETE) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        } else if (primaryCode == '\n') {
            sendKeyChar('\n');
        } else if (primaryCode >= ' ') {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(new String(Character.toChars(primaryCode)), 1);
            }
        }
    }

    private void showOptionsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.latin_options_dialog_title)
                .setItems(getDialogOptionsItems(), this)
                .create();
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    /**
     * @return the entries of the options dialog: choose the input method, open the settings.
     */
    protected CharSequence[] getDialogOptionsItems() {
        return new CharSequence[] {
                getString(R.string.latin_options_switch_ime),
                getString(R.string.latin_options_settings) };
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
        case 0:
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
            break;
        case 1:
            launchSettings();
            break;
        }
    }

    /**
     * @return the keyboard type to show for the current field; one of the KEYBOARD_* types.
     */
    protected int getKeyboardType() {
        return KEYBOARD_ALPHABET;
    }

    protected Class getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    /**
     * Closes the keyboard and starts its settings activity.
     */
    public void launchSettings() {
        requestHideSelf(0);
        final Intent intent = new Intent(this, getSettingsActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onSwipeReceived(final SwipeReceiver.ACTION action) {
        // The keyboard itself does nothing on a swipe.
    }

    public void onTextShortcutButtonClicked() {
        // The text shortcut button does nothing unless a subclass acts on it.
    }

    public void onTextShortcutButtonLongClicked() {
        // The text shortcut button does nothing unless a subclass acts on it.
    }

    /**
     * Called when an input view starts, to read the settings again.
     */
    protected void reloadConfiguration() {
        // The keyboard itself has no settings to read.
    }

    /**
     * @return the token of the keyboard's window, or null while the input view is not shown.
     */
    public IBinder getWindowToken() {
        return mInputView != null ? mInputView.getWindowToken() : null;
    }

    public SuggestionStripView getSuggestionStripView() {
        return mSuggestionStripView;
    }
}
