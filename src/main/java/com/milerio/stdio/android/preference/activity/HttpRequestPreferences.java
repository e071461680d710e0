/*
 * Edits the HTTP request settings of one device: request method, data encoding, data charset and
 * content type. PreferenceActivitySkeleton.onCreate inflates the screen, binds the four
 * preferences with this activity as change listener, then replays the stored values through
 * onPreferenceChange, so summaries and enabled states match storage when the screen opens. Each
 * accepted change is written through savePreference under the deviceKey taken from the launching
 * intent.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.connection.DataEncoding;
import app.connection.HttpMethod;

import com.milerio.android.bluepiano.full.R;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;

public class HttpRequestPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener {

    /**
     * Read from the PARAM_DEVICE_KEY intent extra and passed to StdioPreferenceUtils.updateValue
     * with every saved value; it stays null if the extra is absent.
     */
    protected String deviceKey;

    private ListPreference requestMethod;
    private Preference getCategoryPref;
    private ListPreference dataEncoding;
    private EditTextPreference dataCharset;

    private Preference postCategoryPref;
    private EditTextPreference contentType;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.pref_http_request);
    }

    @Override
    protected void loadPreferenceValues() {
        // Stored values are fed through onPreferenceChange rather than set directly, so the same
        // summary, enabling and save logic runs on open, and each replayed value is saved again. A
        // missing or empty charset or content type shows the empty-value toast at this point.
        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        if (requestMethod != null) {
            // A missing value arrives as null; valueOf then throws NullPointerException, which the
            // handler below catches along with IllegalArgumentException.
            onPreferenceChange(requestMethod, prefs.getString("STDIO.REQUEST_METHOD", null));
        }
        if (dataEncoding != null) {
            onPreferenceChange(dataEncoding, prefs.getString("STDIO.DATA_ENCODING", null));
        }
        if (dataCharset != null) {
            onPreferenceChange(dataCharset, prefs.getString("STDIO.DATA_CHARSET", null));
        }
        if (contentType != null) {
            onPreferenceChange(contentType, prefs.getString("STDIO.CONTENT_TYPE", null));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be read before super.onCreate, because that call already runs loadPreferenceValues
        // and so savePreference with this key.
        deviceKey = getIntent().getStringExtra("PARAM_DEVICE_KEY");

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean isValid = true;

        if (preference == requestMethod) {
            try {
                // The raw value is saved before it is parsed, so an unknown method name is still
                // stored; only the category toggling is skipped.
                savePreference(preference.getKey(), value);

                HttpMethod method = HttpMethod.valueOf((String) value);
                if (getCategoryPref != null) {
                    // GET enables only the GET category and POST only the POST category; any other
                    // method disables both.
                    getCategoryPref.setEnabled(method == HttpMethod.GET);
                }
                if (postCategoryPref != null) {
                    postCategoryPref.setEnabled(method == HttpMethod.POST);
                }
            }
            catch (IllegalArgumentException | NullPointerException e) {
                // unknown or missing method name, categories stay as they are
            }
        }
        else if (preference == dataEncoding) {
            try {
                savePreference(preference.getKey(), value);

                DataEncoding encoding = DataEncoding.valueOf((String) value);
                // The charset only matters for encodings whose isText() is true; for any other
                // encoding the charset preference is disabled.
                dataCharset.setEnabled(encoding.isText());
            }
            catch (IllegalArgumentException | NullPointerException e) {
                // unknown or missing encoding name, charset stays as it is
            }
        }
        else if (preference == dataCharset) {
            if ((isValid = validateNotEmpty(value))) {
                preference.setSummary((String) value);
                savePreference(preference.getKey(), value);
            }
        }
        else if (preference == contentType) {
            if ((isValid = validateNotEmpty(value))) {
                preference.setSummary((String) value);
                savePreference(preference.getKey(), value);
            }
        }

        // Returning false makes the Android preference framework reject the edit, so an empty
        // charset or content type never replaces the current value; the method and encoding
        // branches always return true.
        return isValid;
    }

    @Override
    protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
        requestMethod = (ListPreference) bindPreference(preferenceScreen, "STDIO.REQUEST_METHOD",
                this, null);
        getCategoryPref = getPreferenceScreen().findPreference("CATEGORY_GET");
        dataEncoding = (ListPreference) bindPreference(preferenceScreen, "STDIO.DATA_ENCODING",
                this, null);
        dataCharset = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.DATA_CHARSET",
                this, null);

        postCategoryPref = getPreferenceScreen().findPreference("CATEGORY_POST");
        contentType = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.CONTENT_TYPE",
                this, null);
    }

    protected void savePreference(String key, Object object) {
        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        StdioPreferenceUtils.updateValue(prefs, deviceKey, key, object);
    }

}
