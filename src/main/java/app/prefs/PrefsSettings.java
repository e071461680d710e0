/*
 * A PreferenceStore over Android SharedPreferences that adds a fixed prefix to every key, so
 * several stores can share one preferences file. Writes need an editor: clear opens one without
 * erasing anything, puts go into it, and commit applies it and drops it. Reads go straight to the
 * preferences, so puts are not visible until commit. Ints are stored as decimal strings.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.stdio.PreferenceStore;

import java.util.Set;

/*
 * Settings stored in SharedPreferences, with an optional key prefix.
 */
public class PrefsSettings implements PreferenceStore
{
    // members ...............................
    private SharedPreferences prefs;
    /**
     * Non-null only between clear and commit. A put or commit outside that window throws
     * NullPointerException.
     */
    private SharedPreferences.Editor editor = null;
    private String prefix;


    public PrefsSettings(SharedPreferences prefs, String dbPrefix)
    { 
      super();
      
      this.prefs = prefs;
      // With prefix "dev1_", key "SERVICE_NAME" is stored as "dev1_SERVICE_NAME". A null prefix
      // means the keys are used unchanged.
      this.prefix = (dbPrefix == null) ? "" : dbPrefix;
    }
    
    //---------------------------------------------------   
    @SuppressLint("CommitPrefEdits")
    @Override
	public void clear()
    { if (this.editor == null)
      { this.editor = this.prefs.edit();
      }
    }
        
    @Override
    public void commit()
    { this.editor.apply();
      this.editor = null;
    }
    

    @Override
    public String getString(String key, String dflt)
    { return this.prefs.getString(this.prefix + key, dflt);
    }

    @Override
    public void putString(String key, String value)
    { this.editor.putString(this.prefix + key, value);
    }
    

    @Override
    public Set getStringSet(String key, Set dflt)
    { return this.prefs.getStringSet(this.prefix + key, dflt);
    }

    @Override
    public void putStringSet(String key, Set values)
    { this.editor.putStringSet(this.prefix + key, values);
    }
    

    @Override
    public boolean getBoolean(String key, boolean dflt)
    { return this.prefs.getBoolean(this.prefix + key, dflt);
    }
    
    @Override
    public void putBoolean(String key, boolean value)
    { this.editor.putBoolean(this.prefix + key, value);
    }

    
    @Override
    public int getInt(String key, int dflt)
    { return Integer.parseInt(this.prefs.getString(this.prefix + key, Integer.toString(dflt)));
    }
    
    @Override
    public void putInt(String key, int value)
    { this.editor.putString(this.prefix + key, Integer.toString(value));
    }
}
