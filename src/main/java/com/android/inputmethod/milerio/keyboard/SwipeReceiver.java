/*
 * Turns swipe broadcasts into listener calls. create builds a receiver and registers it for one
 * qualified action name per ACTION constant, and onReceive maps the received action name back to
 * its constant. Call unregister on the same receiver once it is no longer needed.
 */
package com.android.inputmethod.milerio.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milerio.android.net.NetUtils;

public class SwipeReceiver extends BroadcastReceiver {

	// --- SwipeReceiver listener --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	public static enum ACTION {
		NONE,
		SWIPE_LEFT,
		SWIPE_UP,
		SWIPE_RIGHT,
		SWIPE_DOWN;
	}

	public static interface Listener {

		/**
		 * Called when a swipe broadcast is received.
		 * 
		 * @param value The swiping direction.
		 */
		void onSwipeReceived ( ACTION value );
	};

	// --- private attributes --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	private Context m_ctx;
	private Listener m_listener;

	private SwipeReceiver ( final Context ctx, final Listener listener ) {

		m_ctx = ctx;
		m_listener = listener;
	}

	static public SwipeReceiver create ( final Context ctx, final Listener listener ) {

		final SwipeReceiver receiver = new SwipeReceiver( ctx, listener );

		receiver.register( );

		return receiver;
	}

	@Override
	public void onReceive ( final Context context, final Intent intent ) {

		// The intent action is the qualified enum name registered in register, parsed back with
		// NetUtils.parseEnum.
		final ACTION eValue = (ACTION) NetUtils.parseEnum( ACTION.class, intent.getAction( ) );

		m_listener.onSwipeReceived( eValue );
	}

	// --- registration --- --- --- --- --- --- --- --- --- --- --- --- --- ---

	public void register ( ) {

		final IntentFilter filter = new IntentFilter( );
		
		// NONE is registered too, so every constant, not only the four directions, can reach the
		// listener.
		for( final ACTION eValue : ACTION.values( ) ) {

			filter.addAction( NetUtils.qualifiedEnumName( eValue ) );
		}

		m_ctx.registerReceiver( this, filter );
	}

	public void unregister ( ) {

		m_ctx.unregisterReceiver( this );
	}
}
