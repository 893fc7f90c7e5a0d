/*
 * Persists the gateway pairing in a preferences DataStore, while the access token is encrypted
 * with an AES-GCM key kept in the Android Keystore and written to a file in the no-backup
 * directory. A pairing is visible only when the agent id, the workspace id and the token file are
 * all present, and identity() also needs the token to decrypt. save writes the token before the
 * preferences, updateCredential replaces only the token and its rotation time, and clear removes
 * the preferences, the file and the key. resolveEndpoint chooses the stored endpoint for a SIM
 * subscription.
 */
package ovh.simplyconnect.gateway.data.identity

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Base64

import java.io.File
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Singleton
class SecureGatewayStore @Inject constructor(
  @ApplicationContext private val context: Context,
  private val dataStore: DataStore<Preferences>,
  internal val json: Json,
) {
  /**
   * Emits again on every DataStore change; it checks only that the token file exists, not that it
   * decrypts, so it can report a pairing for which identity() returns null.
   */
  val pairing: Flow<GatewayPairing?> = dataStore.data.map(::pairingFromPreferences)

  suspend fun save(identity: GatewayIdentity) {
    writeEncryptedToken(identity.token)
    dataStore.edit { preferences ->
      preferences[AGENT_ID] = identity.agentId
      preferences[AGENT_NAME] = identity.agentName
      preferences[WORKSPACE_ID] = identity.workspaceId
      preferences[WORKSPACE_NAME] = identity.workspaceName
      preferences[ENDPOINTS] = json.encodeToString(identity.endpoints)
      preferences[CREDENTIAL_ROTATED_AT] = identity.credentialRotatedAtEpochSeconds
    }
  }

  /**
   * Returns null unless the agent id, the workspace id and a decryptable token are all available;
   * an endpoints value that fails to parse becomes an empty list instead of an error.
   */
  suspend fun identity(): GatewayIdentity? {
    val preferences = dataStore.data.first()
    val agentId = preferences[AGENT_ID]
    val workspaceId = preferences[WORKSPACE_ID]
    val token = readEncryptedToken()
    if (agentId == null || workspaceId == null || token == null) return null
    val endpoints =
      preferences[ENDPOINTS]?.let {
        runCatching { json.decodeFromString<List<StoredEndpoint>>(it) }.getOrNull()
      }.orEmpty()
    return GatewayIdentity(
      agentId = agentId,
      agentName = preferences[AGENT_NAME] ?: "Android gateway",
      workspaceId = workspaceId,
      workspaceName = preferences[WORKSPACE_NAME] ?: "Workspace ${workspaceId.take(ID_PREVIEW_LENGTH)}",
      token = token,
      endpoints = endpoints,
      credentialRotatedAtEpochSeconds = preferences[CREDENTIAL_ROTATED_AT] ?: 0L,
    )
  }

  suspend fun updateProfile(
    agentId: String,
    agentName: String,
    workspaceId: String,
    workspaceName: String,
  ) {
    dataStore.edit { preferences ->
      if (preferences[AGENT_ID] == agentId && preferences[WORKSPACE_ID] == workspaceId) {
        preferences[AGENT_NAME] = agentName
        preferences[WORKSPACE_NAME] = workspaceName
      }
    }
  }

  suspend fun updateEndpoints(endpoints: List<StoredEndpoint>) {
    dataStore.edit { preferences ->
      preferences[ENDPOINTS] = json.encodeToString(endpoints)
    }
  }

  suspend fun updateCredential(token: String, rotatedAtEpochSeconds: Long) {
    // Each write runs a fresh encryption, so the file gets a new IV as well as the new token.
    writeEncryptedToken(token)
    dataStore.edit { preferences ->
      preferences[CREDENTIAL_ROTATED_AT] = rotatedAtEpochSeconds
    }
  }

  suspend fun endpointForSubscription(subscriptionId: String): StoredEndpoint? =
    resolveEndpoint(identity()?.endpoints.orEmpty(), subscriptionId)

  /**
   * Once the key entry is deleted, the next token write makes encryptionKey() generate a new key.
   */
  suspend fun clear() {
    dataStore.edit { it.clear() }
    tokenFile().delete()
    keyStore.deleteEntry(KEY_ALIAS)
  }

  private val keyStore: KeyStore by lazy {
    // load(null) opens the Android Keystore provider, which needs no file or password.
    KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
  }

  // The token file holds the Base64 IV and the Base64 ciphertext, joined by '.'.
  private fun writeEncryptedToken(token: String) {
    val cipher = Cipher.getInstance(TRANSFORMATION).apply {
      init(Cipher.ENCRYPT_MODE, encryptionKey())
    }
    // The cipher chooses the IV itself, because the key requires randomized encryption, so it is
    // read back from cipher.iv after encrypting.
    val encrypted = cipher.doFinal(token.toByteArray(Charsets.UTF_8))
    val value =
      "${Base64.getEncoder().encodeToString(cipher.iv)}." +
        Base64.getEncoder().encodeToString(encrypted)
    tokenFile().writeText(value, Charsets.UTF_8)
  }

  /**
   * Any failure, such as a missing file, content without a '.', bad Base64, a deleted key or a
   * failed GCM tag check, makes the result null.
   */
  private fun readEncryptedToken(): String? = runCatching {
    // The standard Base64 alphabet contains no '.', so splitting at the first '.' separates the IV
    // from the ciphertext.
    val parts = tokenFile().readText(Charsets.UTF_8).split('.', limit = 2)
    require(parts.size == 2)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    val iv = Base64.getDecoder().decode(parts[0])
    cipher.init(
      Cipher.DECRYPT_MODE,
      encryptionKey(),
      GCMParameterSpec(GCM_TAG_BITS, iv),
    )
    val decrypted = cipher.doFinal(Base64.getDecoder().decode(parts[1]))
    String(decrypted, Charsets.UTF_8)
  }.getOrNull()

  /**
   * Creates the key on first use; later calls find it under KEY_ALIAS and reuse it, so every token
   * stays readable until clear() deletes the key.
   */
  private fun encryptionKey(): SecretKey {
    val existing = keyStore.getKey(KEY_ALIAS, null) as? SecretKey
    if (existing != null) {
      return existing
    }
    val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
    generator.init(
      KeyGenParameterSpec.Builder(
        KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
      ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setRandomizedEncryptionRequired(true)
        .build()
    )
    return generator.generateKey()
  }

  /**
   * Files under noBackupFilesDir are excluded from Android's automatic backup.
   */
  private fun tokenFile(): File = context.noBackupFilesDir.resolve("gateway.identity")

  private fun pairingFromPreferences(preferences: Preferences): GatewayPairing? {
    val agentId = preferences[AGENT_ID] ?: return null
    val workspaceId = preferences[WORKSPACE_ID] ?: return null
    if (!tokenFile().exists()) return null
    return GatewayPairing(
      agentId = agentId,
      agentName = preferences[AGENT_NAME] ?: "Android gateway",
      workspaceId = workspaceId,
      workspaceName = preferences[WORKSPACE_NAME] ?: "Workspace ${workspaceId.take(ID_PREVIEW_LENGTH)}",
    )
  }

  private companion object {
    val AGENT_ID = stringPreferencesKey("agent_id")
    val AGENT_NAME = stringPreferencesKey("agent_name")
    val WORKSPACE_ID = stringPreferencesKey("workspace_id")
    val WORKSPACE_NAME = stringPreferencesKey("workspace_name")
    val ENDPOINTS = stringPreferencesKey("endpoints")
    val CREDENTIAL_ROTATED_AT = longPreferencesKey("credential_rotated_at")
    const val ANDROID_KEYSTORE = "AndroidKeyStore"
    const val KEY_ALIAS = "modern-simply-connect-gateway-token"
    const val TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * Decryption must use the same tag length that encryption produced, or doFinal fails its tag
     * check and readEncryptedToken returns null.
     */
    const val GCM_TAG_BITS = 128
    const val ID_PREVIEW_LENGTH = 8
  }
}

/**
 * Falls back to the only endpoint when none matches, e.g. endpoints for subscriptions "1" and "2"
 * with a request for "3" give null, but a single endpoint for "2" is returned for any request.
 */
fun resolveEndpoint(
    endpoints: List<StoredEndpoint>,
    subscriptionId: String,
): StoredEndpoint? = endpoints.firstOrNull { it.subscriptionId == subscriptionId } ?: endpoints.singleOrNull()
