/*
 * Holds the editable state of the external action settings between the keyboard configuration and
 * a settings screen. loadStateFromConfiguration copies the stored values in, the setters change
 * them, and saveStateToConfiguration writes them back. The state survives recreation by being
 * parceled into a Bundle with saveState and recovered with loadState. init must run before
 * loadComponentList, because it creates the component list with this object as its listener. When
 * loading ends, onFinished hides the wait layout and broadcasts BROADCAST_DATA_LOAD_FINISHED
 * through the stored context.
 */
package com.android.inputmethod.milerio.actionkey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration.ActionType;
import com.milerio.android.activitylist.ActivityComponentList;
import com.milerio.android.activitylist.ComponentInfoListener;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;

/**
 * Externalization of data for the state of the external action settings.
 */
class ViewStateExternalAction implements Parcelable, ComponentInfoListener {

	// --- attributes --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	private final KeyboardConfiguration m_config;

	/**
	 * Only these four fields are parceled; the context and the component list are not, so an
	 * unparceled state needs init again before use.
	 */
	private ActionType m_eActionType;
	private String m_sCustomActionString;
	private String m_sActionComponent;
	private boolean m_bShowLayoutWait;

	private Context m_ctx;
	private ActivityComponentList m_componentInfoList;

	private static Logger logger = ExternalActionActivity.logger;

	// --- object creation --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	private ViewStateExternalAction ( ) {

		// Requires the configuration singleton to exist already, since getInstance throws
		// otherwise.
		m_config = KeyboardConfiguration.getInstance( );

		m_eActionType = ActionType.NONE;
		m_sCustomActionString = null;
		// Starts true, so the wait layout shows until the component list reports onFinished.
		m_bShowLayoutWait = true;
	}

	// --- view state loading / saving --- --- --- --- --- --- --- --- --- --- ---

	static private final String FIELD_STATE = "FIELD_STATE";

	static ViewStateExternalAction loadState ( final Bundle savedInstanceState ) {

		// Returns the object stored under FIELD_STATE by saveState, rebuilt through CREATOR.
		return (ViewStateExternalAction) savedInstanceState.getParcelable( FIELD_STATE );
	}

	static ViewStateExternalAction loadStateFromConfiguration ( ) {

		final ViewStateExternalAction state = new ViewStateExternalAction( );
		state.loadStateFromConfiguration( state.getConfig( ) );
		return state;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: type, custom string, component key, then
	 * the flag as 1 or 0.
	 */
	private void readFromParcel ( final Parcel in ) {

		m_eActionType = (ActionType) in.readSerializable( );
		m_sCustomActionString = in.readString( );
		m_sActionComponent = in.readString( );
		m_bShowLayoutWait = ( in.readInt( ) != 0 );
	}

	// --- properties --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	private KeyboardConfiguration getConfig ( ) {

		return m_config;
	}

	String getActionComponent ( ) {

		return m_sActionComponent;
	}

	String getActionString ( ) {

		// CUSTOM yields the custom string; NONE yields an empty string, which
		// saveStateToConfiguration then stores as the action string.
		switch( getActionType( ) ) {
			case CUSTOM:
				return getCustomActionString( );

			case NONE:
				return "";
		}

		return "";
	}

	String getActionStringDefault ( ) {

		return getConfig( ).getExternActionString_Default( );
	}

	ActionType getActionType ( ) {

		return m_eActionType;
	}

	ActivityComponentList getComponentList ( ) {

		return m_componentInfoList;
	}

	String getCustomActionString ( ) {

		return m_sCustomActionString;
	}

	void init ( final Context ctx ) {

		m_ctx = ctx;
		// Passing this as the listener makes the list call onFinished when its load ends.
		m_componentInfoList = new ActivityComponentList( m_ctx, this );
	}

	boolean isActionEnabled ( ) {

		return ( getActionType( ) != ActionType.NONE );
	}

	boolean isLayoutWaitShown ( ) {

		return m_bShowLayoutWait;
	}

	void loadComponentList ( ) {

		// Loads components for the current action string; with type NONE that string is empty.
		m_componentInfoList.load( getActionString( ), false );
	}

	@Override
	public void onFinished ( ) {

		setLayoutWaitShown( false );

		final Intent intent = new Intent( BROADCAST_DATA_LOAD_FINISHED );
		// Needs the context set by init; on an instance where init never ran, m_ctx is null here.
		m_ctx.sendBroadcast( intent );
	}

	void saveState ( final Bundle outState ) {

		outState.putParcelable( FIELD_STATE, this );
	}

	void saveStateToConfiguration ( ) {

		// The type is written before the string, and storing the string also updates the action of
		// the shared component list.
		getConfig( ).setExternalActionType( getActionType( ) );
		getConfig( ).setExternalActionString( getActionString( ) );
		getConfig( ).setExternalActionComponentKey( getActionComponent( ) );
	}

	void setActionComponent ( final String sValue ) {

		m_sActionComponent = sValue;
	}

	void setActionType ( final ActionType eValue ) {

		m_eActionType = eValue;
	}

	void setCustomActionString ( final String sValue ) {

		m_sCustomActionString = sValue;
	}

	void setLayoutWaitShown ( final boolean bShow ) {

		m_bShowLayoutWait = bShow;
	}

	private void loadStateFromConfiguration ( final KeyboardConfiguration config ) {

		setActionType( config.getExternalActionType( ) );
		setActionComponent( config.getExternalActionComponentKey( ) );

		// With NONE the custom string gets the default action string, so a later
		// setActionType(CUSTOM) makes getActionString return that default rather than null.
		switch( getActionType( ) ) {
			case CUSTOM:
				setCustomActionString( config.getExternalActionString( ) );
				break;

			case NONE:
			default:
				setCustomActionString( getActionStringDefault( ) );
				break;
		}
	}

	// --- Parcelable implementation --- --- --- --- --- --- --- --- --- --- --- ---

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator( ) {

		@Override
		public ViewStateExternalAction createFromParcel ( final Parcel in ) {

			return new ViewStateExternalAction( in );
		}

		@Override
		public ViewStateExternalAction[] newArray ( final int size ) {

			return new ViewStateExternalAction[size];
		}
	};

	@Override
	public int describeContents ( ) {

		return 0;
	}

	@Override
	public void writeToParcel ( final Parcel dest, final int flags ) {

		dest.writeSerializable( m_eActionType );
		dest.writeString( m_sCustomActionString );
		dest.writeString( m_sActionComponent );
		dest.writeInt( m_bShowLayoutWait ? 1 : 0 );
	}

	ViewStateExternalAction ( final Parcel in ) {

		this( );
		readFromParcel( in );
	}

	// --- broadcast transmission --- --- --- --- --- --- --- --- --- --- --- --- ---

	static final String BROADCAST_DATA_LOAD_FINISHED;

	static {
		// Qualifies the name with this class through NetUtils.qualify, giving the action that
		// onFinished broadcasts.
		BROADCAST_DATA_LOAD_FINISHED = NetUtils.qualify( ViewStateExternalAction.class, "DATA_LOAD_FINISHED" );
	}

}
