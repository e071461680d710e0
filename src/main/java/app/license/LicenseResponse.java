/*
 * Reads the content after a server License tag into fields, taking SystemId, Licensee, Key and
 * Settings text and logging every tag. Afterwards, a licensee value starting with a fixed prefix
 * is treated as carrying a temporary expiration date, which is decoded into expiration. That field
 * is only shown by toString.
 */
package app.license;

import java.io.IOException;
import java.util.Date;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import io.info.StringFormatter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to wrap server Milerio_ActivationResponse message.
 */
public class LicenseResponse implements ServerResponse {
    private static Logger LOG = LoggerRegistry.getLogger("Moas License");

    private String licensee;

    private Date expiration;

    private String key;

    private String settings;

    private String systemId;

    LicenseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Reads to the end of the whole document, not just the License element. Each start tag is
        // consumed with nextText, so every element must contain text only.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();

                switch (tag) {
                case "SystemId":
                    systemId = parser.nextText();
                    LOG.fatal("LIC: PARSED: %s = '%s'", tag, systemId);
                    break;

                case "Licensee":
                    licensee = parser.nextText();
                    LOG.fatal("LIC: PARSED: %s = '%s'", tag, licensee);
                    break;

                case "Key":
                    key = parser.nextText();
                    LOG.fatal("LIC: PARSED: %s = '%s'", tag, key);
                    break;

                case "Settings":
                    settings = parser.nextText();
                    LOG.fatal("LIC: PARSED: %s = '%s'", tag, settings);
                    break;

                default:
                    LOG.fatal("LIC: PARSED: %s = '%s'", tag, parser.nextText());
                }
            }
        }
        try {
            String flag = "TEMP:";
            // More than 11 characters guarantees that the 7 characters after the 5-character
            // prefix exist for substring(5, 12).
            if (licensee.length() > 11 && licensee.startsWith(flag)) {
                String substring = licensee.substring(flag.length(), flag.length() + 7);
                expiration = LicenseValidator.parseExpiration(substring);
                LOG.fatal("LIC: PARSED: date = '%s'", substring);
                LOG.fatal("LIC: PARSED: expiration = '%s'", expiration);
            } else {
                LOG.fatal("LIC: PARSED: NO TEMP");
            }
        } catch (Exception e) {
            LOG.fatal("LIC: PARSED: Exception: %s", e.getMessage());
        }
    }

    public String getKey() {
        return key;
    }

    public String getSettings() {
        return settings;
    }

    public String getSystemId() {
        return systemId;
    }

    @Override
    public String toString() {
        return StringFormatter.builder("{License ")
                .append(key).append(" (").append(systemId).append("|").append(expiration)
                .append(") to ").append(licensee).append("}").toString();
    }
}
