package io.alnelio.android.core.storage.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import io.alnelio.android.core.storage.db.dao.DatasetDao
import io.alnelio.android.core.storage.db.dao.OrganizationPublicKeyDao
import io.alnelio.android.core.storage.db.dao.ProfileDao
import io.alnelio.android.core.storage.db.dao.ProfileKeyPairDao
import io.alnelio.android.core.storage.db.dataset.DatasetDao2
import io.alnelio.android.core.storage.db.dataset.DatasetEntity2
import io.alnelio.android.core.storage.db.entity.DatasetEntity
import io.alnelio.android.core.storage.db.entity.OrganizationPublicKeyEntity
import io.alnelio.android.core.storage.db.entity.ProfileEntity
import io.alnelio.android.core.storage.db.entity.ProfileKeyPairEntity
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyDao2
import io.alnelio.android.core.storage.db.profile.ProfileDao2
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairDao2

/**
 * Room checks the stored schema against these entities on open. Changing any entity's columns
 * needs a higher version, and no migration is registered here.
 */
@Database(
    entities = [
        ProfileEntity::class,
        ProfileKeyPairEntity::class,
        DatasetEntity::class,
        OrganizationPublicKeyEntity::class,
        DatasetEntity2::class
    ],
    version = 1
)
abstract class AlneLioDatabase : RoomDatabase() {

    abstract fun profileDao(): ProfileDao

    abstract fun profileDao2(): ProfileDao2

    abstract fun profileKeyPairDao(): ProfileKeyPairDao

    abstract fun profileKeyPairDao2(): ProfileKeyPairDao2

    abstract fun organisationPublicKeyDao(): OrganizationPublicKeyDao

    abstract fun organizationPublicKeyDao2(): OrganizationPublicKeyDao2

    abstract fun datasetDao(): DatasetDao

    abstract fun datasetDao2(): DatasetDao2

    companion object {

        /**
         * This is the file name on disk. A different name opens a separate, empty database.
         */
        private const val DATABASE_NAME = "alnelio-db"

        /**
         * Volatile lets a thread that skips the lock still see an instance published by another
         * thread.
         */
        @Volatile
        private var instance: AlneLioDatabase? = null

        /**
         * Double-checked locking. The outer check avoids locking once the database exists. The
         * inner check stops two threads that both saw null from building two instances.
         */
        fun getInstance(context: Context): AlneLioDatabase =
            instance ?: synchronized(AlneLioDatabase::class) {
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
