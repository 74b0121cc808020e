/*
 * Opens an encrypted SharedPreferences file for storing values encrypted on disk, guarded by an
 * AES-256-GCM master key.
 */
package com.lorroren.smarllock.Utilities

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object EncryptedSharedPreference {
    fun getOrCreateEncryptedSharedPreferences(applicationContext: Context): SharedPreferences {
        // The master key lives in the Android Keystore, and building it again reuses the same key
        // alias instead of making a new key.
        val masterKey: MasterKey = MasterKey.Builder(applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names use deterministic AES-SIV so lookups by name still work, and values use
        // AES-GCM; each call reopens the same file, secret_shared_prefs.
        return EncryptedSharedPreferences.create(
            applicationContext,
            "secret_shared_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
