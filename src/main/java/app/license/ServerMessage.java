/*
 * Holds a server message and whether it is an error, built either from plain text or from the
 * Description of an XML Error element.
 */
package app.license;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to wrap server message.
 */
public class ServerMessage implements RejectedResponse {
    private boolean error;

    private String message;

    ServerMessage(String msg) {
        // Any text not containing "OK" is treated as an error.
        this.error = !msg.contains("OK");
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (error ? "ERROR> " : "INFO> ") + message;
    }

    ServerMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Keeps the last Description found before the end of the document; message stays null if
        // there is none.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();

                switch (tag) {
                case "Description":
                    message = parser.nextText();
                    break;
                }
            }
        }

        // Messages built from XML are always errors.
        error = true;
    }
}
