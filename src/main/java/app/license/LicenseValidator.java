/*
 * Checks a license key by decoding it, taking its first six bytes as expiration text, and
 * verifying an RSA signature over a string built from the application's versions, that expiration,
 * and a device or user id. validateKey picks which ids to try from keyType or customUsedId. It
 * returns the expiration as epoch millis, or -2 when nothing verifies. The public key comes from
 * the application's signature certificate, and loadCertificate can read such a certificate from a
 * resource.
 */
package app.license;

import android.text.TextUtils;

import com.milerio.android.DeviceIdType;
import com.milerio.android.DeviceIdentifier;
import com.milerio.android.TApplication;
import com.milerio.commons.logger.Logger;

import app.error.KeyCodec;
import app.error.StdioException;
import io.info.StringFormatter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

public class LicenseValidator {
    /**
     * The pattern is month, four-digit year, day; this single static instance is shared by every
     * parseExpiration call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMyyyydd", Locale.GERMANY);

    private TApplication application;

    private Logger logger;

    public LicenseValidator(TApplication application, Logger logger) {
        this.application = application;
        this.logger = logger;
        // Device-id mode is on by default, so validateKey tries device ids unless
        // setUseKeyType(false) is called.
        this.useKeyType = true;
        this.customUsedId = null;

    }

    /**
     * The signed text is "Android Key [minor|major|expiration]id". For example, minor 5, major 2,
     * expiration "122531" and id "ABC" give "Android Key [5|2|122531]ABC". An empty id or "---" is
     * replaced with a fixed literal. The method returns false when no certificate is available or
     * a security exception occurs.
     */
    private boolean verifySignature(byte[] licenseKey, String expiration, String usedId) {

        String licenseesId = (TextUtils.isEmpty(usedId) || TextUtils.equals(usedId, "---")) ? "#+*;-:" : usedId;

        String szLicenseData = new StringBuilder()
                .append("Android Key ")
                .append("[").append(this.application.getMinorVersion()).append("|").append(this.application.getMajorVersion()).append("|").append(expiration).append("]")
                .append(licenseesId)
                .toString();

        if (this.logger != null) {
            this.logger.fatal("LIC: MOASLicenseValidator.validate: license data='%s'", szLicenseData);
            this.logger.fatal("LIC: MOASLicenseValidator.validate: product ID='%d'", this.application.getMinorVersion());
            this.logger.fatal("LIC: MOASLicenseValidator.validate: product kind='%d'", this.application.getMajorVersion());
            this.logger.fatal("LIC: MOASLicenseValidator.validate: expiration date='%s'", expiration);
            this.logger.fatal("LIC: MOASLicenseValidator.validate: system ID='%s'", this.application.getPath());
            this.logger.fatal("LIC: MOASLicenseValidator.validate: used ID='%s'", licenseesId);
            this.logger.fatal("LIC: MOASLicenseValidator.validate: licensee='%s'", getCustomUsedId());
        }

        byte[] bytes = szLicenseData.getBytes(StandardCharsets.UTF_8);

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            X509Certificate certificate = this.application.getSignatureCertificate();

            if (certificate != null) {
                PublicKey key = certificate.getPublicKey();
                // The first 6 bytes of the decoded key are the expiration text, so the signature
                // is the remaining bytes.
                int off = 6;
                int len = licenseKey.length - off;

                sig.initVerify(key);

                sig.update(bytes, 0, bytes.length);

                return sig.verify(licenseKey, off, len);
            }
        } catch (GeneralSecurityException gse) {
        }

        return false;
    }

    @SneakyThrows
    public static X509Certificate loadCertificate(String certificateFileName) {
        InputStream in = LicenseValidator.class.getResourceAsStream("/META-INF/" + certificateFileName);

        if (in != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                CertPath certificatePath = certFactory.generateCertPath(in, "PKCS7");

                return (X509Certificate) certificatePath.getCertificates().get(0);
            } finally {
                in.close();
            }
        } else {
            throw new Exception(StringFormatter.concat("Unknown certificate file ", certificateFileName));
        }
    }

    /**
     * Six-character input is widened by inserting "20" after the month, so "122531" becomes
     * "12202531", which is 31 December 2025. Input of any other length is parsed as given.
     */
    static Date parseExpiration(String expiration) throws ParseException {
        StringBuilder encoded = new StringBuilder(expiration);
        if (encoded.length() == 6) {
            encoded.insert(2, "20");
        }

        return dateFormat.parse(encoded.toString());
    }

    /**
     * Used in place of device ids only when useKeyType is false.
     */
    private String customUsedId;
    private boolean useKeyType;

    /**
     * Set through setKeyType from a type name; validateKey switches on it while useKeyType is
     * true.
     */
    private DeviceIdType keyType;

    public void setKeyType(String keyType) {
        this.keyType = DeviceIdentifier.parseIdType(keyType);
    }

    public long validateKey(String licenseKey) {
        // Keys shorter than 10 characters are rejected before decoding.
        if (licenseKey == null || licenseKey.length() < 10) {
            throw new InvalidParameterException("Invalid key");
        }
        String expiration = null;
        boolean valid = false;

        try {
            // A decode failure (StdioException) is caught below and leaves valid false, which
            // yields -2.
            byte[] bytes = KeyCodec.decode(licenseKey);

            expiration = new String(bytes, 0, 6);

            String userId = this.customUsedId;

            if (this.useKeyType) {
                switch (this.keyType) {
                case HIMEI:
                    this.logger.warn("LIC: HIMEI found --> %s", this.application.getHimei());
                    valid = verifySignature(bytes, expiration, this.application.getHimei());
                    break;
                case SERIAL:
                    this.logger.warn("LIC: SERIAL found --> %s", this.application.getSerialNumber());
                    valid = verifySignature(bytes, expiration, this.application.getSerialNumber());
                    break;
                case IMEI:
                    this.logger.warn("LIC: IMEI found --> %s", this.application.getImei());
                    valid = verifySignature(bytes, expiration, this.application.getImei());
                    break;
                default:
                    this.logger.warn("LIC: UNKNOWN found");
                    break;
                }
                this.logger.warn("LIC: License Valid (1st try): %s", Boolean.valueOf(valid));

                // If the preferred id fails, every known device id is tried in turn, and the
                // short-circuit || stops at the first one that verifies.
                if (!valid) {
                    valid = verifySignature(bytes, expiration, this.application.getHimei());

                    this.logger.warn("LIC: HIMEI: %s", Boolean.valueOf(valid));

                    valid = (valid) || (verifySignature(bytes, expiration, this.application.getImei()));

                    this.logger.warn("LIC: IMEI: %s", Boolean.valueOf(valid));

                    valid = (valid) || (verifySignature(bytes, expiration, this.application.getSerialNumber()));

                    this.logger.warn("LIC: SERIAL: %s", Boolean.valueOf(valid));

                    valid = (valid)
                            || (verifySignature(bytes, expiration, this.application.getFallbackSerial()));

                    this.logger.warn("LIC: SERIAL (SAMSUNG): %s", Boolean.valueOf(valid));

                    valid = (valid) || (verifySignature(bytes, expiration, this.application.getAndroidIdUri()));

                    this.logger.warn("LIC: ANDROID_ID: %s", Boolean.valueOf(valid));
                }

            } else if (userId != null && !userId.equals("")) {
                // Check license for USED ID
                valid = verifySignature(bytes, expiration, userId);
            }

            this.logger.warn("LIC: License Valid (2nd try): %s", Boolean.valueOf(valid));

        } catch (StdioException stdioException) {
        }

        if (valid) {
            this.logger.fatal("LIC: MOASLicenseValidator.validate: license ok");

            // -2 marks failure, and a valid key whose expiration cannot be parsed also returns -2,
            // so callers cannot tell the two apart.
            long expirationTime = -2L;
            try {
                Date expiryDate = parseExpiration(expiration);
                expirationTime = expiryDate.getTime();
            } catch (ParseException pe) {
            }

            return expirationTime;
        } else {
            this.logger.fatal("LIC: MOASLicenseValidator.validate: license invalid");
        }

        return -2L;
    }

    String getCustomUsedId() {
        return this.customUsedId;
    }

    public void setCustomUsedId(String userId) {
        this.customUsedId = userId;
    }

    /**
     * When set to false, validateKey checks only customUsedId and fails if it is null or empty.
     */
    public void setUseKeyType(boolean useKeyType) {
        this.useKeyType = useKeyType;
    }
}
