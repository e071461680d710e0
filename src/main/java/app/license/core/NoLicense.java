/*
 * License that stands for having none: expiration is always -2, get returns null and set keeps
 * nothing.
 */
package app.license.core;

import io.info.StringFormatter;

public class NoLicense implements License {
    private int type;

    public NoLicense(int type) {
        this.type = type;
    }
    
    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getExpiration() {
        return -2L;
    }
    @Override
    public Object get() {
        return null;
    }

    @Override
    public void set(Object p) {
        String value = (String) p;
    }
    
    @Override
    public boolean validate(LicenseListener activity) {
        // Reports the type in its message, "No license (type 3)" for type 3, and returns true even
        // though there is no license.
        activity.onResult(this, 
                          StringFormatter.builder("No license (type ").append(type).append(")").toString(), 
                          null);
        return true;
    }

    @Override
    public void release() {
    }
}
