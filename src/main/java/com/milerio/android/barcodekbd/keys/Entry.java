package com.milerio.android.barcodekbd.keys;

import java.io.Serializable;

/**
 * Interface for items of a {@link KeySequence}.
 */
public interface Entry extends Serializable {
}
