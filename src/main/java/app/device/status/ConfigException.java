/*
 * Checked exception whose message is the ConfigErrorCode's text, optionally with a cause.
 */
package app.device.status;

public class ConfigException extends Exception {

    public ConfigException(ConfigErrorCode code) {
        super(code.toString());
    }

    public ConfigException(ConfigErrorCode code, Throwable cause) {
        super(code.toString(), cause);
    }
}
