/*
 * Hint choices, stored by ordinal, so their order must stay fixed.
 */
package com.milerio.android.barcodekbd.datamodifier;

public enum HintMode {

   HintAndText,
   Hint,
   Text;
}
