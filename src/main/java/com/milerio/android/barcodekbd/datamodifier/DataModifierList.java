/*
 * Keeps the ordered list of data modifiers and a map from each package name to that package's one
 * default modifier, with the empty package name as the fallback entry. Changes made through
 * addItem, removeItem, setDefault and renameItem keep the default flags and the map in step, and
 * they notify every registered listener. load() rebuilds both from the preference store only when
 * the stored change stamp differs. It picks one of three stored formats and migrates the older
 * ones. save() writes every item back with a "ver7:" prefix and bumps the stamp.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.json.JsonArrayReader;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import io.info.StringFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class DataModifierList {
   private static Logger LOG = LoggerRegistry.getLogger("TEC-IT DataModifierList");
   
   private DefaultedPreferenceStore preferences;
   /**
    * Every modifier in display order; addItem appends at the end, and load() sorts the list once
    * it has rebuilt it.
    */
   private ArrayList /* <DataModifier */ items;
   /**
    * Holds only default modifiers, keyed by package name; non-default modifiers are absent, and
    * the empty package name keys the fallback entry that getItemByKey returns.
    */
   private HashMap /* <String(package), DataModifier */ itemsByKey;
   private ArrayList /*  <DataModifierListener> */ listeners; 
   /**
    * Set from BARCODEKBD.VERSION on each load(); addBrowserEntries uses its newer entry set only
    * when this is at least 4.
    */
   private int version;
   
   /**
    * Change stamp seen at the last load(). It starts at 0 while a missing stored stamp reads as 1,
    * so the first load() always reads the store. save() writes a new stamp without updating this
    * field, so the next load() after a save reloads.
    */
   private long lastChange;
   
   public DataModifierList(DefaultedPreferenceStore preferences) {
      this.preferences= preferences;
      this.items= new ArrayList();
      this.itemsByKey= new HashMap();
      this.listeners= new ArrayList(1);
      this.lastChange= 0;
   }
   
   public DataModifier getItem(int index) {
      return (DataModifier)items.get(index);
   }
   
   /**
    * Appends the modifier and tells listeners, then routes a default modifier through setDefault
    * so any earlier default for the same package loses its flag. Example: adding a default for
    * package x while A is the default for x leaves A unflagged and maps x to the new item.
    */
   protected void addItem(DataModifier dm) {
      items.add(dm);
      
      // update listeners
      for(int i= 0; i<listeners.size(); i++) {
         ((DataModifierListener)listeners.get(i)).modifierAdded(dm);
      }

      // update default map
      if (dm.isDefaultModifier()) {
         setDefault(dm, dm.isDefaultModifier());
      }
   }
   
   public int size() {
      return items.size();
   }
   public DataModifier createItem(String name, String packageName, boolean isDefault) {
      DataModifier dm= new DataModifier(name, packageName, isDefault);
      addItem(dm);
      return dm;
   }
   
   public void addListener(DataModifierListener listener) {
      listeners.add(listener);
   }

   public boolean removeListener(DataModifierListener listener) {
      return listeners.remove(listener);
   }
   
   /**
    * A null key is treated as the empty package name. A package with no default falls back, after
    * a warning, to the entry under the empty name, so the result is null only when that entry is
    * missing too.
    */
   public DataModifier getItemByKey(String key) {
      if (key==null) {
         key= "";
      }
      DataModifier result= (DataModifier)itemsByKey.get(key);
      if (result == null) {
         LOG.warn2("No data modifier for %s",key);
         result= (DataModifier)itemsByKey.get("");
      }
      return result;
   }
   
   /**
    * Empties both collections without notifying listeners; load() calls this before it rebuilds
    * them.
    */
   public void clearItems() {
      items.clear();
      itemsByKey.clear();
   }
   
   /**
    * True for null and for any modifier with a package name. A modifier with the empty package
    * name passes only when findDuplicate finds another item with that name, the same test
    * removeItem applies.
    */
   public boolean isValid(DataModifier modifer) {
      return modifer==null || modifer.getPackageName().length()>0 || findDuplicate(modifer)!=null;
   }
   
   /**
    * Refuses, and returns false, to remove an empty-package item that findDuplicate pairs with no
    * other item. Otherwise it removes the item and notifies listeners. When the item was the
    * default or has no duplicate, it then hands the package's default to the duplicate, or with
    * none drops the key and reports packageRemoved. Example: removing the default A for x while B
    * is also on x makes B the default; removing a non-default B while A remains changes nothing
    * more.
    */
   public boolean removeItem(DataModifier modifer) {
      boolean result;
      
      final String packageName= modifer.getPackageName();
      
      DataModifier duplicate= findDuplicate(modifer);
      if ((duplicate != null) || (modifer.getPackageName().length() != 0)) {
         items.remove(modifer);
         
         for(int i= 0; i<listeners.size(); i++) {
            ((DataModifierListener)listeners.get(i)).modifierRemoved(modifer);
         }
         
         if (modifer.isDefaultModifier() || duplicate==null) {
            replaceDefault(packageName, duplicate);
         }                  
         result= true;
      }
      else {
         // Impossible to remove the default application
         result= false;
      }
      
      return result;
   }
   
   /**
    * Setting the default goes through replaceDefault. Clearing it removes the map entry only if it
    * still points at this modifier, so another default for the package stays mapped. The
    * empty-package entry cannot be cleared, and that call returns false with nothing changed.
    */
   public boolean setDefault(DataModifier modifier, boolean isDefaultItem) {
      boolean result;
      
      final String packageName= modifier.getPackageName();
      
      if (isDefaultItem) {
         replaceDefault(packageName, modifier);
         result= true;
      }
      else if (packageName.length()!=0) {
         modifier.setDefaultModifier(false);
         if (itemsByKey.get(packageName) == modifier) {
            itemsByKey.remove(packageName);
         }

         for(int i= 0; i<listeners.size(); i++) {
            ((DataModifierListener)listeners.get(i)).modifierUpdated(modifier);
         }
         result= true;
      }
      else {
         // Impossible to remove the default application
         result= false;
      }
      
      return result;
   }
   
   /**
    * Returns false when the package name is unchanged. Listeners get modifierEnabledChanged with
    * true before any change and with false after it. A default modifier first passes its old
    * package's default to a duplicate, or removes the key, before the new name is set and
    * setDefault applies the requested state. The result is true even when setDefault refuses.
    */
   public boolean renameItem(DataModifier modifier, String newPackageName, boolean isDefaultModifier) {
      if (modifier.getPackageName().equals(newPackageName))
         return false;
         
      String oldPackageName= modifier.getPackageName();
      boolean wasDefaultModifier= modifier.isDefaultModifier();
      
      // find duplicate
      DataModifier duplicate= wasDefaultModifier ? findDuplicate(modifier) : null;

      // notify: destroy
      for(int i= 0; i<listeners.size(); i++) {
         ((DataModifierListener)listeners.get(i)).modifierEnabledChanged(modifier, true);
      }
      
      if (wasDefaultModifier) {      
         // update default map (removes old key)
         replaceDefault(oldPackageName, duplicate);
      }
      
      // update package name
      modifier.setPackageName(newPackageName);

      // add new default
      setDefault(modifier, isDefaultModifier);
      
      // notify: re-create
      for(int i= 0; i<listeners.size(); i++) {
         ((DataModifierListener)listeners.get(i)).modifierEnabledChanged(modifier, false);
      }      
      
      return true;
   }
   
   /**
    * Shallow copy: new collections that hold the same modifier objects and listeners, so edits to
    * a modifier show in both lists and both lists notify the same listeners. lastChange is copied,
    * so load() on the copy skips an unchanged store; version is not copied and stays 0 until the
    * copy loads.
    */
   public DataModifierList copy() {
      DataModifierList copy= new DataModifierList(preferences);
      for(int i= 0; i<items.size(); i++) {
         copy.items.add(items.get(i));
      }
      for(Iterator it= itemsByKey.entrySet().iterator(); it.hasNext(); ) {
         Map.Entry entry= (Map.Entry)it.next();
         copy.itemsByKey.put(entry.getKey(), entry.getValue());
      }
      for(int i= 0; i<listeners.size(); i++) {
         copy.listeners.add(listeners.get(i));
      }
      
      copy.lastChange= lastChange;      
      return copy;
   }
   
   /**
    * Walks from the end down to index 1 and returns the last other item with the same package
    * name; the item at index 0 is never returned.
    */
   private DataModifier findDuplicate(DataModifier modifier) {
      String packageName= modifier.getPackageName();
      for(int i= items.size()-1; i>0; i--) {
         DataModifier entry= (DataModifier)items.get(i);
         if (entry!=modifier && entry.getPackageName().equals(packageName)) {
            return entry;
         }
      }
      
      return null;
   }
      
   /**
    * Unflags and reports the package's current default, then either flags and maps the given
    * modifier or, for null, drops the key and reports packageRemoved. A modifier that is already
    * the default is unflagged and then reflagged, so listeners see two updates for it.
    */
   private void replaceDefault(String packageName, DataModifier modifier) {
      DataModifier oldDefault= (DataModifier)itemsByKey.get(packageName);

      if (oldDefault!=null) {
         oldDefault.setDefaultModifier(false);
         
         for(int i= 0; i<listeners.size(); i++) {
            ((DataModifierListener)listeners.get(i)).modifierUpdated(oldDefault);
         }
      }
      
      if (modifier!=null) {
         modifier.setDefaultModifier(true);
         itemsByKey.put(packageName, modifier);
         
         for(int i= 0; i<listeners.size(); i++) {
            ((DataModifierListener)listeners.get(i)).modifierUpdated(modifier);
         }
      }
      else {
         itemsByKey.remove(packageName);
         for(int i= 0; i<listeners.size(); i++) {
            ((DataModifierListener)listeners.get(i)).packageRemoved(packageName);
         }
      }
   }
   
   public void load() {
      int currentVersion= NetUtils.parseInteger(preferences.getString("BARCODEKBD.VERSION", null), 4);
      version= currentVersion;

      // only reload if changed
      long newLastChange= preferences.getLong("DATA_MODIFIER_LAST_CHANGE", 1);
      if (lastChange == newLastChange) {
         LOG.warn("DataModifierList unchanged");
         return;
      }
      // A missing stamp, read as 1, is not kept; lastChange stays as it was, so the next call
      // reloads again.
      if (newLastChange!=1) {
         lastChange= newLastChange;
      }

      // reset items
      clearItems();
      Context context= preferences.getContext();
      
      String prefString= preferences.getString("DATA_MODIFIER_PROFILES", null);
      // No stored profiles, so the older prefix, suffix and policies settings are migrated, the
      // newer browser set is added and the result is saved. Because of the save, the next load
      // takes the "ver" branch.
      if (prefString == null) {
         LOG.error("DmList data=null");
        
         // no profiles create defaults...
         DataModifier def= new DataModifier(context.getString(R.string.barcodekbd_data_modifier_list_appl_default), "" /* DEFAULT */, true);
         
         // ... use default prefix/suffix to create action...
         String oldPrefix= preferences.getString("KEYBOARD_PREFIX", "");
         String oldSuffix= preferences.getString("KEYBOARD_SUFFIX", "");
         // With no old prefix or suffix stored, the fallback command is just ${INPUT}.
         def.applyCommand(oldPrefix + "${INPUT}" + oldSuffix);
         
         // Added disabled; because it is created as default, addItem maps it under the empty
         // package name.
         def.setEnabled(false);
         addItem(def);

         String oldPoliciesString= preferences.getString("KEYBOARD_POLICIES", null);
         if (oldPoliciesString!=null) {
            try {
               JsonArrayReader policies= new JsonArrayReader(oldPoliciesString);
               
               // Old policies hold a count, then five values per entry: name, package, enabled
               // flag, prefix and suffix. A read error ends the loop but keeps the entries already
               // added, and browser entries are still added afterwards.
               for(int index= policies.nextInt(); index>0; index--) {
                  String name= policies.nextString();
                  String packageName= policies.nextString();
                  boolean enabled= policies.nextBoolean();
                  String entryPrefix= policies.nextString();
                  String entrySuffix= policies.nextString();
   
                  DataModifier modifier= new DataModifier(name, packageName, false);
                  modifier.applyCommand(entryPrefix + "${INPUT}" + entrySuffix);
                  modifier.setEnabled(enabled);
   
                  addItem(modifier);
               }
            }
            catch(JSONException ex) {
               LOG.error("Error while reading the policies", ex);
            }
         }
         
         // ... and add defaults
         addBrowserEntries(context,7);
         save();
      }
      else if (prefString.startsWith("ver")){
         DataModifier holeEntry= null;

         try {
            int colon= prefString.indexOf(':');
            int prefVesion= Integer.parseInt(prefString.substring(3, colon));
            prefString= prefString.substring(colon+1);

            JsonArrayReader policies= new JsonArrayReader(prefString);
            for(int index= policies.nextInt(); index>0; index--) {
               // Each entry reads itself from the shared reader using the stored version; an entry
               // missing a name or package is logged and skipped.
               DataModifier modifier= new DataModifier(policies, prefVesion);
               if ((modifier.getName()!=null) && (modifier.getPackageName()!=null)) {                 
                  items.add(modifier);
                  if (modifier.isDefaultModifier()) {
                     itemsByKey.put(modifier.getPackageName(), modifier);
                  }
                  
                  // Any entry whose package contains the Excel package name stops the Excel entry
                  // from being added for versions below 7.
                  if (modifier.getPackageName().contains("com.microsoft.office.excel")) {
                     holeEntry= modifier;
                  }
                  
               }
               else {
                  LOG.error("IGNORED WRONG POLICY %s", modifier.getName());
               }
            }
            
            if (prefVesion < 5) {
               addSearchEntry(context);
            }
            else if (prefVesion < 6) {
               // replace an existing search box entry
               String entryName= context.getString(R.string.barcodekbd_data_modifier_browser_google_search_box);
               DataModifier temp= new DataModifier(entryName, "com.google.android.googlequicksearchbox", false);
               // The old search-box entry is found by the key that a fresh entry with the same
               // name and package would have. It is removed, and addSearchEntry then adds it again
               // if its own conditions hold.
               DataModifier old= findByName(temp.getKey());
               if (old != null) {
                  removeItem(old);
               }
               addSearchEntry(context);
               
            }
            if (holeEntry==null && prefVesion<7) {
               addExcelEntry(context);
            }
            
         }
         catch(JSONException ex) {
            LOG.error("Error while reading the policies", ex);
         }
      }
      else {
         try {
            JsonArrayReader policies= new JsonArrayReader(prefString);
            long selectedId= preferences.getLong("DATA_MODIFIER_SELECTED_ID", 0);
            for(int index= policies.nextInt(); index>0; index--) {
               long profileID= policies.nextLong();
               String description= policies.nextString();
               String profile= policies.nextString();
               boolean enabled= policies.nextBoolean();
               String applPackage= policies.nextString();

               DataModifier def= new DataModifier(description, applPackage, profileID == selectedId);
               def.applyCommand(profile);
               def.setEnabled(enabled);

               addItem(def);
            }
         }
         catch(JSONException ex) {
            LOG.error("Error while reading the policies", ex);
         }

         // extract version
         int colon= prefString.indexOf(':');
         // This format has no "ver" prefix, so the value is read from characters 3 up to the first
         // colon of the JSON text only when they hold a number; otherwise it stays 0.
         int prefVesion= 0;
         if (colon > 3) {
            try {
               prefVesion= Integer.parseInt(prefString.substring(3, colon));
            }
            catch(NumberFormatException ex) {
               LOG.warn("No version in stored policies");
            }
         }
         
         // Only a version of exactly 7 here, with version at least 4, gives the newer browser set;
         // anything else adds the older set. The save that follows rewrites the data in the ver7
         // format.
         addBrowserEntries(context, prefVesion);
         
         save();
      }
      // Sorting requires DataModifier to be Comparable. It runs after the saves above, so the
      // stored order is the order in which items were added.
      Collections.sort(items);
      
      logItems("Loaded items:");
   }

   /**
    * Writes the count, then each item through writeTo, stamps DATA_MODIFIER_LAST_CHANGE with the
    * current time and stores the array behind "ver7:". With that prefix, the next load reads
    * version 7 and runs no migration. Both writes are attempted, and the result is true only if
    * both report success.
    */
   public boolean save() {
      logItems("Saving items:");
      
      // write to json
      JsonArrayReader values= new JsonArrayReader();
      int size= items.size();
      values.addInt(size);
      for (int i = 0; i < size; i++) {
         DataModifier entry = (DataModifier) items.get(i);
         entry.writeTo(values);
      }

      // bump last change
      boolean result= preferences.putLong2("DATA_MODIFIER_LAST_CHANGE", System.currentTimeMillis());

      // save to preference store
      result&= preferences.putObjectAsString(
            "DATA_MODIFIER_PROFILES",
            StringFormatter.builder("ver7:").append(values.toString()).toString());

      // return success
      return result;
   }


   /**
    * Adds an entry for each app that answers an http VIEW intent, skipping package names that
    * contain com.opera.browser, then fixed entries for listed apps that are not among them. The
    * newer set uses ${INPUT}, makes Chrome the default when it is installed and adds
    * com.opera.mini.native. The older set uses non-default ${INPUT}${DOWN} entries and
    * com.opera.mini.android.
    */
   private void addBrowserEntries(Context context, int preferenceVersion) {
      PackageManager pm= context.getPackageManager();

      Set browsers= new HashSet();

      // search for installed browsers
      Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
      List installed= pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

      // search for installed browsers
      if (preferenceVersion==7  && version >= 4) {
         for(int i= 0; installed!=null && i<installed.size(); i++) {
            // get ready
            ResolveInfo rInfo= (ResolveInfo)installed.get(i);
            String packageName= rInfo.activityInfo.applicationInfo.packageName;
            
            // Chrome is default if installed
            if (packageName.contains("com.android.chrome")) {
               String description= rInfo.loadLabel(pm).toString();
               // A resolved package is installed, so getPackageInfo finds it and a resolved Chrome
               // becomes the default for its package.
               addEntry(description, packageName, "${INPUT}", isPackageInstalled(packageName, pm), true);
            }
            else if (!packageName.contains("com.opera.browser")) {
               String description= rInfo.loadLabel(pm).toString();
               addEntry(description, packageName, "${INPUT}", false, true);
            }
            
            // add to list of installed
            browsers.add(rInfo.activityInfo.applicationInfo.packageName);
         }

         // These checks compare exact package names, unlike the contains() tests above; addEntry
         // still skips any package that already has a default.
         if (!browsers.contains("com.android.chrome")) {
            addEntry(context.getString(R.string.barcodekbd_data_modifier_browser_chrome), "com.android.chrome", "${INPUT}", isPackageInstalled("com.android.chrome", pm), true);
         }
         if (!browsers.contains("org.mozilla.firefox")) {
            addEntry(context.getString(R.string.barcodekbd_data_modifier_browser_firefox), "org.mozilla.firefox", "${INPUT}", false, true);
         }
         if (!browsers.contains("org.mozilla.firefox_beta")) {
            addEntry(context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta), "org.mozilla.firefox_beta", "${INPUT}", false, true);
         }
         if (!browsers.contains("com.opera.mini.native")) {
            addEntry(context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini), "com.opera.mini.native", "${INPUT}", false, true);
         }
         if (!browsers.contains("com.microsoft.office.excel")) {
            addExcelEntry(context);
         }
         
         addSearchEntry(context);
      }
      else {
         for(int i= 0; installed!=null && i<installed.size(); i++) {
            ResolveInfo rInfo= (ResolveInfo)installed.get(i);
            String packageName= rInfo.activityInfo.applicationInfo.packageName;

            if (!packageName.contains("com.opera.browser")) {
               String description= rInfo.loadLabel(pm).toString();
               addBrowserEntry(description, packageName);
            }
            browsers.add(rInfo.activityInfo.applicationInfo.packageName);
         }

         if (!browsers.contains("com.android.chrome")) {
            String description= context.getString(R.string.barcodekbd_data_modifier_browser_chrome);
            addBrowserEntry(description, "com.android.chrome");
         }
         if (!browsers.contains("org.mozilla.firefox")) {
            String description= context.getString(R.string.barcodekbd_data_modifier_browser_firefox);
            addBrowserEntry(description, "org.mozilla.firefox");
         }
         if (!browsers.contains("org.mozilla.firefox_beta")) {
            String description= context.getString(R.string.barcodekbd_data_modifier_browser_firefox_beta);
            addBrowserEntry(description, "org.mozilla.firefox_beta");
         }

         if (!browsers.contains("com.opera.mini.android")) {
            String description= context.getString(R.string.barcodekbd_data_modifier_browser_opera_mini);
            addBrowserEntry(description, "com.opera.mini.android");
         }
         
         addSearchEntry(context);
         
         if (!browsers.contains("com.microsoft.office.excel")) {
            addExcelEntry(context);
         }
      }
   }

   private void logItems(String message) {
      LOG.info(message);
      
      // Numbers the logged items from 1.
      for(int i= 1; i<=items.size(); i++) {
         DataModifier item= (DataModifier)items.get(i-1);
         LOG.info(i + ". " + item);
      }
   }
   
   /**
    * Adds the search box entry only when that package does not answer the http VIEW intent. From
    * API 21 the entry is default and enabled and sends ${INPUT}; on older APIs it is non-default
    * and disabled and appends ${DOWN}.
    */
   public void addSearchEntry(Context context) {
      PackageManager pm= context.getPackageManager();

      Set browsers= new HashSet();

      // search for installed browsers
      Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
      List installed= pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

      // search for installed browsers
      for(int i= 0; installed!=null && i<installed.size(); i++) {
         // get ready
         ResolveInfo rInfo= (ResolveInfo)installed.get(i);
         
         // add to list of installed
         browsers.add(rInfo.activityInfo.applicationInfo.packageName);
      }

      if (!browsers.contains("com.google.android.googlequicksearchbox")) {
         String description= context.getString(R.string.barcodekbd_data_modifier_browser_google_search_box);
         if (Build.VERSION.SDK_INT >= 21) {
            addEntry(description, "com.google.android.googlequicksearchbox", "${INPUT}", true, true);
         }
         else {
            addEntry(description, "com.google.android.googlequicksearchbox", "${INPUT}" + "${DOWN}", false, false);
         }
      }
      
   }

   private boolean addExcelEntry(Context context) {
      boolean isInstalled= isPackageInstalled("com.microsoft.office.excel", context.getPackageManager()); 
      // Formatting with 62 gives "${KEY62}${BACKSPACE}${INPUT}". The entry is always enabled, and
      // it is the default only when Excel is installed.
      return addEntry(context.getString(R.string.barcodekbd_data_modifier_office_excel), 
            "com.microsoft.office.excel", 
            String.format("${KEY%d}${BACKSPACE}${INPUT}", Integer.valueOf(62)),
            isInstalled,
            true);
   }


   /**
    * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
    * maps to false.
    */
   private boolean isPackageInstalled(String packageName, PackageManager pm) {
      try {
         pm.getPackageInfo(packageName, 0);
         return true;
      }
      catch (PackageManager.NameNotFoundException nfe) {
         return false;
      }
   }
   
   private boolean addBrowserEntry(String description, String packageName) {
      return addEntry(description, packageName, "${INPUT}" + "${DOWN}", false, true);
   }
   
   /**
    * Adds the entry, and returns true, only when the package has no default in itemsByKey. A
    * non-default entry for the same package does not block a second one.
    */
   private boolean addEntry(String description, String packageName, String command, boolean isDefault, boolean isEnabled) {
      if (itemsByKey.get(packageName) == null) {
         DataModifier modifier= new DataModifier(description, packageName, isDefault);
         modifier.applyCommand(command);
         modifier.setEnabled(isEnabled);
         
         addItem(modifier);
         return true;
      }

      return false;
   }
   
   /**
    * Compares each item's getKey() with the argument and returns the first match. It returns null
    * for a null key or when nothing matches.
    */
   public DataModifier findByName(String key) {
      for(int i= 0; key!=null && i<items.size(); i++) {
         DataModifier modifier= (DataModifier)items.get(i);
         if (modifier.getKey().equals(key)) {
            return modifier;
         }
      }
      return null;
   }

}
