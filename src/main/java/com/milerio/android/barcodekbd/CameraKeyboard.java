/*
 * An input method built on the Latin keyboard that adds barcode scanning. onCreate links an
 * InputSender to a ScanDeviceController, loads the preference singletons and builds the options
 * dialog list; every later callback relies on these, so it must run first. Each onStartInput picks
 * the DataModifier registered for the focused app's package, and onStartInputView may then start a
 * scan on its own when the field's hint or text matches the modifier's prefix. Scans can also
 * start from key codes, swipes, hardware keys or the options dialog. getDialogOptionsItems and
 * onClick count enabled ActionEntry items in the same way, which maps a dialog index back to its
 * action.
 */
package com.milerio.android.barcodekbd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.milerio.keyboard.SwipeReceiver;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;
import com.milerio.android.TApplication;
import com.milerio.android.activity.PasswordMode;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.datamodifier.AppListCache;
import com.milerio.android.barcodekbd.datamodifier.DataModifier;
import com.milerio.android.barcodekbd.datamodifier.DataModifierList;
import com.milerio.android.barcodekbd.datamodifier.HintMode;
import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.net.NetUtils;
import com.milerio.android.permission.PermissionRequest;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraKeyboard extends LatinIME {
    protected static Logger logger = LoggerRegistry.getLogger("Acme CameraKeyboard");

    /**
     * Captured by openTextShortcutList and handed out through getSelectedText2.
     */
    private CharSequence selectedText;
    private KeyboardConfiguration keyboardConfiguration;
    CameraConfiguration scanPreferences;
    private InputSender autoscanController;
    private ScanDeviceController scanDevice;
    /**
     * Set to false in onCreate and reloadConfiguration; onKeyDown needs it set before keyCode 84
     * starts a scan.
     */
    private boolean textShortcutPending;
    /**
     * Cached modifier list from scanPreferences; resolveModifier reloads it when it is null or
     * when asked to force a reload.
     */
    private DataModifierList modifierRegistry;
    /**
     * When this store holds a value, settings open through the password screen instead of
     * directly.
     */
    private EncodedPreference secureStore;
    /**
     * Modifier for the focused app, or null when none is registered; null gives keyboard type 0
     * and blocks autoscan.
     */
    private DataModifier currentModifier;
    protected boolean preferenceViewShown;
    private LicenseInfo licenseChecker;
    /**
     * Ordered ActionEntry list; the dialog shows the enabled entries in this order.
     */
    private ArrayList dialogOptions;
    /**
     * Null until the first non-restarting onStartInputView creates it.
     */
    private PermissionRequest permissionRequest;

    public CameraKeyboard() {
        this.permissionRequest = null;
    }

    private void openTextShortcutList() {
        // The selection is read before the list activity opens, and the InputSender's pendingCopy
        // flag is set so the sender knows a copy is pending.
        this.selectedText = this.getCurrentInputConnection().getSelectedText(0);
        this.autoscanController.pendingCopy = true;
        Intent intent = new Intent(this.getApplicationContext(), TextShortcutListActivity.class);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    /**
     * Overridable factory; onCreate calls it once to build the scan device.
     */
    protected ScanDeviceController createScanDevice() {
        return new ScanDeviceController(this);
    }

    public InputSender getAutoscanController() {
        return this.autoscanController;
    }

    public ScanDeviceController getScanDevice() {
        return this.scanDevice;
    }

    CharSequence getSelectedText2() {
        return this.selectedText;
    }

    public void hideKeyboard() {
        this.requestHideSelf(0);
    }

    @Override
    protected CharSequence[] getDialogOptionsItems() {
        // Two passes: the first counts enabled entries to size the array, the second fills in
        // labels in list order. For entries [A on, B off, C on] the result is ["A", "C"], the same
        // indexing onClick uses.
        int index = 0;
        int count = 0;
        Iterator entryIt = this.dialogOptions.iterator();

        ActionEntry entry;
        while(entryIt.hasNext()) {
            entry = (ActionEntry)entryIt.next();
            if (entry.isActionEnabled()) {
                ++count;
            }
        }

        CharSequence[] item = new CharSequence[count];
        entryIt = this.dialogOptions.iterator();

        while(entryIt.hasNext()) {
            entry = (ActionEntry)entryIt.next();
            if (entry.isActionEnabled()) {
                item[index] = entry.label;
                ++index;
            }
        }

        return item;
    }

    @Override
    protected int getKeyboardType() {
        // No modifier for the current app means the default type 0.
        if(this.currentModifier == null) {
            return 0;
        } else {
            // The alphabet selects the layout; trimmed alphabetic and symbol layouts get their own
            // type.
            switch(this.currentModifier.getAlphabet()) {
                case Alphabetic:
                    if(this.currentModifier.isTrimmed()) {
                        return 1;
                    }

                    return 0;
                case Numeric:
                    return 9;
                case Symbols:
                    if(this.currentModifier.isTrimmed()) {
                        return 6;
                    }

                    return 5;
                default:
                    return 0;
            }
        }
    }

    @Override
    protected Class getSettingsActivityClass() {
        return SettingsActivityOverride.class;
    }

    public boolean isPreferenceViewShown() {
        return this.preferenceViewShown;
    }

    protected void openSettingsPassword() {
        Intent intent = new Intent(this, SettingsPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SettingsPasswordActivity.MODE_EXTRA, PasswordMode.ENTER_PASSWORD);
        this.startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finds the action of the which-th enabled entry. With [A on, B off, C on] and which = 1,
        // B is skipped and C's action is taken; if which is past the last enabled entry, the type
        // stays NO_ACTION and nothing happens.
        dialog.dismiss();
        int index = 0;
        ActionType type = ActionType.NO_ACTION;
        Iterator entryIt = this.dialogOptions.iterator();

        // find the action of the which-th enabled entry
        search:
        while(true) {
            while(true) {
                if(!entryIt.hasNext()) {
                    break search;
                }

                ActionEntry entry = (ActionEntry)entryIt.next();
                if(entry.isActionEnabled()) {
                    if(index == which) {
                        type = entry.action;
                        break search;
                    }

                    ++index;
                }
            }
        }

        switch(type) {
            case SHOW_SETTINGS:
                // A stored password sends the user through the password screen; otherwise settings
                // open directly and the permission request's open counter is reset if one exists.
                if(this.secureStore.hasValue()) {
                    this.openSettingsPassword();
                } else {
                    super.launchSettings();
                    if(this.permissionRequest != null) {
                        this.permissionRequest.resetOpenCounter();
                    }
                }
                break;
            case START_SCANNER:
                ScanDeviceController scanCtrl = this.scanDevice;
                // Manual starts pass false here, while the automatic start in onStartInputView
                // passes true.
                scanCtrl.startScan(scanCtrl.resolveScanType(), false);
                break;
            case OPEN_IN_APP_BILLING:
                // The purchase list opens only with a network connection; otherwise a short toast
                // reports that there is none.
                if(NetUtils.hasNetworkConnection(this)) {
                    Intent intent = new Intent(this, IabListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
                }
        }

    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        // Key code -16 starts an EXTERNAL_ACTION scan, -15 a scan of the resolved type, and all
        // other codes go to the base keyboard.
        switch(primaryCode) {
            case -16:
                this.scanDevice.startScan(ScanSource.EXTERNAL_ACTION, false);
                break;
            case -15:
                ScanDeviceController scanCtrl = this.scanDevice;
                scanCtrl.startScan(scanCtrl.resolveScanType(), false);
                break;
            default:
                super.onCodeInput(primaryCode, x, y, isKeyRepeat);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ensures the keyboard configuration exists before getInstance() is called below.
        KeyboardConfiguration.createIfNotExist(this);
        PreferenceFilter f = PreferenceFilter.getInstance();
        f.setFlags(true, true);
        this.autoscanController = new InputSender(this);
        this.scanDevice = this.createScanDevice();
        // The InputSender is linked only after the scan device exists, because both are created
        // here.
        this.autoscanController.setScanController(this.scanDevice);
        this.textShortcutPending = false;
        this.scanPreferences = CameraConfiguration.getInstance();
        this.secureStore = EncodedPreference.getInstance(this, EncodingType.BASE64);
        this.keyboardConfiguration = KeyboardConfiguration.getInstance();
        this.setPreferenceViewShown(false);
        this.licenseChecker = ((TApplication)this.getApplication()).getLicense();
        this.licenseChecker.startValidation();
        AppListCache.startLoading(this);
        this.dialogOptions = new ArrayList();
        // The dialog order is fixed here: the purchase entry first, then the base keyboard's
        // options, then this keyboard's options.
        this.dialogOptions.add(new ActionEntry(this, this.getResources().getString(R.string.barcode_scanner_demo_buy_dialog_title), ActionType.OPEN_IN_APP_BILLING));
        CharSequence[] strings = super.getDialogOptionsItems();
        CharSequence[] items = strings;
        int count = strings.length;

        for(int index = 0; index < count; ++index) {
            CharSequence s = items[index];
            // A base option whose text is found inside the preferences title opens settings; any
            // other base option has no action.
            if(this.getString(R.string.keyboard_preferences_title).contains(s)) {
                this.dialogOptions.add(new ActionEntry(this, s, ActionType.SHOW_SETTINGS));
            } else {
                this.dialogOptions.add(new ActionEntry(this, s, ActionType.NO_ACTION));
            }
        }

        // The first string of the array becomes the scan action and the rest get no action, so the
        // array must hold at least one entry.
        strings = this.getResources().getStringArray(R.array.barcodekbd_options_entries);
        this.dialogOptions.add(new ActionEntry(this, strings[0], ActionType.START_SCANNER));

        for(int i = 1; i < strings.length; ++i) {
            this.dialogOptions.add(new ActionEntry(this, strings[i], ActionType.NO_ACTION));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan device is released after the base class has finished its teardown.
        this.scanDevice.release();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // The soft keyboard shows when the base class asks for it or when the "always visible"
        // setting is on.
        boolean doShow = this.keyboardConfiguration.isSoftKeyboardAlwaysVisible();
        return super.onEvaluateInputViewShown() || doShow;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scan device claims never reach the base keyboard: key down is passed to the
        // device, key up resets its scan deadline.
        if(this.scanDevice.hardwareSupports(keyCode)) {
            this.scanDevice.handleHardwareKey(event);
            return true;
        } else {
            if(keyCode == 84 && this.textShortcutPending) {
                ScanDeviceController scanCtrl = this.scanDevice;
                scanCtrl.startScan(scanCtrl.resolveScanType(), false);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(this.scanDevice.hardwareSupports(keyCode)) {
            this.scanDevice.resetScanDeadline();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        // The flag is true when the editor belongs to this app itself, and onStartInputView then
        // skips autoscan.
        this.setPreferenceViewShown(this.getPackageName().equals(editorInfo.packageName));
        // A forced reload on every input start means changed modifier preferences take effect at
        // the next field.
        this.currentModifier = this.resolveModifier(editorInfo, true);
        this.autoscanController.setDataModifier(this.currentModifier);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        TApplication app = (TApplication)this.getApplication();
        // The license manager is registered again each time an input view starts.
        app.createLicenseManager().register();
        if(this.isPreferenceViewShown()) {
            logger.warn("-- onStartInputView: in Preference View --> leave");
        } else if(this.scanPreferences == null || !this.scanPreferences.isHardScannerActive() || this.currentModifier == null || !this.currentModifier.getSendEnter()) {
            logger.warn("-- onStartInputView: no autoscan --> leave");
        } else if(this.scanDevice.isAutoscanActive()) {
            logger.warn("-- onStartInputView: autoscan already active --> leave");
        } else {
            InputConnection ic = this.getCurrentInputConnection();
            // Each step is null-checked, so a missing connection, missing extracted text or
            // missing text all leave text null.
            ExtractedText et = ic != null? ic.getExtractedText(new ExtractedTextRequest(), 0):null;
            CharSequence cs = et != null?et.text:null;
            String text = cs != null?cs.toString():null;
            HintMode hintMode = this.currentModifier.getHintMode();
            String prefix = this.currentModifier.getPrefix();
            CharSequence hintText = editorInfo.hintText;
            boolean doScan = false;
            logger.warn("-- onStartInputView: autoscan");
            // A null prefix becomes "", which as a pattern matches only an empty string.
            if(prefix == null) {
                prefix = "";
            }

            // The prefix is a regular expression that must match the whole string. The hint is
            // tested only while the field is empty. Example: prefix "ID.*", HintMode.Hint, empty
            // field, hint "ID number" gives hintMatch = true and starts a scan; in Text mode the
            // field text "abc" gives no match.
            boolean hintMatch = (hintMode == HintMode.Hint || hintMode == HintMode.HintAndText) && (text == null || text.isEmpty()) && hintText != null && hintText.toString().matches(prefix);
            boolean textMatch = (hintMode == HintMode.Text || hintMode == HintMode.HintAndText) && text != null && text.matches(prefix);
            if(hintMatch || textMatch) {
                doScan = true;
            }

            if(doScan) {
                ScanDeviceController scanCtrl = this.scanDevice;
                // true marks this as an automatic start, unlike the manual paths.
                scanCtrl.startScan(scanCtrl.resolveScanType(), true);
            }
        }

        // Permissions are checked only on a fresh start, not when the same input restarts.
        if(!restarting) {
            this.permissionRequest = PermissionRequest.getInstance(this, 2);
            this.permissionRequest.checkPermissions();
        }

    }

    @Override
    public void onSwipeReceived(SwipeReceiver.ACTION action) {
        // A swipe up clears composing text and a swipe down starts a scan, each only if enabled;
        // the base class always gets the swipe afterwards.
        switch(action) {
            case SWIPE_UP:
                if(this.keyboardConfiguration.isSwipeClearTextEnabled()) {
                    this.autoscanController.clearComposingText();
                }
                break;
            case SWIPE_DOWN:
                if(this.keyboardConfiguration.isSwipeScanEnabled()) {
                    ScanDeviceController scanCtrl = this.scanDevice;
                    scanCtrl.startScan(scanCtrl.resolveScanType(), false);
                }
                break;
        }

        // The base class always gets the swipe, even after it was handled here.
        super.onSwipeReceived(action);
    }

    @Override
    public void onTextShortcutButtonClicked() {
        logger.warn("onTextShortcutButtonClicked - start");
        PolicyItem shortcut = this.scanPreferences.getSelectedShortcut();
        // With a selected shortcut: if shortcuts are enabled, a confirmation dialog with a
        // checkbox is shown; otherwise the shortcut name is sent at once as simulated keys. With
        // no selected shortcut, the shortcut list opens.
        if(shortcut != null) {
            if(this.scanPreferences.isShortcutEnabled()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.barcodekbd_text_shortcuts_hint_dialog_title);
                dialogBuilder.setMessage(R.string.barcodekbd_text_shortcuts_hint_dialog_message);
                LinearLayout linearLayout = new LinearLayout(this);
                // Converts 16 dp to pixels for the current display, used as the side padding
                // around the checkbox.
                int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
                linearLayout.setPadding(padding, 0, padding, 0);
                CheckBox cb = new CheckBox(this);
                cb.setText(R.string.barcodekbd_text_shortcuts_hint_dialog_checkbox);
                linearLayout.addView(cb);
                dialogBuilder.setView(linearLayout);
                dialogBuilder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, new ShortcutDialogListener(this, cb, shortcut));
                dialogBuilder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
                AlertDialog dialog = dialogBuilder.create();
                // The dialog is given the keyboard's window token, since a service has no activity
                // window of its own to show it on.
                DialogUtils.setDialogToken(dialog, this.getWindowToken());
                dialog.show();
            } else {
                ScanData transmitData = RawScanData.create(shortcut.getName(), null);
                // The shortcut's selected state is carried to the receiver in the
                // QUICKTEXT_USE_KEYSTROKES field.
                transmitData.putCustomField("QUICKTEXT_USE_KEYSTROKES", Boolean.valueOf(shortcut.isSelected()));
                SimulateKeysBroadcast.sendSimulateKeys(this, transmitData);
            }
        } else {
            this.openTextShortcutList();
        }

        logger.warn("onTextShortcutButtonClicked - end");
    }

    @Override
    public void onTextShortcutButtonLongClicked() {
        this.openTextShortcutList();
    }

    @Override
    public void onWindowShown() {
        // The license is validated again each time the window shows, while its expiration is not
        // valid.
        if(!LicenseInfo.isValid(this.licenseChecker.getExpiration())) {
            this.licenseChecker.startValidation();
        }

    }

    @Override
    protected void reloadConfiguration() {
        this.scanPreferences.isDefaultEnabled();
        this.textShortcutPending = false;
        // Clears the pending shortcut state and lets the scan device reload its settings.
        this.scanDevice.reloadSettings();
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // The autoscan state is applied again each time the input view is replaced.
        this.scanDevice.applyAutoscanEnabled(this.scanPreferences.isHardScannerActive());
    }

    protected DataModifier resolveModifier(EditorInfo editorInfo, boolean force) {
        if(this.modifierRegistry == null || force) {
            this.modifierRegistry = this.scanPreferences.getModifier();
        }

        // Modifiers are looked up by the editor's package name; the result is null when there is
        // no list or no entry for that package.
        return this.modifierRegistry != null?this.modifierRegistry.getItemByKey(editorInfo.packageName):null;
    }

    public void setPreferenceViewShown(boolean preferenceViewShown) {
        this.preferenceViewShown = preferenceViewShown;
    }

}
