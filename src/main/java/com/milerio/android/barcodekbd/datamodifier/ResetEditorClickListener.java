/*
 * On any view click, clears the shared editor's selected preference, then calls resetEditors so it
 * runs with no selection.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.view.View;

class ResetEditorClickListener implements android.view.View.OnClickListener {

   final DataModifierListEditor editor;

   ResetEditorClickListener(DataModifierListEditor editor) {
      this.editor= editor;
   }

   public void onClick(View v) {
      editor.selected= null;
      editor.resetEditors();
   }
}
