/*
 * Defines the SQLite schema for the campaign, tags and validator tables and supplies the three
 * DAOs over it, using Room's open helper. Room calls createOpenHelper to build the helper; its
 * delegate creates the tables on first open and, on every open, records the connection and starts
 * invalidation tracking. Before use it validates each table against the expected columns. Each DAO
 * accessor lazily creates one DAO instance per database object and shares it afterwards. The
 * schema is declared as version 1, and no auto-migrations or auto-migration specs are supplied.
 */
package com.lorvinor.communicationhub.database;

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

import com.lorvinor.communicationhub.dao.CampaignDao;
import com.lorvinor.communicationhub.dao.CampaignDaoImpl;
import com.lorvinor.communicationhub.dao.TagDao;
import com.lorvinor.communicationhub.dao.TagDaoImpl;
import com.lorvinor.communicationhub.dao.ValidatorDao;
import com.lorvinor.communicationhub.dao.ValidatorDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ConnectDatabase implementation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConnectDatabase_Impl extends ConnectDatabase {
  // Volatile, so a DAO published inside the synchronized block is seen fully built by threads that
  // take the unlocked fast path; the same applies to the two fields below.
  private volatile CampaignDao campaignDao;

  private volatile TagDao tagDao;

  private volatile ValidatorDao validatorDao;

  // Double-checked creation: the unlocked read serves the common case, and the second null check
  // under the lock stops two racing threads from each building a CampaignDaoImpl. tagDao and
  // validatorDao follow the same pattern.
  @Override
  public CampaignDao campaignDao() {
    if (campaignDao != null) {
      return campaignDao;
    } else {
      synchronized(this) {
        if(campaignDao == null) {
          campaignDao = new com.lorvinor.communicationhub.dao.CampaignDaoImpl(this);
        }
        return campaignDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new com.lorvinor.communicationhub.dao.TagDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  @Override
  public ValidatorDao validatorDao() {
    if (validatorDao != null) {
      return validatorDao;
    } else {
      synchronized(this) {
        if(validatorDao == null) {
          validatorDao = new com.lorvinor.communicationhub.dao.ValidatorDaoImpl(this);
        }
        return validatorDao;
      }
    }
  }

  // Refuses to run on the main thread. It deletes every row from the three tables inside one
  // transaction, so either all of them are emptied or none are.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `campaign`");
      _db.execSQL("DELETE FROM `tags`");
      _db.execSQL("DELETE FROM `validator`");
      super.setTransactionSuccessful();
    } finally {
      // These steps sit in finally, so they run even when a delete throws. Ending the transaction
      // comes first because SQLite does not allow VACUUM inside an open transaction.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes back into the main database file, so the
      // following VACUUM can shrink that file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped when a transaction is still open on this connection, for example when
      // this call was nested inside a caller's transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so changes are tracked only for the three named tables.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "campaign","tags","validator");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The delegate's schema version is 1. The first hash given after the delegate matches the
    // value createAllTables writes into room_master_table, which Room compares when the database
    // is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The campaign table is keyed by campaign_id. When an insert omits them, dirty falls back
        // to 'never' and priority, read and seen fall back to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `campaign` (`campaign_id` TEXT NOT NULL, `data` TEXT, `dirty` TEXT NOT NULL DEFAULT 'never', `priority` INTEGER NOT NULL DEFAULT 0, `time` INTEGER, `request_id` TEXT, `request_type` TEXT, `read` INTEGER NOT NULL DEFAULT 0, `seen` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`campaign_id`))");
        // The tag column compares case-insensitively, so lookups by tag ignore letter case. Tag
        // rows carry campaign_id but declare no foreign key, so deleting a campaign row does not
        // remove its tags.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT COLLATE NOCASE, `campaign_id` TEXT)");
        // Validator rows are linked to campaigns only by the campaign_id text, with no foreign
        // key, so they have to be removed on their own.
        db.execSQL("CREATE TABLE IF NOT EXISTS `validator` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `campaign_id` TEXT, `valid_from` INTEGER, `valid_to` INTEGER, `show_from` INTEGER, `show_to` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '562b1467b7326608078633efbcd4944d')");
      }

      // Drops all three tables, then tells each registered callback that a destructive migration
      // happened, passing the same database.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `campaign`");
        db.execSQL("DROP TABLE IF EXISTS `tags`");
        db.execSQL("DROP TABLE IF EXISTS `validator`");
        if (ConnectDatabase_Impl.this.mCallbacks != null) {
          final int _size = ConnectDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ConnectDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (ConnectDatabase_Impl.this.mCallbacks != null) {
          final int _size = ConnectDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ConnectDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // The database is stored and the invalidation tracker set up before user callbacks run, so a
      // callback that queries through this object finds it ready.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        ConnectDatabase_Impl.this.mDatabase = db;
        internalInitInvalidationTracker(db);
        if (ConnectDatabase_Impl.this.mCallbacks != null) {
          final int _size = ConnectDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ConnectDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
      }

      // Drops any FTS sync triggers after a migration; this schema declares no FTS tables.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks the three tables in the order campaign, tags, validator, comparing the expected
      // layout with what TableInfo.read finds on disk. It returns a failure naming the expected
      // and found layout at the first mismatch, and success only when all three match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsCampaign = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, SQL type, not-null flag, position in the primary key (0 means
        // not part of it), default value as SQL text, and origin.
        _columnsCampaign.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", true, 1,null, 1));
        _columnsCampaign.put("data", new TableInfo.Column("data", "TEXT", false, 0,null, 1));
        _columnsCampaign.put("dirty", new TableInfo.Column("dirty", "TEXT", true, 0,"'never'", 1));
        _columnsCampaign.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0,"0", 1));
        _columnsCampaign.put("time", new TableInfo.Column("time", "INTEGER", false, 0,null, 1));
        _columnsCampaign.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0,null, 1));
        _columnsCampaign.put("request_type", new TableInfo.Column("request_type", "TEXT", false, 0,null, 1));
        _columnsCampaign.put("read", new TableInfo.Column("read", "INTEGER", true, 0,"0", 1));
        _columnsCampaign.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0,"0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaign = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaign = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaign = new TableInfo("campaign", _columnsCampaign, _foreignKeysCampaign, _indicesCampaign);
        final TableInfo _existingCampaign = TableInfo.read(db, "campaign");
        if (!_infoCampaign.equals(_existingCampaign)) {
          return new RoomOpenHelper.ValidationResult(false, "campaign(com.lorvinor.communicationhub.entity.Campaign).\n"
                  + " Expected:\n" + _infoCampaign + "\n"
                  + " Found:\n" + _existingCampaign);
        }
        final HashMap<String, TableInfo.Column> _columnsTags = new HashMap<String, TableInfo.Column>(3);
        // Unlike campaign_id in the campaign table, this INTEGER primary key is not marked
        // not-null, which matches the CREATE TABLE statement above.
        _columnsTags.put("id", new TableInfo.Column("id", "INTEGER", false, 1,null, 1));
        _columnsTags.put("tag", new TableInfo.Column("tag", "TEXT", false, 0,null, 1));
        _columnsTags.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", false, 0,null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTags = new TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags);
        final TableInfo _existingTags = TableInfo.read(db, "tags");
        if (!_infoTags.equals(_existingTags)) {
          return new RoomOpenHelper.ValidationResult(false, "tags(com.lorvinor.communicationhub.entity.Tags).\n"
                  + " Expected:\n" + _infoTags + "\n"
                  + " Found:\n" + _existingTags);
        }
        final HashMap<String, TableInfo.Column> _columnsValidator = new HashMap<String, TableInfo.Column>(6);
        _columnsValidator.put("id", new TableInfo.Column("id", "INTEGER", false, 1,null, 1));
        _columnsValidator.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", false, 0,null, 1));
        _columnsValidator.put("valid_from", new TableInfo.Column("valid_from", "INTEGER", false, 0,null, 1));
        _columnsValidator.put("valid_to", new TableInfo.Column("valid_to", "INTEGER", false, 0,null, 1));
        _columnsValidator.put("show_from", new TableInfo.Column("show_from", "INTEGER", false, 0,null, 1));
        _columnsValidator.put("show_to", new TableInfo.Column("show_to", "INTEGER", false, 0,null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysValidator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesValidator = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoValidator = new TableInfo("validator", _columnsValidator, _foreignKeysValidator, _indicesValidator);
        final TableInfo _existingValidator = TableInfo.read(db, "validator");
        if (!_infoValidator.equals(_existingValidator)) {
          return new RoomOpenHelper.ValidationResult(false, "validator(com.lorvinor.communicationhub.entity.Validator).\n"
                  + " Expected:\n" + _infoValidator + "\n"
                  + " Found:\n" + _existingValidator);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "562b1467b7326608078633efbcd4944d", "1e4e9b670ca72f3a072f12670ab07920");
    // Builds the platform open helper from the configured name and factory, with the Room callback
    // that runs the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      // No auto-migrations exist, so moving from another schema version depends on whatever the
      // database configuration provides.
      return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
      return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes it requires; each list comes from a static
    // method on the matching DAO implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CampaignDao.class, CampaignDaoImpl.emptyClassList());
    _typeConvertersMap.put(ValidatorDao.class, ValidatorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, TagDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
