package com.milerio.android.support;

/**
 * Empty marker type taken by the {@link DownloadStorageLocations} constructor.
 */
@SuppressWarnings("unused")
class Marker {

}
