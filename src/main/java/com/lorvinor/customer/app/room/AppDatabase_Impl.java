/*
 * Room database for schema version 2 with one table, app_crash. createOpenHelper builds the SQLite
 * helper whose delegate creates the tables, checks the stored schema on open and passes lifecycle
 * events to any registered callbacks. clearAllTables empties the table and compacts the file.
 * crashDao hands out one shared CrashDao_Impl, created on first use and bound to this database.
 */
package com.lorvinor.customer.app.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in crashDao sees a fully built DAO published by another thread.
   */
  private volatile AppCrashDao _crashDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The 2 is the schema version. The two hash strings passed after this delegate are compared by
    // RoomOpenHelper with the one stored in room_master_table to decide whether the file matches
    // this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // AUTOINCREMENT lets SQLite assign ids when the insert binds NULL; crashData may never be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_crash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `crashData` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; INSERT OR REPLACE keeps that single row current when
        // tables are recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '145309472b7e31deca758ab1a29047d3')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Only app_crash is dropped, then every callback is told a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `app_crash`");
        // mCallbacks may be null here, and then no callbacks are called.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker started before user callbacks run, so they
        // see a ready database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
        // No-Op
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Runs before any migration step so leftover FTS sync triggers cannot fire during it.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary-key position, default and origin; id
        // is key position 1.
        final HashMap<String, TableInfo.Column> _columnsAppCrash = new HashMap<String, TableInfo.Column>(2);
        _columnsAppCrash.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // Position 0 means crashData is not part of the primary key.
        _columnsAppCrash.put("crashData", new TableInfo.Column("crashData", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppCrash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppCrash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppCrash = new TableInfo("app_crash", _columnsAppCrash, _foreignKeysAppCrash, _indicesAppCrash);
        final TableInfo _existingAppCrash = TableInfo.read(_db, "app_crash");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // shows both table descriptions.
        if (! _infoAppCrash.equals(_existingAppCrash)) {
          return new RoomOpenHelper.ValidationResult(false, "app_crash(com.lorvinor.customer.app.room.AppCrash)."
                  + "\n"
                  + " Expected:\n"
                  + _infoAppCrash
                  + "\n"
                  + " Found:\n"
                  + _existingAppCrash);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "145309472b7e31deca758ab1a29047d3", "d4e4db140773a4deb308f6914deaa2f0");
    // The helper uses the configured database name and the factory from the configuration, with
    // the open callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row of app_crash in one transaction, then checkpoints the WAL and vacuums the
   * file when no transaction is open.
   */
  @Override
  public void clearAllTables() {
    // Room refuses this call on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_crash`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends, so the WAL is checkpointed even when the
      // delete throws; the cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only app_crash is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_crash");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // CrashDao_Impl reports an empty list, so no type converters need to be supplied.
    _typeConvertersMap.put(AppCrashDao.class, CrashDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty: this database declares no auto-migration specs.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // Empty: no auto migrations, so schema changes depend on migrations supplied elsewhere.
    return _autoMigrations;
  }

  @Override
  public AppCrashDao crashDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists.
    if (_crashDao != null) {
      return _crashDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two racing threads still create only one instance.
        if(_crashDao == null) {
          _crashDao = new CrashDao_Impl(this);
        }
        return _crashDao;
      }
    }
  }
}
