/*
 * Measures the app icon's pixel size and packages it with a caller-supplied name and the icon's
 * resource ID. loadIcon gets the ID through a Fabric utility, logs it at debug level, decodes only
 * the image bounds, and returns a new IconInfo. A null name or any exception gives null instead,
 * and an exception is logged at error level.
 */
package app.cache.icon;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

public class IconInfo {

    public final String name;
    public final int iconResourceId;
    public final int width;
    public final int height;

    public IconInfo(String name, int iconResourceId, int width, int height) {
        this.name = name;
        this.iconResourceId = iconResourceId;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null at once when name is null; otherwise the name is only copied into the result
     * and plays no part in the lookup.
     */
    public static IconInfo loadIcon(Context context, String name) {
        if (name != null) {
            try {
                int resourceId = io.fabric.sdk.android.services.common.CommonUtils.getAppIconResourceId(context);
                io.fabric.sdk.android.Logger logger = io.fabric.sdk.android.Fabric.getLogger();
                String message = "App icon resource ID is " + resourceId;
                // Level 3 is Log.DEBUG; the ID is written only when Fabric's logger accepts that
                // level.
                if (logger.isLoggable("Fabric", 3)) {
                    Log.d("Fabric", message, null);
                }
                // Only the bounds are read, the bitmap itself is not decoded
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                // With inJustDecodeBounds set, decodeResource fills outWidth and outHeight in
                // options, so its own return value is not needed.
                return new IconInfo(name, resourceId, options.outWidth, options.outHeight);
            } catch (Exception exception) {
                io.fabric.sdk.android.Logger errorLogger = io.fabric.sdk.android.Fabric.getLogger();
                String errorMessage = "Failed to load icon";
                // Level 6 is Log.ERROR.
                if (errorLogger.isLoggable("Fabric", 6)) {
                    Log.e("Fabric", errorMessage, exception);
                }
            }
        }
        return null;
    }
}
