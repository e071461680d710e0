package com.milerio.android.barcodekbd.scanner;

/** Parameter type of the {@link ScanHandler} constructor */
class ConstructorToken {
}
