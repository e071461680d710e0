/*
 * Lists activity components held by the shared state and lets the user pick one as the target of
 * the action. While resumed, it registers a broadcast receiver and asks the state to load the
 * component list. When the load-finished broadcast arrives, the list is sorted and handed to
 * ComponentAdapter, and the stored choice is checked again. A wait layout replaces the list while
 * the state's wait flag is set. OK saves the state to configuration and closes the activity;
 * Cancel closes without saving.
 */
package com.android.inputmethod.milerio.actionkey;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.milerio.android.activitylist.ActivityComponentInfo;
import com.milerio.android.activitylist.ActivityComponentList;
import com.milerio.commons.logger.Logger;

public class ChooseAppFragment extends Fragment
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  interface OnFragmentInteractionListener extends FragmentNavigationListener
  {
  }

  /**
   * Reacts to the load-finished broadcast by reaching into the fragment's m_listener and
   * m_adapter, which is why those fields are package-private.
   */
  private static class DataLoadFinishedReceiver extends BroadcastReceiver
  {
    final ChooseAppFragment fragment;

    DataLoadFinishedReceiver(ChooseAppFragment fragment)
    {
      this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent)
    {
      String sAction = intent.getAction();
      // A null action is ignored silently; any action other than load-finished is logged as an
      // error and otherwise ignored.
      if (sAction != null)
        if (sAction.equals(ViewStateExternalAction.BROADCAST_DATA_LOAD_FINISHED))
        {
          ActivityComponentList list = this.fragment.m_listener.getState().getComponentList();
          // The list is sorted before it is applied, so adapter positions follow the sort order;
          // updateWidgetContent then looks up the selected component again, because its position
          // may have moved.
          list.sort();
          this.fragment.m_adapter.applyComponentList(list);
          this.fragment.updateWidgetContent();
        }
        else {
          ChooseAppFragment.logger.error("Internal Error: Unhandled broadcast action: %s", sAction);
        }
    }
  }

  static final Logger logger = ExternalActionActivity.logger;

  private Button m_btCancel;

  private Button m_btOk;

  /**
   * Null until initWidgets creates it.
   */
  ComponentAdapter m_adapter = null;

  private DataLoadFinishedReceiver m_dataLoadFinishedReceiver;

  OnFragmentInteractionListener m_listener = null;

  private RelativeLayout m_layList;

  private LinearLayout m_layWait;

  private ListView m_lvApps;

  private TextView m_txtEmptyList;

  private void initListener(Context context)
  {
    if (!(context instanceof OnFragmentInteractionListener)) {
      throw new RuntimeException(String.format("Internal Error: %s must implement OnFragmentInteractionListener", new Object[] { context.toString() }));
    }
    this.m_listener = ((OnFragmentInteractionListener)context);
    logger.warn2("onAttach: listener attached %s", this.m_listener);
  }

  private void initWidgets(Activity activity)
  {
    this.m_layList = ((RelativeLayout)activity.findViewById(R.id.external_action_layChooseApp));
    this.m_layWait = ((LinearLayout)activity.findViewById(R.id.external_action_layWait));
    this.m_lvApps = ((ListView)activity.findViewById(R.id.external_action_lvApps));
    this.m_adapter = new ComponentAdapter(getActivity());
    this.m_lvApps.setOnItemClickListener(this);
    this.m_lvApps.setAdapter(this.m_adapter);
    // Mode 1 is ListView single choice, so getCheckedItemCount is 0 or 1, and the OK button
    // depends on it.
    this.m_lvApps.setChoiceMode(1);
    this.m_btCancel = ((Button)activity.findViewById(R.id.external_action_btCancel));
    this.m_btCancel.setOnClickListener(this);
    this.m_btOk = ((Button)activity.findViewById(R.id.external_action_btOk));
    this.m_btOk.setOnClickListener(this);
    this.m_txtEmptyList = ((TextView)activity.findViewById(R.id.external_action_txtListEmpty));
    updateWidgetContent();
  }

  public static ChooseAppFragment newInstance()
  {
    return new ChooseAppFragment();
  }

  /**
   * Fills the empty-list text with the action string. The component stored in the state is looked
   * up in the adapter: a position of 0 or more is checked and scrolled to. A -1, which the adapter
   * also returns before any list is applied, clears the choice.
   */
  final void updateWidgetContent()
  {
    if (this.m_listener != null)
    {
      ViewStateExternalAction state = this.m_listener.getState();
      this.m_txtEmptyList.setText(getString(R.string.external_action_txtListEmpty_text, new Object[] { state.getActionString() }));
      int pos = this.m_adapter.getPositionOfComponent(state.getActionComponent());
      if (pos >= 0) {
        this.m_lvApps.setItemChecked(pos, true);
        this.m_lvApps.setSelection(pos);
      }
      else {
        this.m_lvApps.clearChoices();
      }
    }
    updateWidgetState();
  }

  /**
   * Without a host, this shows the list and the empty text and disables OK. With a host, the wait
   * flag switches between the list and wait layouts, the empty text appears when the adapter holds
   * zero items, and OK is enabled only while a row is checked.
   */
  private void updateWidgetState()
  {
    if (this.m_listener == null)
    {
      this.m_layList.setVisibility(View.VISIBLE);
      this.m_layWait.setVisibility(View.GONE);
      this.m_txtEmptyList.setVisibility(View.VISIBLE);
      this.m_btOk.setEnabled(false);
      logger.fatal2("ChooseAppFragment: Listener not initialized!");
    }
    else
    {
      ViewStateExternalAction state = this.m_listener.getState();
      boolean bListWait = state.isLayoutWaitShown();
      this.m_layList.setVisibility(bListWait ? View.GONE : View.VISIBLE);
      this.m_layWait.setVisibility(bListWait ? View.VISIBLE : View.GONE);
      boolean bListEmpty = this.m_adapter.getCount() == 0;
      this.m_txtEmptyList.setVisibility(bListEmpty ? View.VISIBLE : View.GONE);
      boolean bOkEnabled = this.m_lvApps.getCheckedItemCount() > 0;
      this.m_btOk.setEnabled(bOkEnabled);
    }
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    initWidgets(getActivity());
  }

  public void onAttach(Context context)
  {
    super.onAttach(context);
    initListener(context);
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    initListener(activity);
  }

  public void onClick(View v)
  {
    if (this.m_listener != null) {
      ViewStateExternalAction state = this.m_listener.getState();
      if (v == this.m_btOk) {
        state.saveStateToConfiguration();
        this.m_listener.closeActivity();
      }
      else if (v == this.m_btCancel)
      {
        this.m_listener.closeActivity();
      }
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_choose_app, container, false);
  }

  public void onDetach()
  {
    super.onDetach();
    this.m_listener = null;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Stores the clicked row's key as the chosen component. The ListView has already marked the
    // row checked before calling this, so updateWidgetState enables OK.
    ActivityComponentInfo aci = (ActivityComponentInfo)this.m_adapter.getItem(position);
    if (aci != null) {
      ViewStateExternalAction state = this.m_listener.getState();
      state.setActionComponent(aci.getKey());
    }
    updateWidgetState();
  }

  public void onPause()
  {
    // Undoes the registration made in onResume and sets the wait flag, so the next resume shows
    // the waiting view until the reload finishes.
    getActivity().unregisterReceiver(this.m_dataLoadFinishedReceiver);
    this.m_listener.getState().setLayoutWaitShown(true);
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
    // A new receiver is registered before loadComponentList runs, so a finish broadcast sent
    // during loading is not missed.
    this.m_dataLoadFinishedReceiver = new DataLoadFinishedReceiver(this);

    IntentFilter filter = new IntentFilter(ViewStateExternalAction.BROADCAST_DATA_LOAD_FINISHED);
    getActivity().registerReceiver(this.m_dataLoadFinishedReceiver, filter);

    this.m_listener.getState().loadComponentList();
  }
}
