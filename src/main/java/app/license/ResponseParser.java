/*
 * Turns a server reply stream into a ServerReply according to its MIME type. An XML reply must
 * have the expected activation root, and its first child selects LicenseResponse or ServerMessage.
 * Other text types become a plain ServerMessage. Checked exceptions propagate undeclared through
 * SneakyThrows.
 */
package app.license;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseParser {

    @SneakyThrows
    public static ServerReply parseResponse(String mimeType, InputStream inputStream, XmlPullParserFactory factory) {
        ServerReply response = null;

        // Exact match only, so a value like "text/xml; charset=UTF-8" takes the plain-text branch
        // instead.
        if (mimeType.equals("text/xml")) {
            // License Definition
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            // nextTag skips whitespace but fails on other content, so the root must be the first
            // element.
            if (xmlPullParser.nextTag() != XmlPullParser.START_TAG) {
                throw new Exception("Invalid server response");
            }

            String tag = xmlPullParser.getName();

            if (!tag.equals("MILERIO_ActivationResponse")) {
                throw new Exception("Unknown server response");
            }

            if (xmlPullParser.nextTag() != XmlPullParser.START_TAG) {
                throw new Exception("Unknown server response");
            }

            tag = xmlPullParser.getName();
            switch (tag) {
            case "License":
                response = new LicenseResponse(xmlPullParser);
                break;

            case "Error":
                response = new ServerMessage(xmlPullParser);
                break;

            default:
                throw new Exception("Unknown server content response");
            }
        } else if (mimeType.startsWith("text/")) {
            // A single read of at most 4096 bytes; longer bodies are cut off.
            byte[] buffer = new byte[4096];

            int len = inputStream.read(buffer);
            response = new ServerMessage(new String(buffer, 0, len));
        }

        // Any MIME type not starting with "text/" leaves response null and ends here.
        if (response == null) {
            throw new Exception("Unknown server response");
        }

        return response;
    }

}
