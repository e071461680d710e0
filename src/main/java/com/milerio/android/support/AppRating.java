/*
 * Wraps a rater object obtained from a_2 behind one static AppRating instance that holds the
 * prompt thresholds, texts and a listener. create builds that instance once, by reflection, from a
 * type with a (Context, boolean) constructor and then applies setDefaults; getInstance returns it
 * afterwards and throws until create has run. The setters only change fields here, and showPrompt
 * copies every field into the rater on each call. showPrompt then either stops or also triggers
 * the rater, depending on its flag. Rater calls are skipped when ratingAvailable is false, except
 * in isRatingNeeded.
 */
package com.milerio.android.support;

import android.app.Activity;
import android.content.Context;

import app.dialog.result.DialogResultListener;

import com.milerio.android.AppSnapshot;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.DefaultedPreferenceStore;

import d.a.a.a_2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Helper class to encapsulate the app rating library, for providing on-demand
 * rating, but also for supporting the app rating dialog prompt.
 */
public class AppRating {

	/** The single static holder instance */
	private static AppRating instance = null;
	
	/** The only internal index, set to TRUE if the feature is unnecessary */
	private final boolean disabled;
	
	/** TRUE if the rating module is available */
	private final boolean ratingAvailable;
	
	/** Reference to the context associated with the instance */
	private final Context context;
	
	/** Reference to the shared preference store */
	private final DefaultedPreferenceStore preferences;

	/** Minimum launch count to show the prompt */
	private int launchThreshold;
	
	/** Minimum time since first launch (in days) to show the prompt */
	private int daysThreshold;
	
	/** Minimum events count to show the prompt */
	private int eventsThreshold;
	
	/** Indicates if a prompt is shown only one time */
	private boolean showOnce;
	
	/** Indicates if the prompt is shown as a dialog box */
	private boolean showAsDialog;
	
	/** Custom prompt title for the rating request */
	private String titleText;
	
	/** Custom prompt message for the rating request */
	private String messageText;
	
	/** Custom text for the rating OK button */
	private String rateButtonText;
	
	/** Custom text for the rating Later (cancel) button */
	private String laterButtonText;
	
	/** Custom text for the rating No choice button */
	private String neverButtonText;
	
	/** Internal setting to a listener to get the user feedback */
	private Reference<DialogResultListener> listenerRef;

	/*----------------------------------------------------------------------------------------------------------------------
	 * Constructors & Factory methods
	 *----------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Constructor for creating an specific instance according to the type parameter
	 * @param context The base context of the app
	 * @param ratingAvailable If the AppRating module is available 
	 */
	protected AppRating(Context context, boolean ratingAvailable) {
		// Set base values
		this.disabled = false;
		// Keeps the application context rather than the one passed in, so the long-lived static
		// instance does not hold on to an Activity handed to create.
		this.context = context.getApplicationContext();
		this.ratingAvailable = ratingAvailable;
		// Rating preferences are stored in their own private SharedPreferences file named
		// APP_RATING_PREFERENCES.
		this.preferences = new DefaultedPreferenceStore(this.context, this.context.getSharedPreferences("APP_RATING_PREFERENCES", Context.MODE_PRIVATE), true);

		// Fixed settings
		Context ctx = this.getContext();
		// setMessage stores into titleText and setTitle stores into messageText. After these two
		// calls, titleText holds the title resource and messageText holds the message resource
		// formatted with the app name from AppSnapshot.
		this.setMessage( ctx.getString( R.string.commons_app_rating_title ) ); // Reversed names
		this.setTitle( ctx.getString( R.string.commons_app_rating_message, AppSnapshot.getInstance().getAppName() ) );
		// The button texts are set only here, and setDefaults does not touch any text, so a later
		// reset keeps them.
		this.setRateText( ctx.getString( R.string.commons_app_rating_button_text_rate ) );
		this.setLaterText( ctx.getString( R.string.commons_app_rating_button_text_later ) );
		this.setNeverText( ctx.getString( R.string.commons_app_rating_button_text_never ) );
	}
	
	/**
	 * Factory method creating the AppRating instance of the given type by reflection.
	 * 
	 * @param type The AppRating type to create. It cannot be {@code null}
	 * @param context The Context of the app
	 * @param ratingAvailable True if the AppRating module is available 
	 * @return An instance of the AppRating class accordingly.
	 * @throws NullPointerException If the type is {@code null}
	 * @throws IllegalStateException If called more than once or if the type cannot be created. 
	 **/
	protected static AppRating create(Class<?> type, Context context, boolean ratingAvailable ){
		// Only one instance may exist per process. A second call fails even with a different type,
		// because getInstance returns this single field.
		if( AppRating.instance != null )
			throw new IllegalStateException("Internal Error: AppRating instance created more than once!");

		// A null type throws NullPointerException at getDeclaredConstructor. A type that is not an
		// AppRating subclass passes reflection but fails the cast with ClassCastException, which
		// none of the catches below convert.
		try {
			// Get the constructor and set it as accessible if necessary
			Constructor<?> ctor = type.getDeclaredConstructor( new Class<?>[] { Context.class, boolean.class } );
			// Lets a protected or private subclass constructor be invoked from here.
			ctor.setAccessible( true );

			// Create an instance and assign default values
			AppRating.instance = (AppRating) ctor.newInstance( context, ratingAvailable );
			// instance is assigned before setDefaults runs, and setDefaults can be overridden, so
			// a subclass override applies and can already reach getInstance.
			AppRating.instance.setDefaults();
		}
		catch (NoSuchMethodException e) {
			// Each reflective failure is rethrown as IllegalStateException with the cause kept.
			// The assignment above never completes in these paths, so instance stays null and
			// create can be called again.
			throw new IllegalStateException("Internal Error: No matching constructor for parameter list (Context ctx, boolean bRatingAvailable) available.", e);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		}
		catch (InstantiationException e) {
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		}
		catch (InvocationTargetException e) {
			// Wraps whatever the invoked constructor itself threw.
			throw new IllegalStateException("Internal Error: Type cannot be created.", e);
		}

		return AppRating.instance;
	}
	
	/**
	 * Actual prompting or silent checking active instance created by a previous factory
	 * 
	 * @param bPromot TRUE if prompting directly to the user.  FALSE if just checking availability.
	 */
	private void showPrompt( boolean bPromot ){
		// When the module is unavailable, nothing is applied and nothing is shown; the call
		// returns silently.
		if( this.isRatingAvailable() ){
			a_2 appRater = a_2.a( context );		// Get a reference to the static rater instance
	
			// Set the settings taken from the AppRating instance
			appRater.a( this.launchThreshold );
			// All settings are passed on every call, so a setter change made since the previous
			// call reaches the rater here.
			appRater.b( this.daysThreshold );
			appRater.c( this.eventsThreshold );
			appRater.c( this.showOnce );
			appRater.a( this.showAsDialog );
			appRater.b( false );
			
			// Set the message strings and a listener associated
			appRater.e( this.titleText );
			appRater.a( this.messageText );
			appRater.d( this.rateButtonText );
			appRater.b( this.laterButtonText );
			appRater.c( this.neverButtonText );
			// The listener is held weakly. If it has been collected, or setListener(null) ran as
			// it does in setDefaults, null is passed instead.
			appRater.a( this.listenerRef != null ? listenerRef.get() : null );
	
			// Show the app rating eligible prompt if required
			if( bPromot )
				appRater.b();
		}
	}

	/*----------------------------------------------------------------------------------------------------------------------
	 * Accessors 
	 *----------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Retrieves the instance of the AppRating class implementation.
	 * 
	 * @return Instance of the AppRating class created by {@link #create}
	 */
	public static AppRating getInstance(){
		if( AppRating.instance != null )
			return AppRating.instance;

		// Access before create fails instead of building an instance lazily, because only create
		// is given the concrete type.
		throw new NullPointerException("Internal Error: AppRating instance must be created before use!" );
	}

	/**
	 * Returns the preference defaulted store
	 * 
	 * @return A preference defaulted store instance ready to use
	 */
	protected DefaultedPreferenceStore getPreferences(){
		return this.preferences;
	}
	
	/**
	 * Accessor to identify if the AppRating module is included in the build.
	 * 
	 * @return TRUE if the module has been included in the AppRating class, otherwise FALSE
	 */
	protected boolean isRatingAvailable(){
		return ratingAvailable;
	}
		
	/**
	 * Strict method to reset values to their defaults.  These defaults are set to prompt
	 * as soon as possible (2nd run, day 0, one time only).
	 */
	protected void setDefaults(){
		// setListener always wraps the value in a new WeakReference, so listenerRef itself is
		// non-null afterwards even though get returns null.
		setListener( null );	// Reset listener
		// These values configure the prompt for the second launch, day zero and one event, shown
		// once and not as a dialog.
		setLaunchThreshold( 2 );
		setDaysThreshold( 0 );
		setEventsThreshold( 1 );
		setShowAsDialog( false );
		setShowOnce( true );
	}

	/**
	 * Checks whether there is a need to show a rating dialog, using the application Context.
	 * 
	 * @return TRUE if the rating dialog should be shown
	 */
	public boolean isRatingNeeded(){
		// Unlike the other entry points, this does not check isRatingAvailable, so it reaches the
		// rater even when the module was reported unavailable.
		return a_2.a( getContext() ).c();
	}

	/*----------------------------------------------------------------------------------------------------------------------
	 * Public interface
	 *----------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Applies the settings to the rater and shows the prompt.
	 */
	public void showRatingNow(){
		showPrompt( true );
	}
	
	/**
	 * Applies the settings to the rater without showing anything.
	 */
	public void showRatingSilently() {
		showPrompt( false );
	}
	
	/**
	 * Shows the rating prompt in the given activity if it is due.
	 * 
	 * @param activity The activity to invoke the prompt
	 * @return TRUE if a prompt was generated, otherwise FALSE
	 */
	public boolean promptIfNeeded( Activity activity ){
		boolean bCandidate = false;

		if( isRatingAvailable() ){
			// The activity is used as the context here, while isRatingNeeded uses the stored
			// application context.
			a_2 appRater = a_2.a( (Context) activity );

			// Prompt if the rater requests it or if the rating is due
			bCandidate = appRater.a() || isRatingNeeded();

			// bCandidate is true when either the rater's own check or isRatingNeeded says so; the
			// || skips isRatingNeeded when the first check is true. Only then is the activity
			// handed to the rater, and the same flag is returned.
			if( bCandidate )
				appRater.a( activity );
		}

		// False both when the module is unavailable and when no prompt is due.
		return bCandidate;
	}
	
	/*----------------------------------------------------------------------------------------------------------------------
	 * Custom accessors 
	 *----------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Sets the listener to capture the events of the rater (kept as a weak reference).
	 * 
	 * @param listener The DialogResultListener to be associated
	 */
	protected final void setListener( DialogResultListener listener ){		this.listenerRef = new WeakReference<DialogResultListener>( listener ); }
	
	/**
	 * Sets the minimum number of launches to show the prompt
	 * 
	 * @param launches
	 */
	protected final void setLaunchThreshold( int launches ){	this.launchThreshold = launches; }

	/**
	 * Sets the minimum number of days since first launch to show the prompt
	 * 
	 * @param days
	 */
	protected final void setDaysThreshold( int days ){			this.daysThreshold = days;  }

	/**
	 * Sets the minimum number of events to show the prompt
	 * 
	 * @param events
	 */
	protected final void setEventsThreshold( int events ){		this.eventsThreshold = events; }
	
	/**
	 * @param once If we are to prompt the user only once or as many times as we enter after the needs are fulfilled 
	 */
	protected final void setShowOnce( boolean once ){			this.showOnce = once;  }

	/**
	 * @param as_dialog TRUE if we want to display the message in a dialog prompt
	 */
	protected final void setShowAsDialog( boolean as_dialog ){	this.showAsDialog = as_dialog;  }

	/**
	 * Sets the prompt title.
	 * @param text
	 */
	protected void setMessage( String text ){					this.titleText = text; }
	
	/**
	 * Sets the prompt message.
	 * @param text
	 */
	protected void setTitle( String text ){						this.messageText = text; }

	/**
	 * Sets the text of the rate button.
	 * @param text
	 */
	protected void setRateText( String text ){					this.rateButtonText = text; }
	
	/**
	 * Sets the text of the later button.
	 * @param text
	 */
	protected void setLaterText( String text ){					this.laterButtonText = text; }
	
	/**
	 * Sets the text of the never button.
	 * @param text
	 */
	protected void setNeverText( String text ){					this.neverButtonText = text; }
	
	/**
	 * Accessor the disabled switch.
	 * 
	 * @return true if the current settings indicate that no user prompting will take place
	 */
	protected boolean isDisabled(){			 					return this.disabled; }
	
	/**
	 * Protected Context accessor to allow controlled interaction.
	 * @return The application context
	 */
	protected Context getContext(){								return this.context; }
	
}
