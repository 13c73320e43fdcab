// Stand-in for the preferences library: a preferences store over the SharedPreferences of a name.
package com.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences
{
    /** The shared preferences this store reads and writes. */
    private final SharedPreferences prefs;

    private AppPreferences(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    /** Opens the store over the private shared preferences of the given name. */
    public static AppPreferences open(Context context, String name)
    {
        return new AppPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** Gets a boolean value, or the default if none is stored. */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    /** Starts a set of changes, applied by commit. */
    public AppPreferencesEditor edit()
    {
        return new AppPreferencesEditor(prefs.edit());
    }
}
