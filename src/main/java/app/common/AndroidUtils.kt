/*
 * Groups small Android helpers: moving plain SharedPreferences into an encrypted store, hiding the
 * soft keyboard, checking for the Play Store app and opening a URL. The migration entry point is
 * migrateToSecurePrefs, which guards the call and catches errors; it calls migratePreferences,
 * which copies each entry into EncryptedPrefs and then deletes it from the plain file.
 */
package app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.inputmethod.InputMethodManager

object AndroidUtils {


    private fun migratePreferences(
        context: Context,
        preferences: SharedPreferences,
        securedSharedPrefsName: String,
        keyAlias: String
    ) {
        // Each entry is written to the encrypted store before it is removed from the plain one.
        // Values of types not matched below, such as string sets, are neither copied nor removed.
        val allEntries = preferences.all!!.entries
        for (property in allEntries) {
            val mKey = property.key
            // A null value throws NullPointerException here, which ends the loop;
            // migrateToSecurePrefs catches it, and later entries stay in the plain file.
            val mValue = property.value!!

            Log.d("map values", "migrating entry")

            // A new EncryptedPrefs is opened for every entry, each on the same file name and key
            // alias.
            val encryptedPrefs = EncryptedPrefs(context, securedSharedPrefsName, keyAlias)
            when (mValue) {
                is String -> {
                    encryptedPrefs.putString(mKey, mValue)
                    preferences.edit().remove(mKey).apply()
                }

                is Int -> {
                    encryptedPrefs.putInt(mKey, mValue)
                    preferences.edit().remove(mKey).apply()

                }

                is Boolean -> {
                    encryptedPrefs.putBoolean(mKey, mValue)
                    preferences.edit().remove(mKey).apply()

                }

                is Long -> {
                    encryptedPrefs.putLong(mKey, mValue)
                    preferences.edit().remove(mKey).apply()

                }

                is Float -> {
                    encryptedPrefs.putFloat(mKey, mValue)
                    preferences.edit().remove(mKey).apply()

                }
            }
        }
    }


    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Only a currently focused view gives us the window token to hide the keyboard from.
        if (activity.currentFocus != null) {
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Returns the Play Store package's enabled flag; a missing package raises
     * NameNotFoundException, and the result stays false.
     */
    fun isPlayStoreInstalled(context: Context): Boolean {
        var isInstalled = false
        try {
            @Suppress("DEPRECATION")
            isInstalled = context.packageManager.getApplicationInfo(
                "com.android.vending",
                0
            ).enabled
        } catch (ex: PackageManager.NameNotFoundException) {
        }
        return isInstalled
    }

    /**
     * Does nothing when the plain file is empty. Any exception is only logged, so the caller goes
     * on, and entries moved before the error stay moved.
     */
    fun migrateToSecurePrefs(context: Context, normalSharedPrefsName: String, securedSharedPrefsName: String, keyAlias: String) {
        try {
            val normalSharedPrefs = context.getSharedPreferences(normalSharedPrefsName, Context.MODE_PRIVATE)
            if (normalSharedPrefs.all.isNotEmpty()) {
                migratePreferences(context, normalSharedPrefs,securedSharedPrefsName, keyAlias)
            }
        } catch (e: Exception) {
            Log.d("TAG", "e: ${e.message}")
        }
    }

    /**
     * When no installed app can handle the URI, ActivityNotFoundException is logged and the call
     * returns quietly.
     */
    fun openUrl(context: Context, url: String?) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(browserIntent)
        } catch (ex: ActivityNotFoundException) {
            Log.d("TAG", "onCreate: " + ex.message)
        }
    }

}
