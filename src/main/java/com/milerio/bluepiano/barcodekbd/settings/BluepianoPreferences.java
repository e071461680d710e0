/*
 * Declares the preference group for the keyboard's own settings and builds its default field
 * schema. Each key string is built once, at class load, by adding this group's prefix to a bare
 * name. createDefault registers typed fields on a new instance. If registration throws a
 * PreferenceException, the error is logged and the partly filled instance is still returned.
 */
package com.milerio.bluepiano.barcodekbd.settings;

import android.content.Context;

import com.milerio.android.preference.DataType;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesFilterBase;

public class BluepianoPreferences extends PreferencesFilterBase
{
	private static final String versionKey = buildFieldName("VERSION");
	private static final String prefixKey = buildFieldName("PREFIX");
	private static final String suffixKey = buildFieldName("SUFFIX");
	
	public static final String feedbackSuccessKey = buildFieldName("FEEDBACK_SUCCESS"); // Success feedback selection
	public static final String feedbackFailureKey = buildFieldName("FEEDBACK_FAILURE"); // Failure feedback selection
	public static final String feedbackCategoryKey = buildFieldName("FEEDBACK_CATEGORY"); // Feedback category selection

	protected BluepianoPreferences() {
		super("BLUEPIANO", versionKey, 1);		
	}

	/**
	 * Adds this group's prefix to a bare name through the base helper; the same helper called with
	 * another prefix produces the keys of other groups.
	 */
	private static String buildFieldName(String name) {
		return PreferencesFilterBase.buildFieldName("BLUEPIANO", name);
	}

	public static BluepianoPreferences createDefault(Context context) {
		BluepianoPreferences result = new BluepianoPreferences();
		try {
			result.addField(prefixKey, DataType.DT_STRING);
			result.addField(suffixKey, DataType.DT_STRING);
			
			// The two feedback selections are registered as string sets, while prefix and suffix
			// are single strings.
			result.addField(feedbackSuccessKey, DataType.DT_STRINGSET_API_V11);
			result.addField(feedbackFailureKey, DataType.DT_STRINGSET_API_V11);
		}
		catch (PreferenceException ex) {
			getLogger().error(ex.getMessage());
		}
		return result;
	}
}
