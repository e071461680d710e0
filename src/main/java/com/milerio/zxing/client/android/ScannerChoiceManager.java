package com.milerio.zxing.client.android;

import android.content.Context;
import android.preference.ListPreference;
import android.util.Log;

import com.milerio.android.DeviceFactory;
import com.milerio.android.activitylist.ComponentListCallback;
import com.milerio.android.activitylist.ComponentListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects information about the different scanners installed on the device.
 */
public class ScannerChoiceManager implements Comparator, ComponentListCallback {
  
  /**
   * Singleton instance.
   */
  private static ScannerChoiceManager instance;
  
  /**
   * The loader used for finding external scanner choices.
   */
  private ScannerChoiceFactory factory;
  
  /**
   * The collection of internal choices indexed by their key.
   */
  private Map scannerChoices = new HashMap();
  
  /**
   * The list of external scanner choices.
   */
  private List extraChoices = null;
  
  /**
   * The complete sorted list of choices.
   */
  private List choices = new ArrayList();
  
  /**
   * The names of list entries.
   */
  private String[] entries = null;
  
  /**
   * The keys of entries.
   */
  private String[] entryValues = null;
   
  /**
   * Creates the manager.
   */
  protected ScannerChoiceManager(Context context) {
    // The manager passes itself as callback, so onComponentsLoaded fills in external choices
    // later; until then only internal ones are listed.
    factory = (ScannerChoiceFactory)ComponentListLoader.create(
      ScannerChoiceFactory.class, context, this);
    factory.start("com.google.zxing.client.android.SCAN", false);
  }
  
  /**
   * Static method for fetching the instance of the manager.
   */
  public static ScannerChoiceManager getInstance(Context context) {
    // Not synchronized, so two threads calling at once can each build a manager. Only the first
    // call's context is used.
    if (instance == null) {
      instance = new ScannerChoiceManager(context);
    }
    return instance;
  }
  
  /**
   * Regenerates the list.
   */
  protected synchronized void refresh() {
    // Add all internal choices.
    choices.clear();
    // The map keeps one choice per key, so registering again replaces earlier internal choices
    // instead of duplicating them.
    choices.addAll(scannerChoices.values());
    
    // Add all additional choices.
    if (extraChoices != null) {
      choices.addAll(extraChoices);
    }
    
    // Sort the choices.
    Collections.sort(choices, this);
    
    // Regenerate the array of choice names.
    updateArrays();
  }
  
  /**
   * Returns the default choice, which is the first choice or null if the list
   * is empty.
   */
  public synchronized ScannerChoice getDefaultChoice() {
    // Because of the sort, this is an internal choice whenever any internal choice is registered.
    return (choices.size() == 0) ? null : (ScannerChoice)choices.get(0);
  }
  
  @Override
  public int compare(Object lhs, Object rhs) {
    // All internal choices come first.
    boolean lhsExternal = lhs instanceof ExternalScannerChoice;
    boolean rhsExternal = rhs instanceof ExternalScannerChoice;
    // Externals sort after internals, and each group is ordered by display name, case-sensitively.
    if (lhsExternal && !rhsExternal) {
      return 1;
    }
    else if (!lhsExternal && rhsExternal) {
      return -1;
    }
    else {
      return ((ScannerChoice)lhs).getName().compareTo(((ScannerChoice)rhs).getName());
    }
  }

  /**
   * @return true if the manager has no choices.
   */
  public synchronized boolean isEmpty() {
    return choices.isEmpty();
  }

  /**
   * Registers the embedded capture library.
   */
  public synchronized void register(Context context, 
    Class scannerActivityClass, Class portraitActivityClass) {
    
    // Set before the choices are built and listed, so every internal choice launches the new
    // classes.
    InternalScannerChoice.setActivityClasses(scannerActivityClass, portraitActivityClass);
    
    // On SDK levels below 8 only a single landscape choice is offered, with the generic label;
    // portrait and system are not registered.
    if (DeviceFactory.sdkVersion < 8) {
      InternalScannerChoice landscape = 
        InternalScannerChoice.createLandscape(context, true);
      scannerChoices.put(landscape.getKey(), landscape);
    }
    else {
      InternalScannerChoice landscape = 
        InternalScannerChoice.createLandscape(context, false);
      scannerChoices.put(landscape.getKey(), landscape);
      
      InternalScannerChoice portrait = 
        InternalScannerChoice.createPortrait(context);
      scannerChoices.put(portrait.getKey(), portrait);
      
      InternalScannerChoice system = 
        InternalScannerChoice.createSystem(context);
      scannerChoices.put(system.getKey(), system);
    }
    // Rebuilds the sorted list and preference arrays so the new internal choices appear at once.
    refresh();
  }
  
  /**
   * Locates a choice given its key.
   */
  public synchronized ScannerChoice findByKey(String key) {
    ScannerChoice result = null;
    // A null key, or one not present, returns null; callers must handle no match.
    if (key != null) {
      for (Iterator i = choices.iterator(); i.hasNext();) {
        ScannerChoice choice = (ScannerChoice)i.next();
        if (choice.getKey().equals(key)) {
          result = choice;
          break;
        }
      }
    }
    return result;
  }

  public synchronized void populatePreference(ListPreference pref) {
    Log.i("DADE", "populate list preferences => " + choices);
    String[] resultEntries;
    String[] resultValues;
    // Before the first refresh the arrays are null, so the preference gets empty lists instead.
    boolean ready = (entryValues != null) && (entries != null);
    if (ready) {
      resultEntries = entries;
      resultValues = entryValues;
    }
    else {
      resultEntries = new String[0];
      resultValues = new String[0];
    }
    pref.setEntries(resultEntries);
    pref.setEntryValues(resultValues);
  }

  @Override
  public void onComponentsLoaded(List components) {
    // The cast fails with ClassCastException if the loader returns anything other than
    // ExternalScannerChoice.
    List choices = new ArrayList();
    for (Iterator i = components.iterator(); i.hasNext();) {
      ExternalScannerChoice choice = (ExternalScannerChoice)i.next();
      choices.add(choice);      
    }
    extraChoices = choices;
    // Not synchronized itself; refresh takes the lock before rebuilding the list.
    refresh();
  }

  /** 
   * Updates the arrays of choices.
   */
  protected void updateArrays() {
    // Names and keys share indexes, so entry i and value i describe the same choice. With no
    // choices both arrays are empty.
    String[] names = new String[choices.size()];
    String[] keys = new String[choices.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = ((ScannerChoice)choices.get(i)).getName();
      keys[i] = ((ScannerChoice)choices.get(i)).getKey();
    }
    entries = names;
    entryValues = keys;
  }
}
