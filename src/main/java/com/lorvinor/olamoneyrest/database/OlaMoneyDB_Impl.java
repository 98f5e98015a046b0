/*
 * Room database implementation for two tables, `operator` and `input_field`, where each
 * input_field row belongs to an operator through a cascading foreign key. createOpenHelper
 * supplies a delegate for schema version 4. That delegate creates the tables, indexes and the
 * identity-hash row. On open it enables foreign keys and starts invalidation tracking. It
 * validates an existing file by comparing the expected column, index and key description with what
 * SQLite reports. operatorsDao lazily builds a single shared DAO, and clearAllTables empties both
 * tables inside one transaction before compacting the file.
 */
package com.lorvinor.olamoneyrest.database;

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

import com.lorvinor.olamoneyrest.database.dao.OperatorDaoImpl;
import com.lorvinor.olamoneyrest.database.dao.OperatorsDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OlaMoneyDB_Impl extends OlaMoneyDB {
  /**
   * volatile lets the double-checked locking in operatorsDao publish a fully built DAO to other
   * threads.
   */
  private volatile OperatorsDao olaMoneyDao;

  @Override
  public OperatorsDao operatorsDao() {
    if (olaMoneyDao != null) {
      return olaMoneyDao;
    } else {
      synchronized(this) {
        // The check is repeated under the lock so that two threads racing past the first check
        // still create only one OperatorDaoImpl.
        if(olaMoneyDao == null) {
          olaMoneyDao = new OperatorDaoImpl(this);
        }
        return olaMoneyDao;
      }
    }
  }

  /**
   * Deletes every row of both tables in one transaction; input_field rows point at operator rows,
   * so the foreign-key check is deferred to the commit.
   */
  @Override
  public void clearAllTables() {
    // Room's guard against running this blocking work on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Deleting operators also cascades into input_field while foreign keys are on; the second
      // DELETE removes any remaining rows.
      _db.execSQL("DELETE FROM `operator`");
      _db.execSQL("DELETE FROM `input_field`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint runs after the transaction ends. VACUUM runs only when no
      // enclosing transaction is open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so both maps are empty; observers of either named table
    // are invalidated when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operator","input_field");
  }

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Version 4 is compared by RoomOpenHelper with the file's stored version to choose between
    // creating, migrating or opening as is.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operator` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operator` TEXT, `imagePath` TEXT, `operatorDesc` TEXT, `operatorName` TEXT, `operatorStatusMsg` TEXT, `type` TEXT, `typeOfPlan` TEXT, `isBBPSTransaction` INTEGER NOT NULL, `fetchRequirement` TEXT, `amountAllowed` TEXT, `minAmountLimit` TEXT, `state` TEXT, `city` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_operator_type_typeOfPlan` ON `operator` (`type`, `typeOfPlan`)");
        // operatorId is NOT NULL and indexed, so looking up an operator's fields does not scan the
        // table; updates and deletes of an operator's Id cascade here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `input_field` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operatorId` INTEGER NOT NULL, `name` TEXT, `label` TEXT, `description` TEXT, `type` TEXT, `regExp` TEXT, `invalidationErrMsg` TEXT, `maxLength` INTEGER NOT NULL, `minLength` INTEGER NOT NULL, `mandatory` INTEGER NOT NULL, FOREIGN KEY(`operatorId`) REFERENCES `operator`(`Id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_input_field_operatorId` ON `input_field` (`operatorId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row with id 42 stores the identity hash, which RoomOpenHelper checks against
        // the hash passed below on every open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8e74f7451c0925edcbc2b76e9a0e110')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `operator`");
        _db.execSQL("DROP TABLE IF EXISTS `input_field`");
        // mCallbacks holds the callbacks registered on the database builder; each is told that a
        // destructive migration dropped the data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite enforces foreign keys per connection, so they are enabled on each open for the
        // cascades to take effect. Tracker setup precedes the user callbacks so that those
        // callbacks see a working tracker.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
        // This removes FTS sync triggers left behind after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // TableInfo.Column arguments are name, affinity, notNull, primary-key position, default
        // value and origin; for example, Id is INTEGER, not null, and first in the primary key.
        // Any difference from what TableInfo.read finds fails validation.
        final HashMap<String, TableInfo.Column> _columnsOperator = new HashMap<String, TableInfo.Column>(14);
        _columnsOperator.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsOperator.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, 1));
        _columnsOperator.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, 1));
        _columnsOperator.put("operatorDesc", new TableInfo.Column("operatorDesc", "TEXT", false, 0, null, 1));
        _columnsOperator.put("operatorName", new TableInfo.Column("operatorName", "TEXT", false, 0, null, 1));
        _columnsOperator.put("operatorStatusMsg", new TableInfo.Column("operatorStatusMsg", "TEXT", false, 0, null, 1));
        _columnsOperator.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsOperator.put("typeOfPlan", new TableInfo.Column("typeOfPlan", "TEXT", false, 0, null, 1));
        // notNull true mirrors the INTEGER NOT NULL in the CREATE statement; if the two ever
        // disagree, every open fails validation.
        _columnsOperator.put("isBBPSTransaction", new TableInfo.Column("isBBPSTransaction", "INTEGER", true, 0, null, 1));
        _columnsOperator.put("fetchRequirement", new TableInfo.Column("fetchRequirement", "TEXT", false, 0, null, 1));
        _columnsOperator.put("amountAllowed", new TableInfo.Column("amountAllowed", "TEXT", false, 0, null, 1));
        _columnsOperator.put("minAmountLimit", new TableInfo.Column("minAmountLimit", "TEXT", false, 0, null, 1));
        _columnsOperator.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
        _columnsOperator.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperator = new HashSet<TableInfo.Index>(1);
        _indicesOperator.add(new TableInfo.Index("index_operator_type_typeOfPlan", false, Arrays.asList("type", "typeOfPlan"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoOperator = new TableInfo("operator", _columnsOperator, _foreignKeysOperator, _indicesOperator);
        final TableInfo _existingOperator = TableInfo.read(_db, "operator");
        if (!_infoOperator.equals(_existingOperator)) {
          // The first mismatching table ends validation, and the message pairs the expected and
          // found descriptions for RoomOpenHelper to report.
          return new RoomOpenHelper.ValidationResult(false, "operator(com.lorvinor.olamoneyrest.database.entities.EntityOperator).\n"
                  + " Expected:\n" + _infoOperator + "\n"
                  + " Found:\n" + _existingOperator);
        }
        final HashMap<String, TableInfo.Column> _columnsInputField = new HashMap<String, TableInfo.Column>(11);
        _columnsInputField.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsInputField.put("operatorId", new TableInfo.Column("operatorId", "INTEGER", true, 0, null, 1));
        _columnsInputField.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsInputField.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
        _columnsInputField.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsInputField.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsInputField.put("regExp", new TableInfo.Column("regExp", "TEXT", false, 0, null, 1));
        _columnsInputField.put("invalidationErrMsg", new TableInfo.Column("invalidationErrMsg", "TEXT", false, 0, null, 1));
        _columnsInputField.put("maxLength", new TableInfo.Column("maxLength", "INTEGER", true, 0, null, 1));
        _columnsInputField.put("minLength", new TableInfo.Column("minLength", "INTEGER", true, 0, null, 1));
        _columnsInputField.put("mandatory", new TableInfo.Column("mandatory", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInputField = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, onDelete, onUpdate, the local columns and the
        // referenced columns, matching the cascade clauses in the CREATE statement.
        _foreignKeysInputField.add(new TableInfo.ForeignKey("operator", "CASCADE", "CASCADE", Arrays.asList("operatorId"), Arrays.asList("Id")));
        final HashSet<TableInfo.Index> _indicesInputField = new HashSet<TableInfo.Index>(1);
        _indicesInputField.add(new TableInfo.Index("index_input_field_operatorId", false, Arrays.asList("operatorId"), Arrays.asList("ASC")));
        final TableInfo _infoInputField = new TableInfo("input_field", _columnsInputField, _foreignKeysInputField, _indicesInputField);
        final TableInfo _existingInputField = TableInfo.read(_db, "input_field");
        if (!_infoInputField.equals(_existingInputField)) {
          return new RoomOpenHelper.ValidationResult(false, "input_field(com.lorvinor.olamoneyrest.database.entities.EntityInputField).\n"
                  + " Expected:\n" + _infoInputField + "\n"
                  + " Found:\n" + _existingInputField);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b8e74f7451c0925edcbc2b76e9a0e110", "34161c10eee2fece3f4a94bcb42e2346");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so upgrades depend on migrations supplied elsewhere or
    // on destructive fallback.
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks at build time that every converter class the DAO reports has been supplied.
    _typeConvertersMap.put(OperatorsDao.class, OperatorDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
