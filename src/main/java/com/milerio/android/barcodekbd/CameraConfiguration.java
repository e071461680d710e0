/*
 * Holds the process-wide scanner and keyboard settings, reading each option from a
 * DefaultedPreferenceStore at the moment it is asked for, so stored changes are seen on the next
 * call. create builds the single instance through a ComponentFactory and getInstance hands it out
 * afterwards, so create must come first. init supplies the preference store, registers the capture
 * activities and loads the ScanSettings that the camera checks use. Quick-text shortcuts live as
 * one JSON array string: getShortcutList parses it into PolicyItem objects marked by a stored
 * selected index, and saveShortcutList writes a list back and updates that index.
 */
package com.milerio.android.barcodekbd;

import android.content.Context;

import com.milerio.android.barcodekbd.activity.CaptureActivity;
import com.milerio.android.barcodekbd.activity.CapturePortraitActivity;
import com.milerio.android.barcodekbd.datamodifier.DataModifierList;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.zxing.client.android.ScanSettings;
import com.milerio.zxing.client.android.ScannerChoice;
import com.milerio.zxing.client.android.ScannerChoiceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraConfiguration {

  /**
   * Kept across calls and built on the first create, with a null argument.
   */
  static private ComponentFactory factory;
  /**
   * Set once by create and never cleared, so a second create always throws.
   */
  static private CameraConfiguration instance;

  /**
   * Builds clazz through the factory; the reflection exceptions are rethrown as
   * IllegalStateException, and a repeated call fails before anything is instantiated.
   */
  public static CameraConfiguration create(Context context, Class clazz) {

    try {

      if (instance != null) {
        throw new IllegalStateException("Internal Error: CameraConfiguration instance created more than once!");
      }

      if (factory == null) {
        factory = new ComponentFactory(null);
      }

      instance = factory.instantiate(context, clazz);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException("Internal Error: createInstance of CameraConfiguration fails!");
    }
    catch (InstantiationException e) {
      throw new IllegalStateException("Internal Error: createInstance of CameraConfiguration fails!");
    }

    return instance;
  }

  /**
   * Throws NullPointerException when create has not run yet, rather than building a default
   * instance.
   */
  static public CameraConfiguration getInstance() {

    if (CameraConfiguration.instance == null) {
      throw new NullPointerException("Internal Error: CameraConfiguration instance must be created before use!");
    }

    return instance;
  }

  protected static Logger logger = LoggerRegistry.getLogger("Northwind " + CameraConfiguration.class.getSimpleName());

  /**
   * Read by every getter and written by every setter; null until init runs, so no preference
   * method may be called before init.
   */
  private DefaultedPreferenceStore preferences;

  /**
   * Built lazily by getModifier and kept for later calls.
   */
  private DataModifierList modifier;
  private ScanSettings cameraConfig;

  /**
   * @category Camera/Scanner
   */
  public CodeKind getScanType() {
    // A missing or unrecognized stored value falls back to BARCODE through parseScanType.
    return parseScanType(preferences.getString(BarcodeKbdPreferences.scanDeviceKey, null), CodeKind.BARCODE);
  }

  /**
   * Maps a stored enum name to CodeKind: null returns defaultScan, and a string that valueOf
   * rejects is swallowed and also returns defaultScan, so a bad preference never throws here.
   * Matching is exact and case-sensitive, as with valueOf.
   */
  static public CodeKind parseScanType(String pref, CodeKind defaultScan) {
    CodeKind scan = defaultScan;
    if (pref != null) {
      try {
        scan = CodeKind.valueOf(pref);
      }
      catch (IllegalArgumentException ignored) {
      }
    }
    return scan;
  }

  /**
   * @category Camera/Scanner
   */
  public ScanState getTriggerMode() {
    // Falls back to OFF when nothing is stored or the stored text is not a ScanState name.
    return parseTriggerMode(preferences.getString(BarcodeKbdPreferences.nfcVibrateKey, null), ScanState.OFF);
  }

  public ScanSettings getCameraConfig() {
    return cameraConfig;
  }

  /*
   * #################################### KEY BOARD OUTPUT OPTIONS ####################################
   */

  /**
   * @category Keyboard output options
   */
  public boolean isDefaultEnabled() {
    // Fixed to false; no preference is consulted.
    return false;
  }

  String getNoneValue() {
    return "NONE";
  }

  boolean isScanAutoStart() {
    return preferences.getBoolean(BarcodeKbdPreferences.permanentAutoscanKey, true);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isTrailingEnterEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVReverseUserDataKey, false);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isKeyRepeatEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcOtherEnabledKey, true);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isSoundEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVGroupHexKey, true);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isVibrateEnabled() {

    return preferences.getBoolean(BarcodeKbdPreferences.nfcVAddressFlagKey, false);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isPrefixEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVOptionFlagKey, false);
  }

  /**
   * @category Keyboard output options
   */
  public boolean isAutoRepeatEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVMultiBlockReadKey, false);
  }

  public DataModifierList getModifier() {

    if (modifier == null) {
      modifier = new DataModifierList(this.preferences);
    }

    // The list object is created once, but load runs on every call so the returned list reflects
    // the current preferences.
    modifier.load();

    return modifier;
  }

  /*
   * #################################### SCANNER OPTIONS ####################################
   */

  /**
   * @category batch scanner options
   */
  public boolean isAutoCloseEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVEnabledKey, true);
  }

  /**
   * @category batch scanner options
   */
  public boolean isAutoFocusEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcOtherReverseTagidKey, true);
  }

  /**
   * @category batch scanner options
   */
  public boolean isTorchEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcOtherGroupHexKey, true);
  }

  /**
   * @category batch scanner options
   */
  public boolean isBeepEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcOtherSendTagidKey, true);
  }

  public boolean isDebugEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVConfirmNeededKey, false);
  }

  public int getScanDelay() {
    return preferences.getIntegerOrDefault(BarcodeKbdPreferences.nfcVDataBlockLengthKey, 0);
  }

  public int getScanCount() {
    return preferences.getIntegerOrDefault(BarcodeKbdPreferences.nfcVDataBlockStartKey, 0);
  }

  boolean hasActiveCamera() {
    // cameraConfig is assigned only in init, so this check also depends on init having run.
    ScannerChoice scannerChoice = cameraConfig.getScanner();
    return scannerChoice != null && scannerChoice.isVisible();
  }

  public boolean hasCameraFor(String codeKind) {
    // A null kind checks the currently configured scanner; any other kind asks the settings to
    // create a scanner for it, and that scanner must also be non-null and visible.
    if (codeKind == null) {
      return hasActiveCamera();
    }

    ScannerChoice scannerChoice = cameraConfig.createScanner(codeKind);
    return scannerChoice != null && scannerChoice.isVisible();
  }

  /**
   * Returns <code>true</code> if the hardware scanner must be active, false otherwise.
   */
  boolean isHardScannerActive() {
    // Both must hold: a visible camera and the stored flag, which counts as true when unset.
    return hasActiveCamera() && preferences.getBoolean(BarcodeKbdPreferences.autoscanEnabledKey, true);
  }

  void setHardScannerEnabled(boolean state) {
    // Only the flag read by isHardScannerActive changes; camera availability is untouched.
    preferences.putBoolean2(BarcodeKbdPreferences.autoscanEnabledKey, state);
  }

  int getHardScannerAutoStop() {
    // Unset values fall back to the integer resource default.
    return preferences.getIntegerDefault(BarcodeKbdPreferences.hardscannerAutoStopKey, R.integer.barcodekbd_preferences_HARDSCANNER_AUTO_STOP);
  }

  int getHardScannerScansDelay() {
    return preferences.getIntegerDefault(BarcodeKbdPreferences.hardscannerScansDelayKey, R.integer.barcodekbd_preferences_HARDSCANNER_SCANS_DELAY);
  }

  /**
   * @category batch scanner options
   */
  public boolean isBarcodeFeedbackEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcOtherConfirmNeededKey, false);
  }

  /**
   * @category hidden keyboard prefs
   */
  public boolean isHoldEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVReverseUidKey, true);
  }

  /**
   * @category hidden keyboard prefs
   */
  public boolean isHelpEnabled() {
    return preferences.getBoolean(BarcodeKbdPreferences.nfcVSendUidKey, true);
  }

  /**
   * @category camera Preferences
   */
  boolean isCopyToClipboard() {
    return preferences.getBoolean(BarcodeKbdPreferences.dataToClipboardKey, false);
  }

  /*
   * #################################### SHORTCUTS ####################################
   */

  /**
   * @category quicktext
   */
  public ArrayList<PolicyItem> getShortcutList() {
    // Entries keep their array order, so a list position equals the index stored by
    // setSelectedShortcutId.
    ArrayList<PolicyItem> list = new ArrayList<>();

    // With nothing stored, the default is an array holding one message with an empty name.
    String shortcutsJSON = preferences.getString(BarcodeKbdPreferences.textShortcutsKey, "[{\"msg\":\"Best regards,\nNorthwind\", \"name\":\"\"}]");
    logger.warn("getShortcutList: " + shortcutsJSON);

    String defaultText;
    String text;
    boolean keystroke;
    // Read once before parsing so each entry's position can be compared with the selected index.
    int idSelected = getSelectedShortcutId();
    try {
      JSONArray jArray = new JSONArray(shortcutsJSON);
      for (int i = 0; i < jArray.length(); i++) {
        JSONObject json_data = jArray.getJSONObject(i);
        try {
          // A missing name is tolerated and becomes an empty string.
          defaultText = json_data.getString("name");
        }
        catch (JSONException e) {
          defaultText = "";
          logger.error("No name found! - set to empty string");
        }
        // msg is required: a missing key throws to the outer handler, which stops parsing and
        // returns the entries built so far.
        text = json_data.getString("msg");
        try {
          // Entries saved without a keystroke key read as false.
          keystroke = json_data.getBoolean("keystroke");
        }
        catch (JSONException e) {
          keystroke = false;
        }

        // Only the entry at the stored index is marked selected; a negative or too-large index
        // marks none.
        if (i != idSelected) {
          list.add(new PolicyItem(defaultText, text, false, keystroke));
        }
        else {
          list.add(new PolicyItem(defaultText, text, true, keystroke));
        }
      }

    }
    catch (JSONException e) {
      // Malformed JSON is logged, and the method returns whatever was built before the failure, an
      // empty list if the array itself cannot be parsed.
      logger.error(e.getMessage());
    }

    return list;
  }

  /**
   * @category quicktext
   */
  public boolean isShortcutEnabled() {
    // Counts as true when unset.
    return preferences.getBooleanOrDefault(BarcodeKbdPreferences.showTextShortcutDialogKey, Boolean.valueOf(true)).booleanValue();
  }

  /**
   * @category quicktext
   */
  public boolean setScanOnStart(boolean enabled) {
    // Returns whatever the store reports for the write.
    return preferences.putBooleanObject(BarcodeKbdPreferences.keySearchKey, Boolean.valueOf(enabled));
  }

  /**
   * @category quicktext
   */
  public void setShortcutEnabled(boolean enabled) {
    preferences.putBooleanObject(BarcodeKbdPreferences.showTextShortcutDialogKey, Boolean.valueOf(enabled));
  }

  /**
   * @category quicktext
   */
  public PolicyItem getSelectedShortcut() {
    // Reparses the stored JSON on each call.
    ArrayList<PolicyItem> myList = getShortcutList();

    PolicyItem quickText = null;
    int ShortcutStandardId = getSelectedShortcutId();
    logger.warn("getTextShortcutTextSelected size=" + myList.size() + " ShortcutStandardId=" + ShortcutStandardId);
    // Out-of-range ids give null; for example, id 2 with a two-entry list (indexes 0 and 1)
    // returns null, as does any negative id.
    if (ShortcutStandardId >= 0 && ShortcutStandardId < myList.size()) {
      quickText = myList.get(ShortcutStandardId);
    }
    return quickText;
  }

  /**
   * @category quicktext
   */
  public int getSelectedShortcutId() {
    // Defaults to 0, the first shortcut.
    return preferences.getIntegerOrDefault(BarcodeKbdPreferences.textShortcutStandardIdKey, Integer.valueOf(0));
  }

  /**
   * @category quicktext
   */
  public void setSelectedShortcutId(int pos) {
    preferences.putIntegerObject(BarcodeKbdPreferences.textShortcutStandardIdKey, Integer.valueOf(pos));
  }

  // ### SAVE ###
  /**
   * @category quicktext
   */
  public void saveShortcutList(ArrayList<PolicyItem> list) {
    JSONArray jArray = new JSONArray();
    int i = 0;
    for (PolicyItem quickText : list) {
      // Each enabled item overwrites the stored index, so the last enabled one wins: items enabled
      // at positions 1 and 3 leave 3. With none enabled, the previous index stays.
      if (quickText.isEnabled()) {
        setSelectedShortcutId(i);
      }
      // Counted before the JSON is built, so a failed put does not shift the positions of later
      // items.
      i++;

      JSONObject jData = new JSONObject();
      try {
        // Written under the same keys that getShortcutList reads: msg, name and keystroke.
        jData.put("msg", quickText.getName());
        jData.put("name", quickText.getPackageName());
        jData.put("keystroke", quickText.isSelected());
      }
      catch (JSONException e) {
        logger.error(e.getMessage());
      }

      // Appended even after a failed put, keeping array positions aligned with the stored index.
      jArray.put(jData);
    }

    String shortcutsJSON = jArray.toString();
    // The whole array replaces the previous value under one key.
    preferences.putObjectAsString(BarcodeKbdPreferences.textShortcutsKey, (Object) shortcutsJSON);
  }

  protected void init(DefaultedPreferenceStore pPreferences) {
    this.preferences = pPreferences;

    // The store's context serves both the scanner registry and the settings load.
    Context context = preferences.getContext();
    ScannerChoiceManager manager = ScannerChoiceManager.getInstance(context);
    // Registers only when the manager is empty, so a repeated init does not register the capture
    // activities twice.
    if (manager.isEmpty()) {
      manager.register(context, CaptureActivity.class, CapturePortraitActivity.class);
    }
    // cameraConfig is loaded only here, so the camera checks see later preference changes only
    // after init runs again.
    cameraConfig = ScanSettings.fromStore(preferences, false);
  }

  /**
   * Uses the same fallback rule as parseScanType, for ScanState names.
   */
  static public ScanState parseTriggerMode(String pref, ScanState defaultMode) {
    ScanState mode = defaultMode;
    if (pref != null) {
      try {
        mode = ScanState.valueOf(pref);
      }
      catch (IllegalArgumentException ignored) {
      }
    }
    return mode;
  }
}
