/*
 * Creates a CameraConfiguration by reflection from a given class and initialises it with a
 * DefaultedPreferenceStore for the context before returning it. The AccessToken argument is
 * required, but the constructor does not keep it.
 */
package com.milerio.android.barcodekbd;

import android.content.Context;

import com.milerio.android.preference.DefaultedPreferenceStore;

class ComponentFactory {

    ComponentFactory(AccessToken token) {
        // package level constructor
    }

    CameraConfiguration instantiate(Context context, Class clazz)
        throws IllegalAccessException, InstantiationException {

        // The class must have an accessible no-argument constructor and be a CameraConfiguration,
        // or this call throws.
        CameraConfiguration component = (CameraConfiguration) clazz.newInstance();

        /* init */
        component.init(new DefaultedPreferenceStore(context, true));

        /* return */
        return component;
    }
}
