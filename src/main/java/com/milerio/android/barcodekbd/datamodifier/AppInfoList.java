/*
 * Wraps a map from package name to AppEntry, stored as given, together with an array of the same
 * entries sorted by label once at construction. findEntry looks entries up by package, and
 * getEntries returns that array itself.
 */
package com.milerio.android.barcodekbd.datamodifier;

import java.util.Arrays;
import java.util.HashMap;

/**
 * An inmutable list of AppEntry elements
 */
public class AppInfoList {
   private HashMap byPackage;
   
   /** Array for sorted representation */
   private AppEntry[] sorted; 
   
   AppInfoList(HashMap data, LoaderToken token) {      
      this.byPackage = data;
      this.sorted = new AppEntry[byPackage.size()];
      if (sorted.length > 0) {
         byPackage.values().toArray(sorted);
         Arrays.sort(sorted);
      }
   }

   public AppEntry findEntry(String packageName) {
      return (AppEntry) byPackage.get(packageName);
   }
   
   public AppEntry[] getEntries() {
      return sorted;
   }
   
   public int count() { return byPackage.size(); }
}
