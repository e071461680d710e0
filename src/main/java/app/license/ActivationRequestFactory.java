/*
 * Builds the query for an activation call from the held FileInfo and the caller's registration
 * fields, and refuses when the FileInfo path is empty. The returned RequestUrl renders the final
 * query string through its toString.
 */
package app.license;

import android.text.TextUtils;

import io.info.FileInfo;

import java.security.MessageDigest;
import java.util.Locale;

public class ActivationRequestFactory {
    private FileInfo productInfo;

    protected ActivationRequestFactory(FileInfo productInfo, MessageDigest digest) {
        this.productInfo = productInfo;
    }

    public RequestUrl createRequest(String keycode, String email, String licensee, String country, String city, String zip) throws LicenseException {

        String systemId = this.productInfo.getPath();

        if (TextUtils.isEmpty(systemId)) {
            throw new LicenseException("Permission TELEPHONE for reading Serial or IMEI number is missing.");
        }

        // Parameters whose value is null are dropped by addParam, so optional fields such as zip
        // may be missing from the query.
        RequestUrl url = new RequestUrl(this, "toas-01.ashx");

        url.addParam("code", keycode);
        url.addParam("email", email);
        url.addParam("company", licensee);
        url.addParam("products", new StringBuilder().append(productInfo.getMinorVersion()).append(";").append(productInfo.getName()).toString());

        url.addParam("systemid", systemId);
        // Built as minorVersion;majorVersion;Unknown, so versions 5 and 2 give "5;2;Unknown".
        url.addParam("licensekinds", new StringBuilder().append(productInfo.getMinorVersion()).append(";").append(productInfo.getMajorVersion()).append(";").append("Unknown").toString());

        url.addParam("lan", Locale.getDefault().getLanguage().toUpperCase());

        url.addParam("country", country);
        url.addParam("city", city);
        url.addParam("zip", zip);
        // The current time in millis makes every generated URL distinct.
        url.addParam("NoCache", System.currentTimeMillis());

        return url;
    }

}
