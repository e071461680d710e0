/*
 * License with a constant type and expiration and a freely settable value; it performs no check.
 */
package app.license.core;

import io.info.StringFormatter;

public class FixedLicense implements License {
    private int type;
    private long expiration;
    private Object value;

    public FixedLicense(int type, long expiration) {
        this.type = type;
        this.expiration = expiration;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getExpiration() {
        return expiration;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void set(Object value) {
        this.value = value;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean validate(LicenseListener activity) {
        return false;
    }

    @Override
    public String toString() {
        // For type 2, expiration 100 and no value this gives "Fix license (2,100,null)".
        return StringFormatter.builder("Fix license (")
                              .append(type).append(",")
                              .append(expiration).append(",")
                              .append(value).append(")")
                              .toString();
    }
}
