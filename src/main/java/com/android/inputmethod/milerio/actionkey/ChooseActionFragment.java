/*
 * Lets the user choose between no external action and a custom action string, and writes each
 * choice straight into the ViewStateExternalAction owned by the host activity. The host is reached
 * through m_listener: onAttach sets it, throwing if the host lacks the interface, and onDetach
 * clears it. Widgets are looked up and filled from the state in onActivityCreated, after the
 * layout from onCreateView is in place. Radio changes, text edits and the default button update
 * the state and then recompute enabled and visible flags. OK/Next either moves to the app-choosing
 * page or saves the state to configuration and closes the activity.
 */
package com.android.inputmethod.milerio.actionkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.activity.utils.TextChangeListener;
import com.milerio.android.activity.utils.TextWatcherAdapter;
import com.milerio.commons.logger.Logger;

public class ChooseActionFragment extends Fragment
  implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextChangeListener
{
  /**
   * Marker type that lets initListener check the host with instanceof; every method comes from
   * FragmentNavigationListener.
   */
  interface OnFragmentInteractionListener extends FragmentNavigationListener
  {
  }

  private static final Logger logger = ExternalActionActivity.logger;

  private Button m_btDefault;

  private Button m_btOkNext;

  private EditText m_edActionStr;

  /**
   * Host activity while attached, null otherwise; each method that reads the state checks it
   * first.
   */
  private OnFragmentInteractionListener m_listener = null;

  private RadioButton m_rbEnterAction;

  private RadioButton m_rbNoAction;

  private RadioGroup m_rgActionType;

  private TextView m_tvDefault;

  /**
   * Casts the attaching context to the listener and throws RuntimeException when the host does not
   * implement the interface, so a miswired activity fails at attach time instead of on the first
   * click.
   */
  private void initListener(Context context)
  {
    if (!(context instanceof OnFragmentInteractionListener)) {
      throw new RuntimeException(String.format("Internal Error: %s must implement OnFragmentInteractionListener", new Object[] { context.toString() }));
    }
    this.m_listener = ((OnFragmentInteractionListener)context);
    logger.warn2("onAttach: listener attached %s", this.m_listener);
  }

  /**
   * Views are found on the activity, not on the fragment's own view, so this must run once the
   * inflated layout is in the activity hierarchy; that is why onActivityCreated calls it.
   */
  @SuppressLint("StringFormatInvalid")
  private void initWidgets(Activity activity)
  {
    this.m_rgActionType = ((RadioGroup)activity.findViewById(R.id.external_action_rgActionType));
    this.m_rgActionType.setOnCheckedChangeListener(this);
    this.m_rbNoAction = ((RadioButton)activity.findViewById(R.id.external_action_rbNoAction));
    this.m_rbEnterAction = ((RadioButton)activity.findViewById(R.id.external_action_rbEnterAction));
    this.m_edActionStr = ((EditText)activity.findViewById(R.id.external_action_edActionStr));
    this.m_edActionStr.addTextChangedListener(new TextWatcherAdapter(this.m_edActionStr, this));
    this.m_btDefault = ((Button)activity.findViewById(R.id.external_action_btDefault));
    this.m_btDefault.setOnClickListener(this);
    this.m_tvDefault = ((TextView)activity.findViewById(R.id.external_action_tvDefault));
    // The hint is a format string that takes the default-app URL string as its argument; the
    // result is parsed as HTML, and LinkMovementMethod makes its link tappable.
    String text = String.format(activity.getString(R.string.external_action_tvDefault_text), new Object[] { activity.getString(R.string.external_action_url_default_app) });
    this.m_tvDefault.setText(Html.fromHtml(text));
    this.m_tvDefault.setMovementMethod(LinkMovementMethod.getInstance());
    this.m_btOkNext = ((Button)activity.findViewById(R.id.external_action_btOkNext));
    this.m_btOkNext.setOnClickListener(this);
    updateWidgetContent();
  }

  public static ChooseActionFragment newInstance()
  {
    return new ChooseActionFragment();
  }

  /**
   * Copies the state into the widgets: CUSTOM checks the enter-action radio, and every other
   * action type falls to the default branch and checks the no-action radio.
   */
  private void updateWidgetContent()
  {
    if (this.m_listener != null)
    {
      ViewStateExternalAction state = this.m_listener.getState();
      switch (state.getActionType())
      {
      default:
        this.m_rgActionType.check(this.m_rbNoAction.getId());
        break;
      case CUSTOM:
        this.m_rgActionType.check(this.m_rbEnterAction.getId());
      }

      this.m_edActionStr.setText(state.getCustomActionString());
    }
    // Runs even without a listener, so the locked fallback in updateWidgetState is still applied.
    updateWidgetState();
  }

  private void updateWidgetState()
  {
    // Without a host the page is locked: the radio group, the text field and OK/Next are disabled.
    if (this.m_listener == null)
    {
      this.m_rgActionType.setEnabled(false);
      this.m_edActionStr.setEnabled(false);
      this.m_btOkNext.setEnabled(false);
      logger.fatal2("ChooseActionFragment: Listener not initialized!");
    }
    else
    {
      boolean bOk = true;
      boolean bActionDefault = true;
      boolean bDefault = true;

      ViewStateExternalAction state = this.m_listener.getState();
      boolean bCustomAction = KeyboardConfiguration.ActionType.CUSTOM == state.getActionType();
      bActionDefault = state.getCustomActionString().equals(state.getActionStringDefault());
      bOk = (!bCustomAction) || (!TextUtils.isEmpty(state.getCustomActionString()));
      bDefault = (bCustomAction) && (!bActionDefault);
      bActionDefault = (bCustomAction) && (bActionDefault);
      this.m_edActionStr.setEnabled(bCustomAction);
      this.m_btDefault.setEnabled(bDefault);
      // 0 and 8 are View.VISIBLE and View.GONE.
      this.m_tvDefault.setVisibility(bActionDefault ? 0 : 8);
      this.m_btOkNext.setEnabled(bOk);
      // The label reads next when the state says an action is enabled, because OK/Next then leads
      // to the app page; otherwise it reads ok, since pressing it saves and closes.
      this.m_btOkNext.setText(state.isActionEnabled() ? R.string.external_action_btOkNext_text_next : R.string.external_action_btOkNext_text_ok);
    }
  }

  /**
   * Only edits in the action field, and only while attached, are copied into the state; the flags
   * are then recomputed so OK and the default button follow the new text.
   */
  public void afterTextChanged(TextView tv, Editable edText)
  {
    boolean bUpdateState = false;
    if ((this.m_listener != null) && (tv == this.m_edActionStr)) {
      ViewStateExternalAction state = this.m_listener.getState();
      state.setCustomActionString(edText.toString());
      bUpdateState = true;
    }
    if (bUpdateState)
      updateWidgetState();
  }

  public void beforeTextChanged(TextView tv, CharSequence s, int start, int count, int after)
  {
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

  /**
   * Maps the checked radio to NONE or CUSTOM; any other id leaves the action type unchanged. The
   * widget state is refreshed even without a listener, which then shows the locked fallback.
   */
  public void onCheckedChanged(RadioGroup radiogroup, int iCheckId)
  {
    if ((this.m_listener != null) && (radiogroup == this.m_rgActionType)) {
      ViewStateExternalAction state = this.m_listener.getState();
      if (iCheckId == this.m_rbNoAction.getId()) {
        state.setActionType(KeyboardConfiguration.ActionType.NONE);
      }
      else if (iCheckId == this.m_rbEnterAction.getId()) {
        state.setActionType(KeyboardConfiguration.ActionType.CUSTOM);
      }
    }
    updateWidgetState();
  }

  public void onClick(View v)
  {
    if (this.m_listener != null) {
      // Only sets the field text and does not write the state itself; the state changes through
      // the text-change listener registered in initWidgets.
      if (v == this.m_btDefault) {
        ViewStateExternalAction state = this.m_listener.getState();
        this.m_edActionStr.setText(state.getActionStringDefault());
      }
      else if (v == this.m_btOkNext) {
        ViewStateExternalAction state = this.m_listener.getState();
        // With an action enabled, the app page comes next and saving happens there; otherwise the
        // state is saved to configuration here and the activity closes.
        if (state.isActionEnabled()) {
          this.m_listener.switchTo(ExternalActionActivity.Page.CHOOSE_APP);
        }
        else {
          state.saveStateToConfiguration();
          this.m_listener.closeActivity();
        }
      }
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_choose_action, container, false);
  }

  /**
   * Clearing the listener turns the handlers above into no-ops once the fragment leaves its host.
   */
  public void onDetach()
  {
    super.onDetach();
    this.m_listener = null;
  }

  public void onTextChanged(TextView tv, CharSequence s, int start, int before, int count)
  {
  }
}
