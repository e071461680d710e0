/*
 * Actions an ActionEntry can carry; NO_ACTION marks an entry that ActionEntry reports as disabled.
 */
package com.milerio.android.barcodekbd;

enum ActionType {
  OPEN_IN_APP_BILLING, SHOW_SETTINGS, START_SCANNER, NO_ACTION;
}
