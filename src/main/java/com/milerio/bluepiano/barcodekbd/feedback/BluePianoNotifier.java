/*
 * Builds and posts Android status-bar notifications about Bluetooth adapter and connection states,
 * failed sends and invalid data. It also plays one-shot sound, vibration and toast feedback. The
 * constructor resolves a base notification id and the default notification sound. On API 26 and
 * above it also creates three channels: error, success and info. The error and success channels
 * take their sound and vibration from the user's feedback preference sets. Each show method
 * replaces the shared notificationBuilder with a fresh builder and fills in icons, title, text,
 * optional expanded text and an optional action button. It then calls postNotification, which sets
 * sound and vibration on the notification below API 26, or picks a channel from API 26 on, and
 * posts it. getSoundMode turns a stored preference set into a FeedbackMode and is used by channel
 * setup, posting and playFeedback.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.milerio.android.AppSnapshot;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.bluepiano.barcodekbd.BluetoothDeviceManager;
import com.milerio.bluepiano.barcodekbd.settings.BluepianoPreferences;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import io.info.StringFormatter;

import java.util.HashSet;
import java.util.Set;

/**
 * Both ids are static, so every instance shares them. Constructing a new notifier resets them, and
 * this changes which notifications every existing instance replaces or cancels.
 */
public class BluePianoNotifier {

	/**
	 * Icon for the reconnect action button, resolved once in the static initializer.
	 */
	private static final int reconnectIconRes;
	/**
	 * Builder currently being assembled. postNotification builds whatever this field holds, so
	 * each show method must assign and finish it before calling postNotification.
	 */
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private final String deviceName;
	/**
	 * True below API 24. In that case titles use the "old" format strings with deviceName
	 * inserted; otherwise the short "new" titles are used.
	 */
	private boolean legacyNotifications;
	/**
	 * Holds the same default notification sound URI as errorSoundUri, assigned in the constructor.
	 */
	private Uri successSoundUri;
	/**
	 * Highest id handed out so far. It starts equal to notificationId, and the sending-failed and
	 * invalid-data notifications increment it so each stays on screen next to the others. Example:
	 * with base 5, two failed sends post ids 6 and 7.
	 */
	private static int lastNotificationId;
	private Uri errorSoundUri;
	private Context context;
	private static Logger logger;

	/**
	 * Base id shared by most notifications, so each new one replaces the previous one on screen.
	 * The constructor overwrites it for all instances.
	 */
	private static int notificationId;
	/**
	 * Platform pattern format: the first value is the delay before vibrating and the second is the
	 * vibration length in milliseconds. Here that means no delay, then 500 ms of vibration.
	 */
	private static long[] errorVibrationPattern = new long[] { 0, 500 };
	private static long[] successVibrationPattern = new long[] { 0, 500 };
	/**
	 * Icon for the "open settings" action button.
	 */
	private static final int settingsIconRes;

	static {
		reconnectIconRes = R.drawable.ic_bluetooth_connect_button;
		settingsIconRes = R.drawable.ic_settings;
		logger = LoggerRegistry.getLogger("TEC-IT BluePiano Notification");
	}

	/**
	 * A notificationId of zero or less selects the default 999998. For example, new
	 * BluePianoNotifier(ctx, 0) sets both notificationId and lastNotificationId to 999998.
	 */
	public BluePianoNotifier(Context context, int notificationId) {
		deviceName = AppSnapshot.getInstance().getAppName();
		this.context = context;

		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// if no notification id is given, use the default one
		if (notificationId <= 0) {
			BluePianoNotifier.notificationId = 999998;
		} else {
			BluePianoNotifier.notificationId = notificationId;
		}

		// Restarts stacking from the base id, so later sending-failed or invalid-data
		// notifications count upward from here.
		this.lastNotificationId = BluePianoNotifier.notificationId;

		// Blocked notifications are only logged. Construction continues, and later notify calls
		// still run.
		if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			logger.error("Notifications are blocked!");
		}

		// VERSION_CODES.N is API 24.
		legacyNotifications = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

		// Error and success feedback share the system's default notification sound.
		this.errorSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		this.successSoundUri = this.errorSoundUri;

		Intent disconnectIntent = new Intent("DISCONNECT_SERVICE_INTENT_ACTION_STRING");
		PendingIntent disconnectPendingIntent =
				PendingIntent.getBroadcast(this.context, BluePianoNotifier.notificationId, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Channels exist only from API 26 on. Below that, postNotification applies sound and
		// vibration to each notification instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Shared by the error and success channels so that their sounds play on the
			// notification audio stream as sonification.
			AudioAttributes soundAudioAttributes =
					new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

			// The platform keeps a channel's sound and vibration as they were first set when the
			// same channel id is created again. So this preference-driven setup only takes effect
			// the first time each channel is created.
			NotificationChannel channelError =
					new NotificationChannel("NOTIFICATION_CHANNEL_BP_ERROR", this.context.getString(R.string.bluepiano_notification_channel_title_error), NotificationManager.IMPORTANCE_DEFAULT);
			// A missing preference yields an empty set, which getSoundMode maps to SILENT.
			FeedbackMode feedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(this.context).
					getStringSet(BluepianoPreferences.feedbackFailureKey, new HashSet<String>()));
			// The default branch treats any mode not listed exactly like SILENT: no vibration and
			// no sound.
			switch (feedbackMode) {
				case VIBRATE:
					channelError.enableVibration(true);
					channelError.setVibrationPattern(errorVibrationPattern);
					channelError.setSound(null, null);
					break;
				case SILENT:
					channelError.enableVibration(false);
					channelError.setSound(null, null);
					break;
				case SOUND:
					channelError.enableVibration(false);
					channelError.setSound(errorSoundUri, soundAudioAttributes);
					break;
				case VIBRATE_AND_BEEP:
					channelError.enableVibration(true);
					channelError.setVibrationPattern(errorVibrationPattern);
					channelError.setSound(errorSoundUri, soundAudioAttributes);
					break;
				default:
					channelError.enableVibration(false);
					channelError.setSound(null, null);
					break;
			}

			// Configured the same way as the error channel, but from the success preference set
			// and at low importance.
			NotificationChannel channelSuccess =
					new NotificationChannel("NOTIFICATION_CHANNEL_BP_SUCCESS", this.context.getString(R.string.bluepiano_notification_channel_title_success), NotificationManager.IMPORTANCE_LOW);
			feedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(this.context).
					getStringSet(BluepianoPreferences.feedbackSuccessKey, new HashSet<String>()));
			switch (feedbackMode) {
				case VIBRATE:
					channelSuccess.enableVibration(true);
					channelSuccess.setVibrationPattern(successVibrationPattern);
					channelSuccess.setSound(null, null);
					break;
				case SILENT:
					channelSuccess.enableVibration(false);
					channelSuccess.setSound(null, null);
					break;
				case SOUND:
					channelSuccess.enableVibration(false);
					channelSuccess.setSound(successSoundUri, soundAudioAttributes);
					break;
				case VIBRATE_AND_BEEP:
					channelSuccess.enableVibration(true);
					channelSuccess.setVibrationPattern(successVibrationPattern);
					channelSuccess.setSound(successSoundUri, soundAudioAttributes);
					break;
				default:
					channelSuccess.enableVibration(false);
					channelSuccess.setSound(null, null);
					break;
			}

			// Always silent and without vibration. It receives the FEEDBACK_NONE notifications,
			// which are informational.
			NotificationChannel channelInfo =
					new NotificationChannel("NOTIFICATION_CHANNEL_BP_INFO", this.context.getString(R.string.bluepiano_notification_channel_title_info), NotificationManager.IMPORTANCE_LOW);
			channelInfo.enableVibration(false);
			channelInfo.setSound(null, null);

			// Channels are registered only after their settings are complete, because the platform
			// reads them at creation.
			notificationManager.createNotificationChannel(channelError);
			notificationManager.createNotificationChannel(channelSuccess);
			notificationManager.createNotificationChannel(channelInfo);
		}
	}

	/**
	 * Every int argument except reconnectHandleId is a resource id. notificationTitle is a format
	 * string that takes deviceName and is used below API 24; notificationTitleShort is used as is
	 * from API 24 on. iconSource selects the large icon and iconResId the small one. The
	 * notification is posted as FEEDBACK_NONE, so it goes to the info channel and gets no sound or
	 * vibration.
	 */
	public void showNotification(int notificationTitle, int notificationTitleShort, int notificationText,
			int iconResId, int iconSource, PendingIntent pendingIntent, int reconnectHandleId, String longText) {

		Bitmap icon = NotificationBitmaps.create(context, iconSource);
		// before Android 7 (Nougat) the title includes the application name
		if (legacyNotifications) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(iconResId);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(context.getResources().getString(notificationTitle, deviceName));
			builder.setContentText(context.getText(notificationText));
			builder.setLargeIcon(icon);
			builder.setContentIntent(pendingIntent);
			this.notificationBuilder = builder;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(iconResId);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(context.getText(notificationTitleShort));
			builder.setContentText(context.getText(notificationText));
			builder.setShowWhen(true);
			builder.setLargeIcon(icon);
			builder.setContentIntent(pendingIntent);
			this.notificationBuilder = builder;
		}

		// A reconnect button is added only for a positive handle id. The handle travels as an
		// extra so the receiver knows which connection to retry.
		if (reconnectHandleId > 0) {
			Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
			reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", reconnectHandleId);
			// PendingIntents with the same action and request code are one token, and
			// FLAG_UPDATE_CURRENT swaps in the newest extra. So every reconnect button built with
			// this request code delivers the latest handle id.
			PendingIntent reconnectPendingIntent =
					PendingIntent.getBroadcast(context, BluePianoNotifier.notificationId, reconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			this.notificationBuilder.addAction(reconnectIconRes, context.getResources().getString(R.string.bluepiano_notification_button_reconnect), reconnectPendingIntent);
		}

		// The expanded big-text style is set only for non-null, non-empty text; otherwise only the
		// one-line content text shows.
		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		// Posting under the static base id replaces whatever notification currently holds that id.
		postNotification(BluePianoNotifier.notificationId, FeedbackResult.FEEDBACK_NONE);
	}

	/**
	 * ticker becomes the one-line text and longText the expanded body. pendingAction picks the
	 * button: RECONNECT_BT adds a reconnect broadcast carrying requestId, and SETTINGS opens the
	 * preferences screen.
	 */
	public void showNoDeviceConfiguredNotification(String longText, CharSequence ticker,
			PendingIntent tickTextPendingIntent, PendingAction pendingAction, int requestId) {

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText(ticker);
		this.notificationBuilder.setLargeIcon(largeIcon);
		// Without a content intent, tapping the notification body does nothing.
		if (tickTextPendingIntent != null) {
			this.notificationBuilder.setContentIntent(tickTextPendingIntent);
		}
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_adapter_no_device_configured_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_adapter_no_device_configured_title_new));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		PendingIntent reconnectPendingIntent;
		// Values other than RECONNECT_BT and SETTINGS add no button. A null pendingAction throws
		// NullPointerException here, because Java switches on enums dereference the value.
		switch (pendingAction) {
		case RECONNECT_BT:
			Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
			reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", requestId);
			reconnectPendingIntent =
					PendingIntent.getBroadcast(context, BluePianoNotifier.notificationId, reconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			this.notificationBuilder.addAction(reconnectIconRes, context.getResources().getString(R.string.bluepiano_notification_button_reconnect), reconnectPendingIntent);
			break;
		case SETTINGS:
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from outside an activity
			// context, such as a notification tap. The extra lets the preferences screen see that
			// it was opened from here.
			Intent buttonInt = new Intent(context, CameraKeyboardPreferences.class);
			buttonInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			buttonInt.putExtra("CALLED_FROM_NOTIFICATION", true);
			reconnectPendingIntent =
					PendingIntent.getActivity(context, BluePianoNotifier.notificationId, buttonInt, Intent.FLAG_ACTIVITY_NEW_TASK);
			String openSettingsString = context.getResources().getString(R.string.bluepiano_notification_button_settings);
			this.notificationBuilder.addAction(settingsIconRes, openSettingsString, reconnectPendingIntent);
			break;
		}
		// FEEDBACK_ERROE routes the notification to the error channel from API 26 on, or to the
		// error preference below it.
		postNotification(BluePianoNotifier.notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Below API 26 both preference sets are read on every post, so preference changes apply at
	 * once. From API 26 on only the channel id is set, and the channel's stored settings decide
	 * sound and vibration. SILENT and FEEDBACK_NONE leave the builder without sound or vibration.
	 */
	private void postNotification(int notificationId, FeedbackResult fedbackResult) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			FeedbackMode errorFeedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(context).
					getStringSet(BluepianoPreferences.feedbackFailureKey, new HashSet<String>()));
			FeedbackMode successFeedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(context).
					getStringSet(BluepianoPreferences.feedbackSuccessKey, new HashSet<String>()));

			// Modes not listed in these switches, such as SILENT, add nothing to the builder.
			if (fedbackResult == FeedbackResult.FEEDBACK_ERROE) {
				switch (errorFeedbackMode) {
					case VIBRATE:
						notificationBuilder.setVibrate(errorVibrationPattern);
						break;
					case SOUND:
						notificationBuilder.setSound(errorSoundUri);
						break;
					case VIBRATE_AND_BEEP:
						notificationBuilder.setVibrate(errorVibrationPattern);
						notificationBuilder.setSound(errorSoundUri);
						break;
				}
			}

			if (fedbackResult == FeedbackResult.FEEDBACK_SUCCESS) {
				switch (successFeedbackMode) {
					case VIBRATE:
						notificationBuilder.setVibrate(successVibrationPattern);
						break;
					case SOUND:
						notificationBuilder.setSound(successSoundUri);
						break;
					case VIBRATE_AND_BEEP:
						notificationBuilder.setVibrate(successVibrationPattern);
						notificationBuilder.setSound(successSoundUri);
						break;
				}
			}
		} else {
			// From API 26 on, a builder with no channel id is not shown by the platform, so every
			// result value maps to one of the three channels created in the constructor.
			if (fedbackResult == FeedbackResult.FEEDBACK_ERROE) {
				notificationBuilder.setChannelId("NOTIFICATION_CHANNEL_BP_ERROR");
			} else if (fedbackResult == FeedbackResult.FEEDBACK_SUCCESS) {
				notificationBuilder.setChannelId("NOTIFICATION_CHANNEL_BP_SUCCESS");
			} else if (fedbackResult == FeedbackResult.FEEDBACK_NONE) {
				notificationBuilder.setChannelId("NOTIFICATION_CHANNEL_BP_INFO");
			}
		}

		// notify with an id already on screen updates that notification instead of adding a new
		// one.
		notificationManager.notify(notificationId, this.notificationBuilder.build());
	}

	/**
	 * Cancels every id from the base to lastNotificationId, inclusive. Example: base 999998 after
	 * two stacked notifications gives ids 999998 to 1000000, so three cancels. lastNotificationId
	 * is not reset, so later stacked ids keep counting upward.
	 */
	public void cancelAllNotifications() {
		for (int id = notificationId; id <= this.lastNotificationId; ++id) {
			this.notificationManager.cancel(id);
		}
	}

	/**
	 * The argument is cast to Set<String> without a check, so a non-set throws ClassCastException
	 * and null throws NullPointerException at contains. Callers pass getStringSet with an
	 * empty-set default. Entries are matched against enum constant names, and other entries are
	 * ignored. Examples: {SOUND, VIBRATE} gives VIBRATE_AND_BEEP, {VIBRATE} gives VIBRATE, and an
	 * empty set gives SILENT.
	 */
	public static FeedbackMode getSoundMode(Object soundObject) {
		Set<String> set = (Set<String>) soundObject;
		boolean beepAllowed = set.contains(FeedbackMode.SOUND.name());
		boolean vibrateAllowed = set.contains(FeedbackMode.VIBRATE.name());;
		if (beepAllowed && vibrateAllowed) {
			return FeedbackMode.VIBRATE_AND_BEEP;
		} else if (beepAllowed) {
			return FeedbackMode.SOUND;
		} else if (vibrateAllowed) {
			return FeedbackMode.VIBRATE;
		} else {
			return FeedbackMode.SILENT;
		}
	}

	/**
	 * Shows a notification when no Bluetooth adapter is found.
	 */
	public void showAdapterUnavailableNotification() {

		// Uses the "disabled" icons, unlike the warning icons of the error notifications.
		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.disabledIconId);

		// Fixed English text that is always set as the expanded body, regardless of the device
		// language.
		String longTest =
				"Application needs Bluetooth to work, "
						+ "but no adapter has been found on your system. "
						+ "Check if your system supports Bluetooth!";

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.disabledSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());
		this.notificationBuilder.setContentText(context.getText(R.string.bluepiano_notification_bt_adapter_not_available));
		this.notificationBuilder.setLargeIcon(largeIcon);

		// before Android 7 (Nougat) the title includes the application name
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_adapter_not_available_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_adapter_not_available_title_new));
		}

		NotificationCompat.Builder builder = this.notificationBuilder;
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(longTest);
		builder.setStyle(bigText);

		// Posts under the current lastNotificationId without incrementing it. This replaces
		// whichever notification holds that id: the base one if nothing is stacked, otherwise the
		// newest stacked one.
		postNotification(lastNotificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Same structure and button handling as showNoDeviceConfiguredNotification; only the title
	 * strings differ.
	 */
	public void showBluetoothErrorNotification(String longText, CharSequence ticker,
			PendingIntent tickTextPendingIntent, PendingAction pendingAction, int requestId) {

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText(ticker);
		this.notificationBuilder.setLargeIcon(largeIcon);
		if (tickTextPendingIntent != null) {
			this.notificationBuilder.setContentIntent(tickTextPendingIntent);
		}
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_title_bt_error_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_title_bt_error_new));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		PendingIntent reconnectPendingIntent;
		switch (pendingAction) {
		case RECONNECT_BT:
			Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
			reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", requestId);
			reconnectPendingIntent =
					PendingIntent.getBroadcast(context, BluePianoNotifier.notificationId, reconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String reconnectString = context.getResources().getString(R.string.bluepiano_notification_button_reconnect);
			this.notificationBuilder.addAction(reconnectIconRes, reconnectString, reconnectPendingIntent);
			break;
		case SETTINGS:
			Intent buttonInt = new Intent(context, CameraKeyboardPreferences.class);
			buttonInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			buttonInt.putExtra("CALLED_FROM_NOTIFICATION", true);
			reconnectPendingIntent =
					PendingIntent.getActivity(context, notificationId, buttonInt, Intent.FLAG_ACTIVITY_NEW_TASK);
			String openSettingsString = context.getResources().getString(R.string.bluepiano_notification_button_settings);
			this.notificationBuilder.addAction(settingsIconRes, openSettingsString, reconnectPendingIntent);
			break;
		}
		postNotification(BluePianoNotifier.notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Shows a notification that sending processed data failed.
	 * @param longText
	 *            - notification extended description
	 * @param transmittedData
	 *            - data that could not be sent
	 */
	public void showSendingFailedNotification(String longText, String transmittedData) {
		// Incrementing before posting gives each failed send its own id. Example: with
		// lastNotificationId at 999998, two failed sends post 999999 and 1000000, and both stay
		// visible until cancelAllNotifications runs.
		this.lastNotificationId++;

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());
		// transmittedData is inserted into the format string, so the body shows the data that
		// could not be sent.
		this.notificationBuilder.setContentText((CharSequence) context.getResources().getString(R.string.bluepiano_notification_bt_sending_failed_text, transmittedData));
		this.notificationBuilder.setLargeIcon(largeIcon);
		// before Android 7 (Nougat) the title includes the application name
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_sending_failed_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_sending_failed_title_new));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		postNotification(lastNotificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Shows a notification when the Bluetooth adapter is disabled.
	 */
	public void showBluetoothDisabledNotification() {
		// Tapping the notification fires BluetoothAdapter.ACTION_REQUEST_ENABLE, the system
		// request to switch Bluetooth on. The notification has no action button.
		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.disabledIconId);
		notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setSmallIcon(BluetoothDeviceManager.disabledSmallIconId);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentText(context.getText(R.string.bluepiano_notification_bt_adapter_disabled));
		notificationBuilder.setLargeIcon(largeIcon);
		// this intent allows to enable Bluetooth adapter
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// construct a PendingIntent to bind on notification
		PendingIntent appIntent =
				PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// if user will press notification proper intent will be started
		notificationBuilder.setContentIntent(appIntent);

		// before Android 7 (Nougat) the title includes the application name
		if (legacyNotifications) {
			notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_adapter_disabled_title_old, deviceName));
		} else {
			notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_adapter_disabled_title_new));
		}
		postNotification(notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * The same broadcast PendingIntent serves as both the body tap and the reconnect button.
	 */
	public void showDisconnectedNotification(String longText) {
		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		// Fixed request code 666 with FLAG_CANCEL_CURRENT cancels any earlier token for this
		// action and code, so only the newest disconnected notification's intent stays valid.
		Intent buttonIntent = new Intent("RECONNECT_SERVICE_INTENT_ACTION_STRING");
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, 666, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());
		this.notificationBuilder.setContentText(context.getText(R.string.bluepiano_notification_state_disconnected));
		this.notificationBuilder.setLargeIcon(largeIcon);
		this.notificationBuilder.setContentIntent(pendingIntent);
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_disconnected_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_state_disconnected_title_new));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		// Reuses the content intent, so pressing the button sends the same broadcast as tapping
		// the body.
		this.notificationBuilder.addAction(reconnectIconRes, context.getResources().getString(R.string.bluepiano_notification_button_reconnect), pendingIntent);

		postNotification(notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * The caller supplies every text: miniText is the title below API 24 and largeText from API 24
	 * on. FEEDBACK_NONE sends it to the silent info channel, replacing whatever shows under the
	 * base id.
	 */
	public void showTimeToNextConnectionAttemptNotification(String longText, String ticker, String miniText, String largeText) {

		logger.warn("showTimeToNextConnectionAttemptNotification!");

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());
		this.notificationBuilder.setContentText((CharSequence) ticker);
		this.notificationBuilder.setLargeIcon(largeIcon);

		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(miniText);
		} else {
			this.notificationBuilder.setContentTitle(largeText);
		}

		if (longText != null && !longText.isEmpty()) {
			// Logged at warn level only when expanded text is present.
			logger.warn(StringFormatter.concat("showTimeToNextConnectionAttemptNotification longtest=", longText));
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}
		postNotification(notificationId, FeedbackResult.FEEDBACK_NONE);
	}

	/**
	 * Same as showTimeToNextConnectionAttemptNotification, except that it uses the searching
	 * icons.
	 */
	public void showOnConnectionAttemptNotification(String longText, String ticker, String miniText, String largeText) {

		logger.warn("showOnConnectionAttemptNotification!");

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.searchingIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.searchingSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText((CharSequence) ticker);
		this.notificationBuilder.setLargeIcon(largeIcon);

		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(miniText);
		} else {
			this.notificationBuilder.setContentTitle(largeText);
		}

		if (longText != null && !longText.isEmpty()) {
			logger.warn(StringFormatter.concat("showOnConnectionAttemptNotification longtest=", longText));
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}
		postNotification(notificationId, FeedbackResult.FEEDBACK_NONE);
	}

	/**
	 * Removes only the base-id notification; stacked sending-failed and invalid-data notifications
	 * remain.
	 */
	public void cancelNotification() {
		this.notificationManager.cancel(notificationId);
	}

	/**
	 * Same structure and button handling as showBluetoothErrorNotification, but with the
	 * connection-failed titles.
	 */
	public void showConnectionFailedNotification(String longText, CharSequence ticker,
			PendingIntent tickTextPendingIntent, PendingAction pendingAction, int requestId) {

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText(ticker);
		this.notificationBuilder.setLargeIcon(largeIcon);
		if (tickTextPendingIntent != null) {
			this.notificationBuilder.setContentIntent(tickTextPendingIntent);
		}
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_connection_failed_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_connection_failed_title_new));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		PendingIntent reconnectPendingIntent;
		switch (pendingAction) {
		case RECONNECT_BT:
			Intent reconnectIntent = new Intent("BLUE_PIANO_RECONNECT_ACTION");
			reconnectIntent.putExtra("RECONNECT_INTENT_HANDLE_ID", requestId);
			reconnectPendingIntent =
					PendingIntent.getBroadcast(context, BluePianoNotifier.notificationId, reconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String reconnectString = context.getResources().getString(R.string.bluepiano_notification_button_reconnect);
			this.notificationBuilder.addAction(reconnectIconRes, reconnectString, reconnectPendingIntent);
			break;
		case SETTINGS:
			Intent buttonInt = new Intent(context, CameraKeyboardPreferences.class);
			buttonInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			buttonInt.putExtra("CALLED_FROM_NOTIFICATION", true);
			reconnectPendingIntent =
					PendingIntent.getActivity(context, BluePianoNotifier.notificationId, buttonInt, Intent.FLAG_ACTIVITY_NEW_TASK);
			String openSettingsString = context.getResources().getString(R.string.bluepiano_notification_button_settings);
			this.notificationBuilder.addAction(settingsIconRes, openSettingsString, reconnectPendingIntent);
			break;
		}
		postNotification(BluePianoNotifier.notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * requestString is a string resource id used as the one-line text, and ticker becomes the
	 * expanded body. Tapping opens the preferences screen.
	 */
	public void showConnectionFailedTextNotification(String ticker, int requestString) {

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		// construct default intent
		Intent buttonInt = new Intent(context, CameraKeyboardPreferences.class);
		buttonInt.putExtra("CALLED_FROM_NOTIFICATION", true);
		// This method and showErrorTextNotification both use request code 0 with the same target.
		// With FLAG_CANCEL_CURRENT, each call cancels the previous token and issues a new one.
		PendingIntent pendingIntent =
				PendingIntent.getActivity(context, 0, buttonInt, PendingIntent.FLAG_CANCEL_CURRENT);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText(context.getText(requestString));
		this.notificationBuilder.setLargeIcon(largeIcon);
		this.notificationBuilder.setContentIntent(pendingIntent);
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_connection_failed_title_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_connection_failed_title_new));
		}

		if (ticker != null && !ticker.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(ticker);
			builder.setStyle(bigText);
		}

		postNotification(notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Same as showConnectionFailedTextNotification, but with the Bluetooth error titles.
	 */
	public void showErrorTextNotification(String ticker, int requestString) {

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		// construct default intent
		final Intent buttonInt = new Intent(context, CameraKeyboardPreferences.class);
		buttonInt.putExtra("CALLED_FROM_NOTIFICATION", true);
		final PendingIntent pendingIntent =
				PendingIntent.getActivity(context, 0, buttonInt, PendingIntent.FLAG_CANCEL_CURRENT);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());

		this.notificationBuilder.setContentText(context.getText(requestString));
		this.notificationBuilder.setLargeIcon(largeIcon);
		this.notificationBuilder.setContentIntent(pendingIntent);
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_title_bt_error_old, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_title_bt_error_new));
		}

		if (ticker != null && !ticker.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(ticker);
			builder.setStyle(bigText);
		}

		postNotification(notificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	public void showInvalidDataNotification(String longText) {
		// Like showSendingFailedNotification, each call takes the next id so invalid-data
		// notifications stack instead of replacing one another.
		this.lastNotificationId++;

		Bitmap largeIcon = NotificationBitmaps.create(context, BluetoothDeviceManager.warningIconId);

		this.notificationBuilder = new NotificationCompat.Builder(context);
		this.notificationBuilder.setSmallIcon(BluetoothDeviceManager.warningSmallIconId);
		this.notificationBuilder.setWhen(System.currentTimeMillis());
		this.notificationBuilder.setContentText(context.getText(R.string.bluepiano_notification_bt_invalid_data));
		this.notificationBuilder.setLargeIcon(largeIcon);
		// before Android 7 (Nougat) the title includes the application name
		if (legacyNotifications) {
			this.notificationBuilder.setContentTitle(context.getResources().getString(R.string.bluepiano_notification_bt_invalid_data_title_long, deviceName));
		} else {
			this.notificationBuilder.setContentTitle(context.getText(R.string.bluepiano_notification_bt_invalid_data_title_short));
		}

		if (longText != null && !longText.isEmpty()) {
			NotificationCompat.Builder builder = this.notificationBuilder;
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(longText);
			builder.setStyle(bigText);
		}

		postNotification(lastNotificationId, FeedbackResult.FEEDBACK_ERROE);
	}

	/**
	 * Gives immediate feedback without a notification. The result type selects the error or
	 * success preference, and FEEDBACK_NONE only shows the toast. toastLength is passed to
	 * Toast.makeText as its duration.
	 */
	public void playFeedback(String toastText, FeedbackResult feedbackType, int toastLength) {

		FeedbackMode errorFeedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(context).
				getStringSet(BluepianoPreferences.feedbackFailureKey, new HashSet<String>()));
		FeedbackMode successFeedbackMode = getSoundMode(PreferenceManager.getDefaultSharedPreferences(context).
				getStringSet(BluepianoPreferences.feedbackSuccessKey, new HashSet<String>()));

		boolean playSound = false;
		boolean playVibration = false;

		if (feedbackType == FeedbackResult.FEEDBACK_ERROE) {
			switch (errorFeedbackMode) {
				case VIBRATE:
					playVibration = true;
					break;
				case SOUND:
					playSound = true;
					break;
				case VIBRATE_AND_BEEP:
					playVibration = true;
					playSound = true;
					break;
			}
		}

		if (feedbackType == FeedbackResult.FEEDBACK_SUCCESS) {
			switch (successFeedbackMode) {
				case VIBRATE:
					playVibration = true;
					break;
				case SOUND:
					playSound = true;
					break;
				case VIBRATE_AND_BEEP:
					playVibration = true;
					playSound = true;
					break;
			}
		}

		// only play the sound when the ringer mode is normal
		if (playSound) {
			// Silent and vibrate ringer modes suppress the sound but not the vibration.
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			playSound = manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		}

		if (playSound) {
			MediaPlayer mplayer;

			// Any non-success type that reaches here uses the error sound; FEEDBACK_NONE never
			// reaches here because playSound stays false for it.
			if (feedbackType == FeedbackResult.FEEDBACK_SUCCESS) {
				mplayer = MediaPlayer.create(context, successSoundUri);
			} else {
				mplayer = MediaPlayer.create(context, errorSoundUri);
			}

			// MediaPlayer.create returns null when the sound cannot be prepared, in which case the
			// sound is skipped.
			if (mplayer != null) {
				// The listener is registered before start so that completion is seen even for very
				// short sounds.
				mplayer.setOnCompletionListener(new PlayerReleaseListener(this, mplayer));
				mplayer.start();
			}
		}

		if (playVibration) {
			if (feedbackType == FeedbackResult.FEEDBACK_SUCCESS) {
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);;
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(successVibrationPattern,-1);
			} else {
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);;
				vibrator.vibrate(errorVibrationPattern,-1);
			}
		}

		// The toast is shown for every feedback type, even when no sound or vibration played.
		final Toast toast = Toast.makeText(context, toastText, toastLength);
		toast.show();
	}
}
