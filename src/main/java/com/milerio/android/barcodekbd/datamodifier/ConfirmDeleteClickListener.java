/*
 * Handles a dialog button press by removing the editor's selected modifier from its list and
 * saving. It does nothing when nothing is selected, and it ignores which button was pressed.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

   final DataModifierListEditor editor;

   ConfirmDeleteClickListener(DataModifierListEditor editor) {
      this.editor= editor;
   }

   public void onClick(DialogInterface dialog, int which) {
      if(editor.selected!=null) {
         editor.modifiers.removeItem(editor.selected.item);
         editor.modifiers.save();
      }
   }
}
