/*
 * On any dialog button press, calls showDialog(2) on the shared editor, whichever button was
 * pressed.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {

   final DataModifierListEditor editor;

   ShowDialogClickListener(DataModifierListEditor editor) {
      this.editor= editor;
   }

   public void onClick(DialogInterface dialog, int which) {
      editor.showDialog(2);
   }
}
