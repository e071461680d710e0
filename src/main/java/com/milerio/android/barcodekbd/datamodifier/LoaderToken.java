package com.milerio.android.barcodekbd.datamodifier;

// Marker parameter type of the package-private constructors of AppEntry and AppInfoList
class LoaderToken {
}
