/*
 * Hosts the two-page action setup and owns the ViewStateExternalAction that both fragments read
 * and write through getState. On a fresh start the state comes from configuration and the
 * choose-action page is added. After recreation the state is read back from the saved Bundle, and
 * the fragment manager restores the pages. switchTo replaces the current page and pushes the
 * change on the back stack, so Back returns to the previous page. closeActivity finishes without
 * saving, since the fragments do the saving.
 */
package com.android.inputmethod.milerio.actionkey;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.inputmethod.latin.R;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

public class ExternalActionActivity extends Activity
  implements ChooseActionFragment.OnFragmentInteractionListener, ChooseAppFragment.OnFragmentInteractionListener
{
  static enum Page
  {
    CHOOSE_ACTION, 
    CHOOSE_APP;
  }

  static final Logger logger = LoggerRegistry.getLogger("TEC-IT ExternalAction");
  private ChooseActionFragment m_fragChooseAction;
  private ChooseAppFragment m_fragChooseApp;
  private ViewStateExternalAction m_state;

  public ExternalActionActivity()
  {
    this.m_state = null;
    this.m_fragChooseAction = null;
    this.m_fragChooseApp = null;
  }

  private ChooseActionFragment getChooseActionFragment()
  {
    if (this.m_fragChooseAction == null) {
      this.m_fragChooseAction = ChooseActionFragment.newInstance();
    }
    return this.m_fragChooseAction;
  }

  private ChooseAppFragment getChooseAppFragment()
  {
    if (this.m_fragChooseApp == null) {
      this.m_fragChooseApp = ChooseAppFragment.newInstance();
    }
    return this.m_fragChooseApp;
  }

  /**
   * Picks the source of the state, then calls init with this activity; this runs in onCreate,
   * before the fragments ask for getState.
   */
  private void loadState(Bundle savedInstanceState)
  {
    if (savedInstanceState == null)
      this.m_state = ViewStateExternalAction.loadStateFromConfiguration();
    else
      this.m_state = ViewStateExternalAction.loadState(savedInstanceState);
    this.m_state.init(this);
  }

  private void saveState(Bundle outState)
  {
    this.m_state.saveState(outState);
  }

  public void closeActivity()
  {
    finish();
  }

  public ViewStateExternalAction getState()
  {
    return this.m_state;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_external_action);

    loadState(savedInstanceState);
    // Only on a fresh start: after recreation the fragment manager already restores the page, and
    // adding it again would put a second copy in the container.
    if (savedInstanceState == null) {
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.activity_external_action, getChooseActionFragment());
      ft.commit();
    }
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    saveState(outState);
    super.onSaveInstanceState(outState);
  }

  public void switchTo(Page nPage)
  {
    Fragment frag = null;
    // Any page other than CHOOSE_APP maps to the choose-action page.
    switch (nPage) {
    default:
      frag = getChooseActionFragment();
      break;
    case CHOOSE_APP:
      frag = getChooseAppFragment();
    }

    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.activity_external_action, frag);
    ft.addToBackStack(null);
    ft.commit();
  }
}
