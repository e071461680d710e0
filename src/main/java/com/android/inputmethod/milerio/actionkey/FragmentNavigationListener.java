/*
 * Declares what a page needs from its host: the shared state, moving to another page, and closing.
 */
package com.android.inputmethod.milerio.actionkey;

abstract interface FragmentNavigationListener
{
  public abstract void closeActivity();

  public abstract ViewStateExternalAction getState();

  public abstract void switchTo(ExternalActionActivity.Page page);
}
