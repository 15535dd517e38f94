/*
 * Defines the SQLite schema behind the AlneLioDatabase Room database and hands out its DAOs. It
 * has eight tables: profile, organization_public_key, profile_key_pair and dataset, plus profile2,
 * dataset2, organization_public_key2 and profile_key_pair2. In the second set, keys, seeds and
 * dataset data are stored as BLOBs, and datasets use a composite key. On open, Room's helper first
 * creates or migrates the tables, then validates each table against the expected column, foreign
 * key and index set, and finally enables foreign keys and the invalidation tracker. DAO instances
 * are created on first request, then cached and shared across threads, and each receives this
 * database.
 */
package io.alnelio.android.core.storage.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.alnelio.android.core.storage.db.dao.DatasetDao;
import io.alnelio.android.core.storage.db.dao.DatasetDao_Impl;
import io.alnelio.android.core.storage.db.dao.OrganizationPublicKeyDao;
import io.alnelio.android.core.storage.db.dao.OrganizationPublicKeyDao_Impl;
import io.alnelio.android.core.storage.db.dao.ProfileDao;
import io.alnelio.android.core.storage.db.dao.ProfileDao_Impl;
import io.alnelio.android.core.storage.db.dao.ProfileKeyPairDao;
import io.alnelio.android.core.storage.db.dao.ProfileKeyPairDao_Impl;
import io.alnelio.android.core.storage.db.dataset.DatasetDao2;
import io.alnelio.android.core.storage.db.dataset.DatasetDao2_Impl;
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyDao2;
import io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyDao2_Impl;
import io.alnelio.android.core.storage.db.profile.ProfileDao2;
import io.alnelio.android.core.storage.db.profile.ProfileDao2_Impl;
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairDao2;
import io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairDao2_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that Room instantiates. The createAllTables SQL, onValidateSchema, the
 * invalidation tracker's table list, clearAllTables and the DAO getters must all name the same
 * eight tables.
 */
public final class AlneLioDatabase_Impl extends AlneLioDatabase {
  /**
   * Cached DAO, null until profileDao() first runs. It is volatile so that a thread reading it
   * outside the lock in the getter sees a fully constructed instance; the other seven DAO fields
   * follow the same pattern.
   */
  private volatile ProfileDao _profileDao;

  private volatile OrganizationPublicKeyDao _organizationPublicKeyDao;

  private volatile ProfileKeyPairDao _profileKeyPairDao;

  private volatile DatasetDao _datasetDao;

  private volatile ProfileDao2 _profileDao2;

  private volatile DatasetDao2 _datasetDao2;

  private volatile OrganizationPublicKeyDao2 _organizationPublicKeyDao2;

  private volatile ProfileKeyPairDao2 _profileKeyPairDao2;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The RoomOpenHelper
   * callback decides whether to create, migrate or validate the file, and the configured factory
   * supplies the SQLite implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 1. The two strings passed after it are compared by
    // RoomOpenHelper with the hash stored in room_master_table, so a schema edit must change them
    // together with the INSERT in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only on a brand-new database file. It creates every table and index, then records the
      // schema hash so that later opens can detect a mismatch.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `organization_id` TEXT NOT NULL, `organization_name` TEXT NOT NULL, `user_id` TEXT NOT NULL, `user_full_name` TEXT NOT NULL, `seed` TEXT NOT NULL, `pin` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `organization_public_key` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `public_key` TEXT NOT NULL, `organization_id` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_key_pair` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `private_key` TEXT NOT NULL, `public_key` TEXT NOT NULL, `profile_id` INTEGER NOT NULL, `public_key_uploaded` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The UNIQUE index permits at most one profile_key_pair row per profile, so a second
        // insert for the same profile_id fails with a constraint error.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profile_key_pair_profile_id` ON `profile_key_pair` (`profile_id`)");
        // data is the only nullable column here. verified defaults to 0, so inserts that omit it
        // store 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dataset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `schema` TEXT NOT NULL, `data` TEXT, `signature` TEXT NOT NULL, `verified` INTEGER NOT NULL DEFAULT 0, `public_id` TEXT NOT NULL, `profile_id` INTEGER NOT NULL, FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_dataset_profile_id` ON `dataset` (`profile_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile2` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `organization_id` TEXT NOT NULL, `organization_name` TEXT NOT NULL, `user_id` TEXT NOT NULL, `user_full_name` TEXT NOT NULL, `seed` BLOB NOT NULL, `salt` BLOB NOT NULL)");
        // dataset2 has no id column; the pair (profile_id, public_id) is the primary key. The same
        // public_id can appear under two different profiles, but not twice under one profile.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dataset2` (`name` TEXT NOT NULL, `type` TEXT NOT NULL, `schema` TEXT NOT NULL, `data` BLOB, `signature` TEXT NOT NULL, `verified` INTEGER NOT NULL DEFAULT 0, `public_id` TEXT NOT NULL, `profile_id` INTEGER NOT NULL, PRIMARY KEY(`profile_id`, `public_id`), FOREIGN KEY(`profile_id`) REFERENCES `profile2`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Non-unique index on the same two columns as the primary key. onValidateSchema expects it
        // by this exact name and column order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_dataset2_profile_id_public_id` ON `dataset2` (`profile_id`, `public_id`)");
        // organization_id is the primary key, so each organization has at most one stored public
        // key in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `organization_public_key2` (`organization_id` TEXT NOT NULL, `public_key` TEXT NOT NULL, PRIMARY KEY(`organization_id`))");
        // Unlike profile_key_pair, this index is not UNIQUE, so several key pairs may reference
        // one profile2 row. onValidateSchema checks for unique=false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_key_pair2` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `private_key` BLOB NOT NULL, `public_key` BLOB NOT NULL, `profile_id` INTEGER NOT NULL, `public_key_uploaded` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`profile_id`) REFERENCES `profile2`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_key_pair2_profile_id` ON `profile_key_pair2` (`profile_id`)");
        // Room's bookkeeping table, which holds the identity hash of the schema that created the
        // file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first string passed to RoomOpenHelper, otherwise
        // the next open treats the schema as changed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '95ba75aa711cfbb9ec640a288c24761f')");
      }

      // Used for destructive migration. It drops all eight tables and then tells each registered
      // callback, so app code can react to the data loss.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `profile`");
        _db.execSQL("DROP TABLE IF EXISTS `organization_public_key`");
        _db.execSQL("DROP TABLE IF EXISTS `profile_key_pair`");
        _db.execSQL("DROP TABLE IF EXISTS `dataset`");
        _db.execSQL("DROP TABLE IF EXISTS `profile2`");
        _db.execSQL("DROP TABLE IF EXISTS `dataset2`");
        _db.execSQL("DROP TABLE IF EXISTS `organization_public_key2`");
        _db.execSQL("DROP TABLE IF EXISTS `profile_key_pair2`");
        // mCallbacks is null when no callbacks were added to the builder, so each loop over it is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file, forwarding the event to each registered
      // callback in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after creation, migration or validation has succeeded.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the live connection in the base class, which transactions and queries then use.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking table and triggers that the invalidation tracker uses to notice
        // writes to the eight tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, Room drops any FTS sync triggers so migration SQL does not fire
      // them. The schema has no FTS tables, so this finds nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the on-disk schema table by table and returns at the first mismatch. Each block
      // builds the expected TableInfo, reads the actual one with TableInfo.read and compares them
      // with equals. The result is valid only when all eight tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Column arguments are name, affinity type, notNull, position in the primary key (0 means
        // not part of it), default value as SQL text, and origin. The map is sized to the table's
        // column count, which is 8 here.
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(8);
        _columnsProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("organization_id", new TableInfo.Column("organization_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("organization_name", new TableInfo.Column("organization_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("user_full_name", new TableInfo.Column("user_full_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("seed", new TableInfo.Column("seed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("pin", new TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        final TableInfo _existingProfile = TableInfo.read(_db, "profile");
        // A mismatch makes RoomOpenHelper reject the open. The message names the table and entity
        // class and prints both the expected and the found TableInfo for diagnosis.
        if (!_infoProfile.equals(_existingProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "profile(io.alnelio.android.core.storage.db.entity.ProfileEntity).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsOrganizationPublicKey = new HashMap<String, TableInfo.Column>(3);
        _columnsOrganizationPublicKey.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationPublicKey.put("public_key", new TableInfo.Column("public_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationPublicKey.put("organization_id", new TableInfo.Column("organization_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizationPublicKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganizationPublicKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganizationPublicKey = new TableInfo("organization_public_key", _columnsOrganizationPublicKey, _foreignKeysOrganizationPublicKey, _indicesOrganizationPublicKey);
        final TableInfo _existingOrganizationPublicKey = TableInfo.read(_db, "organization_public_key");
        if (!_infoOrganizationPublicKey.equals(_existingOrganizationPublicKey)) {
          return new RoomOpenHelper.ValidationResult(false, "organization_public_key(io.alnelio.android.core.storage.db.entity.OrganizationPublicKeyEntity).\n"
                  + " Expected:\n" + _infoOrganizationPublicKey + "\n"
                  + " Found:\n" + _existingOrganizationPublicKey);
        }
        final HashMap<String, TableInfo.Column> _columnsProfileKeyPair = new HashMap<String, TableInfo.Column>(5);
        _columnsProfileKeyPair.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair.put("private_key", new TableInfo.Column("private_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair.put("public_key", new TableInfo.Column("public_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match DEFAULT 0 in the CREATE statement. A column declared without
        // a default but expected with one, or the reverse, fails validation.
        _columnsProfileKeyPair.put("public_key_uploaded", new TableInfo.Column("public_key_uploaded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileKeyPair = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. Here that is profile_id →
        // profile.id with CASCADE on delete.
        _foreignKeysProfileKeyPair.add(new TableInfo.ForeignKey("profile", "CASCADE", "NO ACTION", Arrays.asList("profile_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesProfileKeyPair = new HashSet<TableInfo.Index>(1);
        // The true flag matches the CREATE UNIQUE INDEX statement. If it differed from the index
        // on disk, equals would fail.
        _indicesProfileKeyPair.add(new TableInfo.Index("index_profile_key_pair_profile_id", true, Arrays.asList("profile_id")));
        final TableInfo _infoProfileKeyPair = new TableInfo("profile_key_pair", _columnsProfileKeyPair, _foreignKeysProfileKeyPair, _indicesProfileKeyPair);
        final TableInfo _existingProfileKeyPair = TableInfo.read(_db, "profile_key_pair");
        if (!_infoProfileKeyPair.equals(_existingProfileKeyPair)) {
          return new RoomOpenHelper.ValidationResult(false, "profile_key_pair(io.alnelio.android.core.storage.db.entity.ProfileKeyPairEntity).\n"
                  + " Expected:\n" + _infoProfileKeyPair + "\n"
                  + " Found:\n" + _existingProfileKeyPair);
        }
        final HashMap<String, TableInfo.Column> _columnsDataset = new HashMap<String, TableInfo.Column>(9);
        _columnsDataset.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("schema", new TableInfo.Column("schema", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false because data is the only column in the dataset table that may hold
        // NULL.
        _columnsDataset.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("public_id", new TableInfo.Column("public_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataset = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataset.add(new TableInfo.ForeignKey("profile", "CASCADE", "NO ACTION", Arrays.asList("profile_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDataset = new HashSet<TableInfo.Index>(1);
        _indicesDataset.add(new TableInfo.Index("index_dataset_profile_id", false, Arrays.asList("profile_id")));
        final TableInfo _infoDataset = new TableInfo("dataset", _columnsDataset, _foreignKeysDataset, _indicesDataset);
        final TableInfo _existingDataset = TableInfo.read(_db, "dataset");
        if (!_infoDataset.equals(_existingDataset)) {
          return new RoomOpenHelper.ValidationResult(false, "dataset(io.alnelio.android.core.storage.db.entity.DatasetEntity).\n"
                  + " Expected:\n" + _infoDataset + "\n"
                  + " Found:\n" + _existingDataset);
        }
        // profile2 declares the same columns as profile except that seed is a BLOB and pin is
        // replaced by a BLOB salt. Validation compares affinities, so a TEXT seed in this table
        // would fail.
        final HashMap<String, TableInfo.Column> _columnsProfile2 = new HashMap<String, TableInfo.Column>(8);
        _columnsProfile2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("organization_id", new TableInfo.Column("organization_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("organization_name", new TableInfo.Column("organization_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("user_full_name", new TableInfo.Column("user_full_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("seed", new TableInfo.Column("seed", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile2.put("salt", new TableInfo.Column("salt", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile2 = new TableInfo("profile2", _columnsProfile2, _foreignKeysProfile2, _indicesProfile2);
        final TableInfo _existingProfile2 = TableInfo.read(_db, "profile2");
        if (!_infoProfile2.equals(_existingProfile2)) {
          return new RoomOpenHelper.ValidationResult(false, "profile2(io.alnelio.android.core.storage.db.profile.ProfileEntity2).\n"
                  + " Expected:\n" + _infoProfile2 + "\n"
                  + " Found:\n" + _existingProfile2);
        }
        final HashMap<String, TableInfo.Column> _columnsDataset2 = new HashMap<String, TableInfo.Column>(8);
        _columnsDataset2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("schema", new TableInfo.Column("schema", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The primary key positions give the key's column order. profile_id is 1 and public_id is
        // 2, matching PRIMARY KEY(`profile_id`, `public_id`). Swapping them would fail validation.
        _columnsDataset2.put("public_id", new TableInfo.Column("public_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataset2.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataset2 = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataset2.add(new TableInfo.ForeignKey("profile2", "CASCADE", "NO ACTION", Arrays.asList("profile_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDataset2 = new HashSet<TableInfo.Index>(1);
        // Index columns are listed in order as profile_id then public_id, and unique is false.
        _indicesDataset2.add(new TableInfo.Index("index_dataset2_profile_id_public_id", false, Arrays.asList("profile_id", "public_id")));
        final TableInfo _infoDataset2 = new TableInfo("dataset2", _columnsDataset2, _foreignKeysDataset2, _indicesDataset2);
        final TableInfo _existingDataset2 = TableInfo.read(_db, "dataset2");
        if (!_infoDataset2.equals(_existingDataset2)) {
          return new RoomOpenHelper.ValidationResult(false, "dataset2(io.alnelio.android.core.storage.db.dataset.DatasetEntity2).\n"
                  + " Expected:\n" + _infoDataset2 + "\n"
                  + " Found:\n" + _existingDataset2);
        }
        final HashMap<String, TableInfo.Column> _columnsOrganizationPublicKey2 = new HashMap<String, TableInfo.Column>(2);
        // organization_id is the table's only primary key column, so its position is 1 and no id
        // column exists.
        _columnsOrganizationPublicKey2.put("organization_id", new TableInfo.Column("organization_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationPublicKey2.put("public_key", new TableInfo.Column("public_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizationPublicKey2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganizationPublicKey2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganizationPublicKey2 = new TableInfo("organization_public_key2", _columnsOrganizationPublicKey2, _foreignKeysOrganizationPublicKey2, _indicesOrganizationPublicKey2);
        final TableInfo _existingOrganizationPublicKey2 = TableInfo.read(_db, "organization_public_key2");
        if (!_infoOrganizationPublicKey2.equals(_existingOrganizationPublicKey2)) {
          return new RoomOpenHelper.ValidationResult(false, "organization_public_key2(io.alnelio.android.core.storage.db.organizationpublickey.OrganizationPublicKeyEntity2).\n"
                  + " Expected:\n" + _infoOrganizationPublicKey2 + "\n"
                  + " Found:\n" + _existingOrganizationPublicKey2);
        }
        final HashMap<String, TableInfo.Column> _columnsProfileKeyPair2 = new HashMap<String, TableInfo.Column>(5);
        _columnsProfileKeyPair2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair2.put("private_key", new TableInfo.Column("private_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair2.put("public_key", new TableInfo.Column("public_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair2.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileKeyPair2.put("public_key_uploaded", new TableInfo.Column("public_key_uploaded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileKeyPair2 = new HashSet<TableInfo.ForeignKey>(1);
        // Key pairs in this table reference profile2 rather than profile, so they cascade only
        // when a profile2 row is deleted.
        _foreignKeysProfileKeyPair2.add(new TableInfo.ForeignKey("profile2", "CASCADE", "NO ACTION", Arrays.asList("profile_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesProfileKeyPair2 = new HashSet<TableInfo.Index>(1);
        _indicesProfileKeyPair2.add(new TableInfo.Index("index_profile_key_pair2_profile_id", false, Arrays.asList("profile_id")));
        final TableInfo _infoProfileKeyPair2 = new TableInfo("profile_key_pair2", _columnsProfileKeyPair2, _foreignKeysProfileKeyPair2, _indicesProfileKeyPair2);
        final TableInfo _existingProfileKeyPair2 = TableInfo.read(_db, "profile_key_pair2");
        if (!_infoProfileKeyPair2.equals(_existingProfileKeyPair2)) {
          return new RoomOpenHelper.ValidationResult(false, "profile_key_pair2(io.alnelio.android.core.storage.db.profilekeypair.ProfileKeyPairEntity2).\n"
                  + " Expected:\n" + _infoProfileKeyPair2 + "\n"
                  + " Found:\n" + _existingProfileKeyPair2);
        }
        // Reached only when all eight tables matched, which lets the open continue to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No post-migration work is needed.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "95ba75aa711cfbb9ec640a288c24761f", "4d8c63b46542420e52b4de9afaa6474d");
    // The file name comes from the Room configuration. A null name gives an in-memory database,
    // following the support library's rules.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The invalidation tracker watches writes to the eight named tables so observers of queries on
   * them are notified. There are no FTS shadow tables or views, so both maps are empty. A new
   * table must be added here or its observers will not fire.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "profile","organization_public_key","profile_key_pair","dataset","profile2","dataset2","organization_public_key2","profile_key_pair2");
  }

  /**
   * Deletes every row from all eight tables in one transaction, then checkpoints and vacuums the
   * file. Room rejects the call on the main thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API 21 and later, foreign key checks are deferred inside the transaction. Older versions
    // switch them off around it instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring checks to commit lets the parent profile rows be deleted before their child
        // rows. At commit every table is empty, so no violation remains.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `profile`");
      _db.execSQL("DELETE FROM `organization_public_key`");
      _db.execSQL("DELETE FROM `profile_key_pair`");
      _db.execSQL("DELETE FROM `dataset`");
      _db.execSQL("DELETE FROM `profile2`");
      _db.execSQL("DELETE FROM `dataset2`");
      _db.execSQL("DELETE FROM `organization_public_key2`");
      _db.execSQL("DELETE FROM `profile_key_pair2`");
      // If a DELETE throws, this line is skipped and endTransaction rolls everything back, leaving
      // all tables unchanged.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even on failure, so a transaction opened here is never left open.
      // Enforcement is then restored on the older API path.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint writes the deleted pages back into the main file before VACUUM
      // compacts it. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller already had one open, compaction is
      // skipped and the rows are still deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs. Room uses this
   * to check that the builder supplied every required converter.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrganizationPublicKeyDao.class, OrganizationPublicKeyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileKeyPairDao.class, ProfileKeyPairDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DatasetDao.class, DatasetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao2.class, ProfileDao2_Impl.getRequiredConverters());
    _typeConvertersMap.put(DatasetDao2.class, DatasetDao2_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrganizationPublicKeyDao2.class, OrganizationPublicKeyDao2_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileKeyPairDao2.class, ProfileKeyPairDao2_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Lazy DAO getter using double-checked locking. The first read avoids the lock once the DAO
   * exists, and the second check inside synchronized(this) ensures only one ProfileDao_Impl is
   * built even if two threads race.
   */
  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  /**
   * Same lazy, locked construction as profileDao(), caching one OrganizationPublicKeyDao_Impl in
   * _organizationPublicKeyDao.
   */
  @Override
  public OrganizationPublicKeyDao organisationPublicKeyDao() {
    if (_organizationPublicKeyDao != null) {
      return _organizationPublicKeyDao;
    } else {
      synchronized(this) {
        if(_organizationPublicKeyDao == null) {
          _organizationPublicKeyDao = new OrganizationPublicKeyDao_Impl(this);
        }
        return _organizationPublicKeyDao;
      }
    }
  }

  /**
   * Returns the single cached ProfileKeyPairDao_Impl, building it under the database lock on first
   * use.
   */
  @Override
  public ProfileKeyPairDao profileKeyPairDao() {
    if (_profileKeyPairDao != null) {
      return _profileKeyPairDao;
    } else {
      synchronized(this) {
        if(_profileKeyPairDao == null) {
          _profileKeyPairDao = new ProfileKeyPairDao_Impl(this);
        }
        return _profileKeyPairDao;
      }
    }
  }

  /**
   * Returns the cached DatasetDao_Impl, created once under synchronized(this) and shared by all
   * callers afterwards.
   */
  @Override
  public DatasetDao datasetDao() {
    if (_datasetDao != null) {
      return _datasetDao;
    } else {
      synchronized(this) {
        if(_datasetDao == null) {
          _datasetDao = new DatasetDao_Impl(this);
        }
        return _datasetDao;
      }
    }
  }

  /**
   * Builds the DAO for the profile2 generation of tables on first call and reuses it after that.
   */
  @Override
  public ProfileDao2 profileDao2() {
    if (_profileDao2 != null) {
      return _profileDao2;
    } else {
      synchronized(this) {
        if(_profileDao2 == null) {
          _profileDao2 = new ProfileDao2_Impl(this);
        }
        return _profileDao2;
      }
    }
  }

  /**
   * Lazily creates the single DatasetDao2_Impl using the same double-checked pattern as the other
   * getters.
   */
  @Override
  public DatasetDao2 datasetDao2() {
    if (_datasetDao2 != null) {
      return _datasetDao2;
    } else {
      synchronized(this) {
        if(_datasetDao2 == null) {
          _datasetDao2 = new DatasetDao2_Impl(this);
        }
        return _datasetDao2;
      }
    }
  }

  /**
   * Caches one OrganizationPublicKeyDao2_Impl; later calls take the lock-free path because the
   * volatile field is no longer null.
   */
  @Override
  public OrganizationPublicKeyDao2 organizationPublicKeyDao2() {
    if (_organizationPublicKeyDao2 != null) {
      return _organizationPublicKeyDao2;
    } else {
      synchronized(this) {
        if(_organizationPublicKeyDao2 == null) {
          _organizationPublicKeyDao2 = new OrganizationPublicKeyDao2_Impl(this);
        }
        return _organizationPublicKeyDao2;
      }
    }
  }

  /**
   * Last of the eight getters, with the same lazy and locked construction for
   * ProfileKeyPairDao2_Impl.
   */
  @Override
  public ProfileKeyPairDao2 profileKeyPairDao2() {
    if (_profileKeyPairDao2 != null) {
      return _profileKeyPairDao2;
    } else {
      synchronized(this) {
        if(_profileKeyPairDao2 == null) {
          _profileKeyPairDao2 = new ProfileKeyPairDao2_Impl(this);
        }
        return _profileKeyPairDao2;
      }
    }
  }
}
