// Stand-in for the cipher storage library: keeps the store's own two entries (a key and a
// version) in the SharedPreferences of a name. It encrypts nothing.
package com.cipher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CipherStorage
{
    /**
     * Puts the store's two entries in the shared preferences of the given name, if missing: a
     * random key string under getKeyName, and a version number.
     */
    public static void prepare(Context context, String name)
    {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String keyName = getKeyName(context, name);
        String versionName = name + ".cipher.version";

        if (prefs.contains(keyName) && prefs.contains(versionName))
            return;

        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(keyName))
            editor.putString(keyName, UUID.randomUUID().toString());
        if (!prefs.contains(versionName))
            editor.putInt(versionName, 1);
        editor.commit();
    }

    /** Gets the name of the entry holding the store's key. */
    public static String getKeyName(Context context, String name)
    {
        return name + ".cipher.key";
    }
}
