/*
 * Wraps an EncryptedSharedPreferences file behind typed get and put methods. Construction first
 * obtains a MasterKey for the given alias, rebuilding it if the keystore reports it invalid, and
 * then opens the named file with that key. If opening fails with KeyStoreException, the store
 * stays null: every getter returns its default and every put does nothing.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException

class EncryptedPrefs(
    context: Context,
    sharedPrefName: String,
    keyAlias: String
) {
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Initialised before the init block runs, because property initialisers and init blocks
     * execute in declaration order.
     */
    private val masterKey: MasterKey = getOrCreateMasterKey(context, keyAlias)

    init {
        try {
            // SIV encrypts key names deterministically, so the same name always maps to the same
            // stored entry, while GCM encrypts the values. Exceptions other than KeyStoreException
            // propagate out of the constructor.
            sharedPreferences =  EncryptedSharedPreferences.create(
                context.applicationContext, // Use application context
                sharedPrefName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: KeyStoreException) {
            Log.d("SharedPrefs", "e: ${e.message} ")
        }
    }

    private fun deleteInvalidKey(alias: String) {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // AndroidKeyStore must be loaded with a null parameter before its entries can be read
            // or deleted.
            keyStore.load(null)
            keyStore.deleteEntry(alias)
        } catch (e: KeyStoreException) {
            Log.d("SharedPrefs", "deleteInvalidKey: e = ${e.localizedMessage}")
        }
    }


    private fun getOrCreateMasterKey(context: Context, keyAlias: String): MasterKey {
        return try {
            // On either caught exception, the alias is deleted and a new key is built in its
            // place. Anything encrypted with the old key cannot be decrypted by the new one.
            MasterKey.Builder(context, keyAlias).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .setUserAuthenticationRequired(false)
                .build()
        } catch (e: KeyPermanentlyInvalidatedException) {
            Log.d("SharedPrefs", "getOrCreateMasterKey: e = ${e.localizedMessage}")
            // Delete the invalidated key and create a new one under the same alias
            deleteInvalidKey(keyAlias)

            MasterKey.Builder(context, keyAlias).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
        } catch (e: InvalidKeyException) {
            Log.d("SharedPrefs", "getOrCreateMasterKey: e = ${e.localizedMessage}")
            deleteInvalidKey(keyAlias)

            MasterKey.Builder(context, keyAlias).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
        }
    }

    fun getString(key: String?, defaultValue: String?): String? {
        // The elvis covers a null store. For getString it also turns a null result into
        // defaultValue.
        return sharedPreferences?.getString(key, defaultValue) ?: defaultValue
    }


    fun getInt(key: String?, defaultValue: Int): Int {
        return sharedPreferences?.getInt(key, defaultValue) ?: defaultValue
    }


    fun getLong(key: String?, defaultValue: Long): Long {
        return sharedPreferences?.getLong(key, defaultValue) ?: defaultValue
    }


    fun getFloat(key: String?, defaultValue: Float): Float {
        return sharedPreferences?.getFloat(key, defaultValue) ?: defaultValue
    }


    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    fun putString(key: String?, value: String?) {
        sharedPreferences?.edit { putString(key, value) }
    }

    fun putInt(key: String?, value: Int) {
        sharedPreferences?.edit { putInt(key, value) }
    }

    fun putLong(key: String?, value: Long) {
        sharedPreferences?.edit { putLong(key, value) }
    }

    fun putFloat(key: String?, value: Float?) {
        // A null value is stored as 0f. As with the other puts, edit applies the change in memory
        // at once and writes it to disk in the background.
        sharedPreferences?.edit { putFloat(key, value ?: 0f) }
    }


    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences?.edit { putBoolean(key, value) }
    }
}
