// Stand-in for the preferences library: the editor of an AppPreferences store.
package com.preferences;

import android.content.SharedPreferences;

public class AppPreferencesEditor
{
    /** The shared preferences editor the changes go to. */
    private final SharedPreferences.Editor editor;

    AppPreferencesEditor(SharedPreferences.Editor editor)
    {
        this.editor = editor;
    }

    /** Sets a boolean value, written on commit. */
    public AppPreferencesEditor putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        return this;
    }

    /** Writes the changes. Returns true if they were written. */
    public boolean commit()
    {
        return editor.commit();
    }
}
