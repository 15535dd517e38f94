/*
 * Defines the Room database that holds the profile, profile key pair, dataset and organization
 * public key tables, and exposes one DAO per table. getInstance builds the database on first use
 * and returns that same object on every later call, so all DAOs taken from it share one database.
 */
package io.alnelio.android.core.storage.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import io.alnelio.android.core.storage.db.dataset.DatasetDao2
import io.alnelio.android.core.storage.db.dataset.DatasetEntity2
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyDao2
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyEntity2
import io.alnelio.android.core.storage.db.profile.ProfileDao2
import io.alnelio.android.core.storage.db.profile.ProfileEntity2
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairDao2
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairEntity2

@Database(
    entities = [
        ProfileEntity2::class,
        ProfileKeyPairEntity2::class,
        DatasetEntity2::class,
        OrganizationPublicKeyEntity2::class
    ],
    version = 1
)
abstract class AlneLioDatabase : RoomDatabase() {

    abstract fun profileDao(): ProfileDao2

    abstract fun profileKeyPairDao(): ProfileKeyPairDao2

    abstract fun organizationPublicKeyDao(): OrganizationPublicKeyDao2

    abstract fun datasetDao(): DatasetDao2

    companion object {

        private const val DATABASE_NAME = "alnelio-db"

        /**
         * Volatile so that a thread reading instance outside the lock sees a database that another
         * thread has assigned.
         */
        @Volatile
        private var instance: AlneLioDatabase? = null

        fun getInstance(context: Context): AlneLioDatabase =
            instance ?: synchronized(AlneLioDatabase::class) {
                // Checked again inside the lock, because two threads that both saw null would
                // otherwise each build a database; the second thread now returns the first one's.
                instance ?: buildDatabase(context).also { instance = it }
            }

        private fun buildDatabase(context: Context): AlneLioDatabase {
            return Room.databaseBuilder(
                context,
                AlneLioDatabase::class.java,
                DATABASE_NAME
            ).build()
        }
    }
}
