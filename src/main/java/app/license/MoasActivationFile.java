/*
 * Reads an XML activation file and finds the entry matching this application: product equal to its
 * minor version and kind equal to its major version. open prepares the external and internal
 * paths. copyToInternal scans the external file in MODE_FINDPRODUCT and copies it only if a
 * matching entry exists. loadActivation scans the internal copy in MODE_GETACTIVATIONCODE to pull
 * that entry's key. The mode, set before each readFile, steers readElement to one of two entry
 * parsers, which share the found flags and the code.
 */
package app.license;

import app.license.file.FileLicense;
import app.license.file.LicenseFileException;
import app.license.file.SyncState;

import io.info.StringFormatter;

import com.milerio.android.TApplication;
import com.milerio.commons.logger.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoasActivationFile extends FileLicense {

	private String activationCode;

	private TApplication application;

	/**
	 * Set by setMode before each readFile; readElement reads it to choose the parser and to decide
	 * when to stop parsing entries.
	 */
	private ActivationMode mode;

	private boolean activationFound;

	private boolean productFound;

	/**
	 * Path read by loadActivation. open replaces the constructor's file name with the internal
	 * copy's absolute path, which is null when no file name was given.
	 */
	private String filePath2;

	private MoasActivationFile(TApplication application, String fileName,
			Logger logger) {
		super(application, fileName, "state_activation.pref", logger);
		this.application = application;
		this.filePath2 = fileName;
	}

	public static MoasActivationFile open(TApplication application,
			String fileName, Logger logger) {

		MoasActivationFile actFile = new MoasActivationFile(application,
				fileName, logger);
		// resetState runs before applyFileName, so the flags and the code start cleared before the
		// paths and the cached sync state are set up.
		actFile.resetState();
		actFile.applyFileName(fileName);
		actFile.filePath2 = actFile.getInternalPath();

		return actFile;
	}

	@Override
	protected int getRootCode() {
		// Returns 0, the code initModel registers for activation_file.
		return 0;
	}

	@Override
	protected double getVersion() {
		return 1.0;
	}

	@Override
	protected void initModel() {
		// milerio_activation gets code 1, the only code readElement parses; start tags with any
		// other code are skipped.
		registerTag("activation_file", 0);
		registerTag("milerio_activation", 1);
	}

	@Override
	protected void resetState() {
		this.activationFound = false;
		this.productFound = false;
		this.activationCode = null;
		super.resetState();
	}

	// --------------------------------------------------------------------------
	// Activation file parsing logic implementation.
	//

	@Override
	protected void readElement(XmlPullParser xpp) {
		logMessage("LIC: MOASActivationFile.parseRoot: IN");

		try {
			int eventType = xpp.getEventType();
			boolean stop = false;

			// Ends on the first END_TAG event reached in this loop or at document end.
			while (!stop && (eventType != XmlPullParser.END_DOCUMENT)) {
				eventType = xpp.next();

				if (eventType == XmlPullParser.START_TAG) {
					int tagCode = getTagCode(xpp);
					ActivationMode mode = this.mode;
					boolean doParsing = false;

					// The first matching entry therefore wins; MODE_INVALID parses every entry.
					if (tagCode == 1) {
						// Activation tags are parsed only until the searched
						// information has been found.
						switch (mode) {
						case MODE_GETACTIVATIONCODE:
							doParsing = !this.isActivationFound();
							break;
						case MODE_FINDPRODUCT:
							doParsing = !this.isProductFound();
							break;
						default:
							doParsing = true;
							break;
						}
					}

					if (doParsing) {
						// MODE_GETACTIVATIONCODE and MODE_INVALID both go to parseActivation.
						if (mode == ActivationMode.MODE_FINDPRODUCT) {
							parseProductActivation(xpp);
						} else {
							parseActivation(xpp);
						}

						logMessage("LIC: MOASActivationFile.parseRoot: tag 'activation' found");
					} else {
						skipElement(xpp);
						logMessage("LIC: MOASActivationFile.parseRoot: other tag found");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					stop = true;
				}
			}
		} catch (XmlPullParserException ex) {
			throw sneakyThrow(new LicenseFileException(ex.getMessage(), ex));
		} catch (IOException ex) {
			throw sneakyThrow(new LicenseFileException(ex.getMessage(), ex));
		}

		logMessage("LIC: MOASActivationFile.parseRoot: OUT");
	}

	private void parseProductActivation(XmlPullParser xpp) {
		logMessage("LIC: MOASActivationFile.parseActivationForProduct: IN");

		// A missing product attribute reads as 0, and a non-numeric one leaves 0, so such entries
		// match only an application whose minor version is 0.
		int nValue = 0;
		String s = xpp.getAttributeValue(null, "product");

		try {
			nValue = Integer.parseInt((s == null) ? "0" : s);
		} catch (NumberFormatException exc) {
			// Nothing to do.
		}

		logFormat("LIC: MOASActivationFile.parseActivationForProduct: product=%d",
				new Object[] { nValue });

		// kind defaults to 1 when absent or non-numeric. For example, product="3" with no kind
		// matches an application of minor version 3 and major version 1.
		int nKind = 1;

		s = xpp.getAttributeValue(null, "kind");
		try {
			nKind = Integer.parseInt((s == null) ? "1" : s);
		} catch (NumberFormatException exc) {
			// Nothing to do.
		}

		logFormat("LIC: MOASActivationFile.parseLicenses: nKind=%d",
				new Object[] { nKind });

		if (nValue == application.getMinorVersion()
				&& nKind == application.getMajorVersion()) {
			productFound = true;
			logMessage("LIC: MOASActivationFile.parseActivationForProduct: product found");
		}

		// The entry's remaining content is skipped whether or not it matched.
		skipElement(xpp);
		logMessage("LIC: MOASActivationFile.parseActivationForProduct: OUT");
	}

	private void parseActivation(XmlPullParser xpp) {
		logMessage("LIC: MOASActivationFile.parseActivation: IN");

		int nValue = 0;

		String s = xpp.getAttributeValue(null, "product");
		try {
			nValue = Integer.parseInt((s == null) ? "0" : s);
		} catch (NumberFormatException exc) {
			// Nothing to do
		}

		logFormat("LIC: MOASActivationFile.parseActivationForProduct: product=%d",
				new Object[] { nValue });

		int nKind = 1;

		s = xpp.getAttributeValue(null, "kind");
		try {
			nKind = Integer.parseInt((s == null) ? "1" : s);
		} catch (NumberFormatException exc) {
			// Nothing to do
		}

		logFormat("LIC: MOASActivationFile.parseActivation: nKind=%d",
				new Object[] { nKind });

		// Same product and kind match as parseProductActivation. A match whose key is missing or
		// empty is not counted, so the scan goes on to later entries.
		if (nValue == application.getMinorVersion()
				&& nKind == application.getMajorVersion()) {
			s = xpp.getAttributeValue(null, "key");
			s = s != null ? s : "";

			logFormat("LIC: MOASActivationFile.parseActivation: code='%s'",
					new Object[] { s.length() > 0 ? "***" : s });

			if (s.length() > 0) {
				logMessage("LIC: MOASActivationFile.parseActivation: activation found");
				activationFound = true;
				activationCode = s;
			}
		}

		skipElement(xpp);

		logMessage("LIC: MOASActivationFile.parseActivation: OUT");
	}

	/**
	 * Copies external activation file to internal activation file, if found the
	 * product.
	 * 
	 * @return SyncState State of file after copying
	 * @throws IOException
	 */
	@Override
	protected SyncState copyToInternal() throws IOException {
		String externalFilePath = getExternalPath();

		logMessage("LIC: MOASActivationFile.findProduct: IN");

		boolean copyToInternal = true;

		try {
			setMode(ActivationMode.MODE_FINDPRODUCT);
			readFile(externalFilePath);

			// Only a matching product entry lets the external file replace the internal copy; a
			// file without one is left uncopied, and NotSynchronized is returned.
			copyToInternal = isProductFound();
			logFormat("LIC: MOASActivationFile.findProduct: bProductFound='%b'",
					new Object[] { copyToInternal });
		} catch (LicenseFileException ex) {
			// On a parse error the error text is stored through setFilePath and no copy is made.
			String sError = StringFormatter.builder("Error occurred: ")
					.append(ex.getMessage()).append("\n").toString();
			setFilePath(sError);
			logMessage("LIC: " + sError);
			copyToInternal = false;
		}

		logMessage("LIC: MOASActivationFile.findProduct: OUT");

		SyncState result = SyncState.NotSynchronized;
		if (copyToInternal) {
			result = super.copyToInternal();
		} else {
			logMessage("LIC: MOASActivationFile.synchronizeFile: activation file NOT synchronized.");
		}
		return result;
	}

	public boolean hasActivationFile() {
		return hasAnyFile();
	}

	public boolean isActivationFound() {
		return activationFound;
	}

	public String getFilePath2() {
		return filePath2;
	}

	public boolean isProductFound() {
		return productFound;
	}

	public String loadActivation() {
		// Reads filePath2, the internal copy, not the external file.
		String s = this.filePath2;
		// Stays null when no matching entry has a non-empty key or when the file fails to parse.
		String sCode = null;

		logMessage("LIC: MOASActivationFile.loadActivation: IN");

		try {
			setMode(ActivationMode.MODE_GETACTIVATIONCODE);
			readFile(s);

			if (isActivationFound()) {
				sCode = this.activationCode;
				logFormat("LIC: MOASActivationFile.loadActivation: code='%s'",
						new Object[] { sCode == null ? null : "***" });
			}
		} catch (LicenseFileException e) {
			// The error text goes to setFilePath, and the method still returns null.
			s = StringFormatter.builder("Error occurred: ")
					.append(e.getMessage()).append("\n").toString();
			setFilePath(s);
		}

		logMessage("LIC: MOASActivationFile.loadActivation: OUT");
		return sCode;
	}

	private void setMode(ActivationMode mode) {
		this.mode = mode;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
