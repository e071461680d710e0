/*
 * Shows every configured data modifier as a preference, grouped under one PreferenceCategory per
 * target package, and edits the modifiers through DataModifierEditor. resetEditors writes a
 * modifier into the default shared preferences and starts the editor with request code 1.
 * onActivityResult then reads those preferences back into the modifier, or deletes the modifier
 * when the result is 1, and saves the list. The screen follows the list through the
 * DataModifierListener callbacks, which are registered while resumed or briefly inside
 * onActivityResult. Category titles use app names from AppListCache, whose loading starts on every
 * resume.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import com.milerio.android.AppSnapshot;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.bluepiano.full.R;
import com.milerio.commons.logger.LoggerRegistry;

public class DataModifierListEditor extends PreferenceActivity implements DataModifierListener {
    static {
        LoggerRegistry.getLogger( "TEC-IT DataModifierListEditor" );
    }

    /**
     * True between onResume and onPause; onActivityResult checks it to decide whether it must
     * register itself as listener for its own changes.
     */
    private boolean resumed = false;
    private ListView listView;
    // Our preference screen containing all our preferences
    private PreferenceScreen screen;
    // Currently selected modifier preference
    DataModifierPreference selected;
    // Working copy of the configured modifiers
    DataModifierList modifiers;

    public DataModifierListEditor() {
    }

    /**
     * Opens the editor for the selected modifier, or for a new one if nothing is selected.
     */
    void resetEditors() {
        // A modifier bound to a package that the current app list does not know is not opened, and
        // dialog 1 offers to delete it instead. Before the first background load finishes, the
        // list is empty, so every package-specific modifier takes this path.
        if (selected != null && selected.item != null) {
            final String packageName = selected.item.getPackageName();
            // The target app is no longer installed
            if (packageName.length() > 0 && appList().findEntry(packageName) == null) {
                showDialog(1);
                return;
            }
        }

        DataModifier dm;
        boolean isNew;
        if (selected != null) {
            dm = selected.item;
            isNew = false;
        } else {
            // With nothing selected, a fresh default modifier for all packages is edited; its
            // command is ${INPUT}.
            dm = DataModifier.newDefault(getString(R.string.barcodekbd_data_modifier_name_default));
            isNew = true;
        }
        getPreferenceManager();
        // The modifier is handed over through the default shared preferences, not through the
        // intent; onActivityResult reads the edited values back from the same store with
        // loadDataModifier.
        DataModifierEditor.saveDataModifier(PreferenceManager.getDefaultSharedPreferences(this), dm);
        final boolean canDelete = modifiers.isValid(dm);
        final Intent intent = new Intent(this, DataModifierEditor.class);
        intent.putExtra("DM_PARAM_IS_NEW", isNew);
        intent.putExtra("DM_PARAM_CAN_DELETE", canDelete);
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    private DataModifierPreference findModifierPreference(final DataModifier dm) {
        // The key comes from keyFor, so only a preference registered for this same object is
        // found. Because getOrCreateCategory is used, a lookup for a package without a category
        // also adds an empty category.
        final String key = keyFor(dm);
        // Find category and item
        final PreferenceCategory category = getOrCreateCategory(dm.getPackageName());
        final DataModifierPreference pref = (DataModifierPreference) category.findPreference(key);
        if (pref == null) {
            Log.w("DatgaModifierListEditor", "Unknown data modifier " + dm);
        }

        return pref;
    }

    final String keyFor(final DataModifier dm) {
        // DataModifier does not override hashCode, so this key follows object identity: two
        // modifiers with equal fields get different keys.
        final StringBuilder b = new StringBuilder("DM:").append(dm.hashCode());
        return b.toString();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != 1) {
            return;
        }

        // onActivityResult runs before onResume, while the listener is unregistered. Registering
        // for this call lets the changes below update the preference screen, and the matching
        // removal at the end undoes it.
        if (!resumed) {
            modifiers.addListener(this);
        }
        // Result code 1 means delete. Anything else, including RESULT_CANCELED (0) from an editor
        // finished without setResult, is handled as a save of whatever values sit in the shared
        // preferences.
        if (resultCode != 1) {
            final SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
            // Save result, either new or changed one. Then update class
            // accordingly
            final String name = preferences.getString("BARCODEKBD.DM_NAME", null);
            final String packageNane = preferences.getString("BARCODEKBD.DM_APP", null);

            DataModifier dm;
            // No selection, or a selection without an item, means the editor was opened for a new
            // modifier; its enabled value defaults to true when the key is absent.
            if (selected == null || selected.item == null/* If it was new */) {
                boolean enabled = preferences.getBoolean("BARCODEKBD.DM_ENABLED", true);
                dm = modifiers.createItem(name, packageNane, enabled);
            } else {
                dm = selected.item;
                boolean isDefault = dm.isDefaultModifier();
                // For an existing modifier, the DM_ENABLED value is compared with and applied to
                // the default flag. It defaults to the current flag, so an absent key changes
                // nothing.
                boolean enabled = preferences.getBoolean("BARCODEKBD.DM_ENABLED", isDefault);
                dm.setName(name);
                // setDefault runs only when renameItem returns false and the flag really differs,
                // for example for a default modifier that is now unchecked.
                if (!modifiers.renameItem(dm, packageNane, enabled)) {
                    if (enabled != isDefault) {
                        modifiers.setDefault(dm, enabled);
                    }
                }
            }
            // Copies the remaining edited fields from the preferences into the modifier, after it
            // has been created or renamed.
            DataModifierEditor.loadDataModifier(preferences, dm);

            // Update title
            if (selected != null) {
                selected.updateTitleAndSummary();
            }
        } else {
            // Got a delete
            if (selected != null) {
                // With no selection, a delete result removes nothing before the save.
                modifiers.removeItem(selected.item);
            }
        }

        // The list is saved after both branches, so every result for request code 1 persists the
        // working list.
        modifiers.save();
        if (!resumed) {
            modifiers.removeListener(this);
        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.send_data_policy_list);
        listView = (ListView) super.findViewById(android.R.id.list);
        super.registerForContextMenu(listView);
        final Button addButton = (Button) super.findViewById(R.id.send_data_policy_list_add);
        addButton.setOnClickListener(new ResetEditorClickListener(this));

        screen = super.getPreferenceManager().createPreferenceScreen(this);
        super.setPreferenceScreen(screen);

        modifiers = CameraConfiguration.getInstance().getModifier().copy();

        // Preferences are added in list order, and each lands in the category of its package,
        // which is created on first use.
        for (int i = 0; i < modifiers.size(); i++) {
            final DataModifier dm = modifiers.getItem(i);
            final DataModifierPreference cfg = new DataModifierPreference(this, this, dm);
            PreferenceCategory category = getOrCreateCategory(dm.getPackageName());


            category.addPreference(cfg);
        }
        // The selection is restored only after all preferences exist, because restoreSelection
        // looks the preference up by key.
        restoreSelection(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Both dialogs use the app name as their title. Dialog 1 reports a missing target app and
        // offers delete through ShowDialogClickListener; dialog 2 confirms a delete through
        // ConfirmDeleteClickListener.
        final String title = AppSnapshot.getInstance().getAppName();

        switch (id) {
            case 1:
                return new AlertDialog.Builder(DataModifierListEditor.this)
                        .setTitle(title)
                        .setCancelable(true)
                        .setMessage(getString(R.string.barcodekbd_data_modifier_list_dlg_not_installed_message))
                        .setPositiveButton(android.R.string.ok, null)
                            .setNeutralButton(R.string.barcodekbd_data_modifier_edit_button_delete, new ShowDialogClickListener(this)).create();
            case 2:
                return new AlertDialog.Builder(DataModifierListEditor.this)
                        .setTitle(title)
                        .setCancelable(true)
                        .setMessage(getString(R.string.barcodekbd_data_modifier_edit_dlg_delete_message))
                        .setPositiveButton(android.R.string.ok, new ConfirmDeleteClickListener(this))
                        .setNegativeButton(android.R.string.cancel, null).create();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so list notifications reach
        // this screen only while it is in the foreground.
        modifiers.removeListener(this);
        resumed = false;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        restoreSelection(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make sure we load the list now if we didn't already
        AppListCache.startLoading(this);
        // startLoadThread refuses to start a second thread while one is still running, so repeated
        // resumes do not start several loaders.
        modifiers.addListener(this);
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The stored value is the modifier key, which is the package name, '#', and the name;
        // restoreSelection reads it back under the same bundle key.
        if (selected != null) {
            outState.putString("dataModifierSelected", selected.item.getKey());
        }
    }

    @Override
    public void modifierRemoved(DataModifier dm) {
        // Looks up the category of the modifier's package, creating an empty one if none exists,
        // and removes the matching preference only if it is found there.
        PreferenceCategory category = getOrCreateCategory(dm.getPackageName());
        if (category != null) {
            final DataModifierPreference cfg = findModifierPreference(dm);
            if (cfg != null) {
                category.removePreference(cfg);
            }
        }
    }

    /**
     * Returns whatever list AppListCache holds at the moment. The cache replaces it when a load
     * reports changes, so a reference kept here can become stale.
     */
    final AppInfoList appList() {
        return AppListCache.getInstance().getAppList();
    }

    private boolean restoreSelection(Bundle save) {
        if (save == null) {
            return false;
        }
        final String selectedID = save.getString("dataModifierSelected");

        // A selection is restored only when the saved key still resolves to a modifier and that
        // modifier's preference is found.
        final DataModifier dm = modifiers.findByName(selectedID);
        if (dm != null) {
            selected = findModifierPreference(dm);
        }

        return true;
    }

    @Override
    public void modifierUpdated(DataModifier dm) {
        // Only a preference found under this object's key is updated; an unknown modifier is
        // merely logged by findModifierPreference.
        DataModifierPreference cfg = findModifierPreference(dm);
        if (cfg != null) {
            // Boolean state might have changed (default or not)
            cfg.setChecked(dm.isDefaultModifier());
            cfg.updateTitleAndSummary();
        }
    }

    @Override
    public void modifierEnabledChanged(DataModifier item, boolean wasDisabled) {
        // When wasDisabled is true the preference is dropped. Otherwise a new preference is added
        // through modifierAdded and becomes the selection.
        if (wasDisabled) {
            modifierRemoved(item);
        } else {
            modifierAdded(item);
        }
    }


    @Override
    public void packageRemoved(String packageName) {

        // Goes through getOrCreateCategory, so a package without a category gets one created and
        // then removed at once; either way no category for it remains.
        PreferenceCategory category = getOrCreateCategory(packageName);
        if (category != null) {
            screen.removePreference(category);
        }
    }

    private PreferenceCategory getOrCreateCategory(String packageName) {
        // Unknown package? Make a new category
        PreferenceCategory category = (PreferenceCategory) screen.findPreference("PKG:" + packageName);
        // Categories are keyed "PKG:" plus the package name, and the empty package name is the
        // scope for all packages.
        if (category == null) {
            String name = null;
            int resId;
            if (packageName.length() == 0) {
                // Default scope, has no app name
                resId = R.string.barcodekbd_data_modifier_list_category_default;
            } else {
                resId = R.string.barcodekbd_data_modifier_list_category_single;
                // If we know the name, great - show it
                AppEntry entry = AppListCache.getInstance().getAppList().findEntry(packageName);
                // The title argument for a package known to the app list, for example label
                // Scanner with package org.sample.scan, is "Scanner (org.sample.scan)". An unknown
                // package gives the bare package name, and the default scope passes null.
                name = entry == null ? packageName : entry.getName() + " (" + packageName + ")";
            }

            category = new PreferenceCategory(this);
            final String key = "PKG:" + packageName;
            category.setKey(key);
            // getString formats the chosen resource with the name as its argument.
            category.setTitle(getString(resId, name));

            screen.addPreference(category);
        }
        return category;
    }

    @Override
    public void modifierAdded(DataModifier dm) {
        // Each added modifier gets its own preference and becomes the current selection, so a
        // following resetEditors opens it.
        final DataModifierPreference cfg = new DataModifierPreference(this, this, dm);
        // Add to category
        PreferenceCategory category = getOrCreateCategory(dm.getPackageName());
        category.addPreference(cfg);

        selected = cfg;
    }
}
