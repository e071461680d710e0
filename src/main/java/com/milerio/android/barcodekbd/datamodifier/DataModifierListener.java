/*
 * Change notifications from a modifier list; DataModifierListEditor implements them to keep its
 * preference categories and entries in step.
 */
package com.milerio.android.barcodekbd.datamodifier;

public interface DataModifierListener {

    void modifierRemoved(DataModifier item);

    void packageRemoved(String packageName);

    void modifierUpdated(DataModifier dm);

    void modifierAdded(DataModifier dm);

    void modifierEnabledChanged(DataModifier item, boolean wasDisabled);
}
