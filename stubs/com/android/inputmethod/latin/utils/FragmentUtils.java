/*
 * Stand-in for AOSP LatinIME's utils.FragmentUtils (the app's modified copy): the register of the
 * fragments that the settings activity may show. {@link #createInstance(Class)} makes the given
 * subclass, whose {@link #initLatinImeFragments()} registers its fragments.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.SettingsFragment;

import java.util.ArrayList;

public class FragmentUtils {
    private static final ArrayList<Class> sLatinImeFragments = new ArrayList<Class>();

    public static void createInstance(final Class fragmentUtilsClass)
            throws IllegalAccessException, InstantiationException {
        ((FragmentUtils) fragmentUtilsClass.newInstance()).initLatinImeFragments();
    }

    /**
     * Registers the keyboard's own fragments; subclasses add theirs after calling this.
     */
    protected void initLatinImeFragments() {
        addFragment(SettingsFragment.class);
        addFragment(AdvancedSettingsFragment.class);
    }

    protected void addFragment(final Class fragmentClass) {
        sLatinImeFragments.add(fragmentClass);
    }

    public static boolean isValidFragment(final String fragmentName) {
        for (final Class fragmentClass : sLatinImeFragments) {
            if (fragmentClass.getName().equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the name of the fragment registered last that is the given class or extends it.
     */
    public static String getRegisteredFragment(final Class baseClass) {
        String name = baseClass.getName();
        for (final Class fragmentClass : sLatinImeFragments) {
            if (baseClass.isAssignableFrom(fragmentClass)) {
                name = fragmentClass.getName();
            }
        }
        return name;
    }
}
