/*
 * Hilt builds the app-wide singletons here: a lenient JSON codec, a logging OkHttp client, a
 * preferences DataStore and the Room database stored in gateway.db. When the database opens, Room
 * applies the two migrations in version order, 1 to 2 and then 2 to 3, so older installs reach the
 * current schema.
 */
package ovh.simplyconnect.gateway.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import ovh.simplyconnect.gateway.data.local.DispatchEventDao
import ovh.simplyconnect.gateway.data.local.GatewayDatabase
import ovh.simplyconnect.gateway.data.local.InboundMessageDao
import ovh.simplyconnect.gateway.data.local.SmsCommandDao
import ovh.simplyconnect.gateway.data.local.TelemetrySampleDao

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Adds a channel column to commands and inbound messages, plus two attachment tables. SQLite
     * requires a default on a NOT NULL column added by ALTER TABLE, so existing rows get 'SMS'.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE sms_commands ADD COLUMN channel TEXT NOT NULL DEFAULT 'SMS'")
            db.execSQL("ALTER TABLE inbound_messages ADD COLUMN channel TEXT NOT NULL DEFAULT 'SMS'")
            // Keyed by commandId plus attachmentId, so one command can hold many attachments, each
            // tied to its command by a cascading foreign key.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS command_attachments (
                  commandId TEXT NOT NULL,
                  attachmentId TEXT NOT NULL,
                  contentType TEXT NOT NULL,
                  byteSize INTEGER NOT NULL,
                  sha256 TEXT NOT NULL,
                  width INTEGER,
                  height INTEGER,
                  remotePath TEXT NOT NULL,
                  localPath TEXT NOT NULL,
                  PRIMARY KEY(commandId, attachmentId),
                  FOREIGN KEY(commandId) REFERENCES sms_commands(commandId) ON DELETE CASCADE
                )
                """.trimIndent()
            )
            // Indexing the foreign key column lets lookups by commandId, and cascade deletes from
            // sms_commands, avoid scanning the whole table.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_command_attachments_commandId ON command_attachments(commandId)")
            // Same layout for inbound messages, keyed by externalId plus attachmentId.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS inbound_attachments (
                  externalId TEXT NOT NULL,
                  attachmentId TEXT NOT NULL,
                  contentType TEXT NOT NULL,
                  filename TEXT NOT NULL,
                  localPath TEXT NOT NULL,
                  PRIMARY KEY(externalId, attachmentId),
                  FOREIGN KEY(externalId) REFERENCES inbound_messages(externalId) ON DELETE CASCADE
                )
                """.trimIndent()
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS index_inbound_attachments_externalId ON inbound_attachments(externalId)")
        }
    }

    /**
     * Room stores Booleans as INTEGER, so uploaded DEFAULT 0 means not yet uploaded, and the
     * nullable Boolean charging maps to a nullable INTEGER.
     */
    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS telemetry_samples (
                  sampleId TEXT NOT NULL,
                  adapterFingerprint TEXT NOT NULL,
                  observedAt TEXT NOT NULL,
                  observedAtEpochMillis INTEGER NOT NULL,
                  batteryLevel INTEGER,
                  charging INTEGER,
                  powerSource TEXT,
                  batteryTemperatureC REAL,
                  latitude REAL,
                  longitude REAL,
                  locationAccuracyM REAL,
                  locationObservedAt TEXT,
                  radiosJson TEXT NOT NULL,
                  uploaded INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY(sampleId)
                )
                """.trimIndent()
            )
        }
    }

    /**
     * ignoreUnknownKeys lets payloads with extra fields decode without error. With explicitNulls
     * false, null properties are left out when encoding.
     */
    @Provides
    @Singleton
    fun json(): Json = Json { ignoreUnknownKeys = true; explicitNulls = false; exceptionsWithDebugInfo = false }

    /**
     * BASIC logging writes each request and response line without headers or bodies.
     */
    @Provides
    @Singleton
    fun httpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        .retryOnConnectionFailure(true)
        .build()

    /**
     * DataStore allows one active instance per file, and the singleton scope provides that.
     */
    @Provides
    @Singleton
    fun preferences(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("gateway.preferences_pb") }
        )

    /**
     * Opening a stored version with no migration path here fails, because no destructive fallback
     * is configured.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): GatewayDatabase =
        Room.databaseBuilder(context, GatewayDatabase::class.java, "gateway.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()

    /**
     * These DAO bindings have no scope, so each injection calls the accessor on the single
     * database again.
     */
    @Provides fun commands(database: GatewayDatabase): SmsCommandDao = database.commandDao()
    @Provides fun events(database: GatewayDatabase): DispatchEventDao = database.eventDao()
    @Provides fun inbound(database: GatewayDatabase): InboundMessageDao = database.inboundDao()
    @Provides fun telemetry(database: GatewayDatabase): TelemetrySampleDao = database.telemetryDao()
}
