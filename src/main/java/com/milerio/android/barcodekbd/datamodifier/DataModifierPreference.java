/*
 * Shows one data modifier as a checkbox that is not persisted. It is checked when the modifier is
 * its package's default, titled with the modifier's name and summarised with its command text.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.milerio.android.barcodekbd.keys.KeySequence;

class DataModifierPreference extends CheckBoxPreference {

   final DataModifierListEditor editor;
   DataModifier item;
   
   public DataModifierPreference(DataModifierListEditor editor, Context ctx, DataModifier item) {
      super(ctx);
      this.editor= editor;
      
      String key= editor.keyFor(item);
      
      this.item= item;
      this.setPersistent(false);
      this.setKey(key);
      this.setChecked(item.isDefaultModifier());
      
      updateTitleAndSummary();
   }

   /**
    * Overriding without super.onClick keeps the checkbox from toggling; the click instead makes
    * this row the editor's selection and then calls resetEditors.
    */
   public void onClick() {
      editor.selected= this;
      editor.resetEditors();
   }

   public void updateTitleAndSummary() {
      super.setTitle(item.getName());
      
      KeySequence command= item.getCommand();
      if (command!=null) {
         super.setSummary(command.toString());
      }
   }

}
