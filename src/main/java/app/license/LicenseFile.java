/*
 * Checks a license XML file for a list belonging to this application's product, copies it to an
 * internal location only when one exists, and later reads the license key from that internal copy.
 * Both tasks run the inherited readFile pass over readElement, and the mode field decides which
 * parser branch handles each list element. Product search sets productFound, and key lookup fills
 * licenseFound, licenseHash, licenseDevice, licenseValid and licenseeId. These flags are
 * per-instance state cleared by resetState, which is why open calls it first.
 */
package app.license;

import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.commons.logger.Logger;

import app.license.file.FileLicense;
import app.license.file.LicenseFileException;
import app.license.file.SyncState;
import io.info.StringFormatter;

import java.io.IOException;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The license file class.<br>
 * This class localize given file to fix name in directory and parse license in
 * file for requested product.
 */
public class LicenseFile extends FileLicense {
    /**
     * Device id attribute of the accepted license entry; it stays unset until parseLicense records
     * a match.
     */
    private String licenseDevice;

    private String licenseHash;

    /**
     * Once true, later license and list elements are skipped, so the first accepted entry wins.
     */
    private boolean licenseFound;

    /**
     * True after resetState; parseLicense sets it to whether the device id matched, so an entry
     * accepted only by licensee leaves it false.
     */
    private boolean licenseValid;

    /**
     * Set by the product-search pass when a list's product and kind attributes equal the
     * application's minor and major versions.
     */
    private boolean productFound;

    private String licenseeId;

    private TApplication application;

    /**
     * After open this holds the internal path, which is the file loadLicenseKey reads.
     */
    private String fileName;

    /**
     * Chooses between product search and key lookup inside readElement and must be set before each
     * readFile.
     */
    private LicenseMode mode;

    private LicenseFile(TApplication application, String filePath, Logger logger) {
        super(application, filePath, "state_license.pref", logger);

        this.application = application;
        this.fileName = filePath;

    }

    /**
     * Order matters: flags are cleared first, then the file name is applied, and fileName is
     * replaced by the internal path so later key loads read the synchronized copy rather than the
     * given path.
     */
    public static LicenseFile open(TApplication application, String filePath, Logger logger) {
        LicenseFile License = new LicenseFile(application, filePath, logger);
        License.resetState();

        License.applyFileName(filePath);
        License.fileName = License.getInternalPath();

        return License;
    }

    @Override
    protected int getRootCode() {
        // Code 0 is the code initModel registers for the root tag.
        return 0;
    }

    @Override
    protected double getVersion() {
        return 1.0;
    }

    @SneakyThrows
    private void parseLicenses(XmlPullParser parser) {
        logMessage("LIC: MOASLicenseFile.parseLicenses: IN");
        boolean done = false;

        try {
            int nProduct = 0;
            try {
                String szValue = parser.getAttributeValue(null, "product");
                if (szValue == null) {
                    szValue = "0";
                }
                nProduct = Integer.parseInt(szValue);
            } catch (NumberFormatException e) {
            }
            logFormat(
                "LIC: MOASLicenseFile.parseLicensesForProduct: product=%d", Integer
                    .valueOf(nProduct));

            int nKind = 1;
            try {
                String szValue = parser.getAttributeValue(null, "kind");
                if (szValue == null) {
                    szValue = "1";
                }
                nKind = Integer.parseInt(szValue);
            } catch (NumberFormatException e) {
            }
            logFormat("LIC: MOASLicenseFile.parseLicenses: nKind=%d", Integer
                    .valueOf(nKind));

            if ((nProduct == this.application.getMinorVersion())
                && (nKind == this.application.getMajorVersion())) {

                int eventType = parser.getEventType();

                // Events 3 and 1 are the XmlPullParser END_TAG and END_DOCUMENT constants, so the
                // loop stops at the list's own closing tag. Nested children are fully consumed by
                // parseLicense or skipElement, which keeps that END_TAG aligned.
                while (!done && (eventType != 1)) {
                    eventType = parser.next();

                    switch (eventType) {
                    case 3:
                        done = true;
                        break;
                    case 2:
                        // Only the first license element that gets accepted is recorded; after
                        // licenseFound turns true, later ones are skipped.
                        if ((getTagCode(parser) == 2) && !this.licenseFound) {
                            parseLicense(parser);
                            logMessage("LIC: MOASLicenseFile.parseLicenses: tag 'license' found");
                        } else {
                            skipElement(parser);
                            logMessage("LIC: MOASLicenseFile.parseLicenses: other tag found");
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else {
                skipElement(parser);
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser failures are rethrown as LicenseFileException, which copyToInternal and
            // loadLicenseKey catch.
            throw new LicenseFileException(e.getMessage(), e);
        }
        logMessage("LIC: MOASLicenseFile.parseLicenses: OUT");
    }

    /**
     * Uses the same attribute defaults and version match as parseLicenses, but only records that
     * the product exists and then skips the element without reading its licenses.
     */
    private void parseLicensesForProduct(XmlPullParser parser) {
        logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: IN");

        int nProduct = 0;
        try {
            String szValue = parser.getAttributeValue(null, "product");
            if (szValue == null) {
                szValue = "0";
            }
            nProduct = Integer.parseInt(szValue);
        } catch (NumberFormatException e) {
        }
        logFormat(
            "LIC: MOASLicenseFile.parseLicensesForProduct: product=%d", Integer
                .valueOf(nProduct));

        int nKind = 1;
        try {
            String szValue = parser.getAttributeValue(null, "kind");
            if (szValue == null) {
                szValue = "1";
            }
            nKind = Integer.parseInt(szValue);
        } catch (NumberFormatException e) {
        }
        logFormat("LIC: MOASLicenseFile.parseLicenses: nKind=%d", Integer
                .valueOf(nKind));

        if ((nProduct == this.application.getMinorVersion())
            && (nKind == this.application.getMajorVersion())) {

            this.productFound = true;
            logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: product found");
        }

        skipElement(parser);

        logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: OUT");
    }

    public static LicenseFile createEmpty() {
        return new LicenseFile(null, null, null);
    }

    @Override
    @SneakyThrows
    protected void readElement(XmlPullParser parser) {
        logMessage("LIC: MOASLicenseFile.parseRoot: IN");

        try {
            int eventType = parser.getEventType();
            boolean done = false;

            while (!done && (eventType != 1)) {
                eventType = parser.next();

                switch (eventType) {
                case 3:
                    done = true;
                    break;
                case 2:
                    int nTag = getTagCode(parser);
                    boolean boolTagProcessed = true;

                    switch (nTag) {
                    case 1:
                        switch (this.mode) {
                        case MODE_FINDPRODUCT:
                            boolTagProcessed = isProductFound();
                            break;
                        case MODE_GETLICENSE:
                            boolTagProcessed = this.licenseFound;
                            break;
                        default:
                            boolTagProcessed = false;
                        }

                        break;
                    default:
                        boolTagProcessed = true;
                    }

                    if (!boolTagProcessed) {
                        // Every mode except product search goes to the full license parse.
                        if (this.mode != LicenseMode.MODE_FINDPRODUCT) {
                            parseLicenses(parser);
                        } else {
                            parseLicensesForProduct(parser);
                        }

                        logMessage("LIC: MOASLicenseFile.parseRoot: tag 'licenses' found");
                    } else {
                        skipElement(parser);
                        logMessage("LIC: MOASLicenseFile.parseRoot: other tag found");
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new LicenseFileException(e.getMessage(), e);
        }

        logMessage("LIC: MOASLicenseFile.parseRoot: OUT");
    }

    @Override
    protected void initModel() {
        // These are the tag codes getTagCode returns: 0 for the root, 1 for a list, 2 for a single
        // license entry. They must agree with getRootCode and the switch cases.
        registerTag("license_file", 0);
        registerTag("milerio_license_list", 1);
        registerTag("license", 2);
    }

    @Override
    protected void resetState() {
        // Clears results from a previous pass; licenseDevice and mode keep their old values.
        this.licenseFound = false;
        this.licenseValid = true;
        this.productFound = false;
        this.licenseHash = null;
        this.licenseeId = null;

        super.resetState();
    }

    @Override
    protected SyncState copyToInternal() throws IOException {
        String filePath = getExternalPath();

        boolean productFound = false;
        SyncState result;

        logMessage("LIC: MOASLicenseFile.findProduct: IN");

        try {
            setMode(LicenseMode.MODE_FINDPRODUCT);
            readFile(filePath);

            productFound = isProductFound();

            logFormat(
                "LIC: MOASLicenseFile.findProduct: bProductFound='%b'",
                Boolean.valueOf(productFound));
        } catch (LicenseFileException e) {
            setFilePath(StringFormatter.builder("Error occurred: ").append(e.getMessage()).append("\n").toString());
        }

        logMessage("LIC: MOASLicenseFile.findProduct: OUT");

        if (productFound) {
            result = super.copyToInternal();
        } else {
            result = SyncState.NotSynchronized;
            logMessage("LIC: MOASLicenseFile.synchronizeFile: license file NOT synchronized.");
        }

        return result;
    }

    /**
     * Only deletes the internal copy; flags from earlier passes are kept.
     */
    public void reload() {
        deleteInternalFile();
    }

    public String getLicenseDevice() {
        return this.licenseDevice;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getLicenseeId() {
        return this.licenseeId;
    }

    public boolean isLicenseValid() {
        return this.licenseValid;
    }

    /**
     * Delegates to the base class file check, not to licenseFound.
     */
    public boolean isLicensed() {
        return hasAnyFile();
    }

    public boolean isProductFound() {
        return this.productFound;
    }

    /**
     * Runs a key-lookup pass over the internal path and returns the recorded hash. It returns null
     * when no entry was accepted or the read failed; on failure the error text is stored via
     * setFilePath.
     */
    public String loadLicenseKey() {
        String license = null;

        String filePath = this.fileName;

        logMessage("LIC: MOASLicenseFile.loadLicense: IN");
        try {
            setMode(LicenseMode.MODE_GETLICENSE);
            readFile(filePath);

            if (this.licenseFound) {
                license = this.licenseHash;

                logFormat(
                    "LIC: MOASLicenseFile.loadLicense: key='%s'",
                    new Object[] { license });
            }
        } catch (LicenseFileException e) {
            setFilePath(StringFormatter.builder("Error occurred: ").append(e.getMessage()).append("\n").toString());
        }

        logMessage("LIC: MOASLicenseFile.loadLicense: OUT");

        return license;
    }

    private void setMode(LicenseMode mode) {
        this.mode = mode;
    }

    /**
     * Accepts an entry when its device_id equals any of five identifiers from the application, or
     * when licensee_id is non-empty. A missing attribute counts as empty, so an entry lacking both
     * is ignored. An accepted entry is recorded only if its hash is also non-empty.
     */
    private void parseLicense(XmlPullParser parser) {
        logMessage("LIC: MOASLicenseFile.parseLicense: IN");

        String device = parser.getAttributeValue(null, "device_id");
        if (device == null) {
            device = "";
        }

        logFormat("LIC: MOASLicenseFile.parseLicense: device='%s'", new Object[] {
            device
        });

        // Check Device Id
        logFormat(
            "LIC: MOASLicenseFile.parseLicense: systemid='%s'", new Object[] {
                this.application.getPath()
            });

        String licensee = parser.getAttributeValue(null, "licensee_id");
        if (licensee == null) {
            licensee = "";
        }

        logFormat(
            "LIC: MOASLicenseFile.parseLicense: licensee='%s'", new Object[] {
                licensee
            });

        // Get Valid Device Ids
        String idHiMei = this.application.getHimei();
        String idImei = this.application.getImei();
        String idSerial = this.application.getSerialNumber();
        String idFallbackSerial = this.application.getFallbackSerial();
        String idAndroidId = this.application.getAndroidIdUri();

        boolean deviceValid = false;

        // Check Validity of Device Id
        if (TextUtils.equals(idHiMei, device) ||
            TextUtils.equals(idImei, device) ||
            TextUtils.equals(idSerial, device) ||
            TextUtils.equals(idFallbackSerial, device) ||
            TextUtils.equals(idAndroidId, device)) {
            deviceValid = true;
        }

        // Any non-empty licensee_id accepts the entry without a device match, and licenseValid
        // then records false.
        boolean userRegistered = !licensee.equals("");

        if (deviceValid || userRegistered) {
            String hash = parser.getAttributeValue(null, "hash");
            if (hash == null) {
                hash = "";
            }

            logFormat("LIC: MOASLicenseFile.parseLicense: hash='%s'", new Object[] {
                hash
            });

            if (hash.length() > 0) {
                logMessage("LIC: MOASLicenseFile.parseLicense: license found");

                this.licenseFound = true;
                this.licenseHash = hash;
                this.licenseDevice = device;
                this.licenseValid = deviceValid;
                this.licenseeId = licensee;
            }
        }

        // Moves the parser to this element's end tag so the caller's loop continues with the next
        // sibling.
        skipElement(parser);

        logMessage("LIC: MOASLicenseFile.parseLicense: OUT");
    }
}
