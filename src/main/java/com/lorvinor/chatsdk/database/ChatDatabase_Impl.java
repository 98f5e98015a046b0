/*
 * Room database for the chat SDK, holding one table, chat_message. createOpenHelper wires a
 * RoomOpenHelper delegate into the SQLite helper factory from the configuration. That delegate
 * creates the table on first creation, checks the on-disk schema against the expected columns, and
 * on open stores the database and starts the invalidation tracker before notifying registered
 * callbacks. The tracker watches chat_message, which lets ChatDaoImpl's flows re-query after
 * writes. chatDao lazily creates one shared DAO bound to this database.
 */
package com.lorvinor.chatsdk.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDatabase_Impl extends ChatDatabase {
  // Volatile so a thread that sees a non-null value on the unlocked fast path in chatDao also sees
  // a fully constructed DAO.
  private volatile ChatDao _chatDao;

  @Override
  public ChatDao chatDao() {
    // Fast path without locking; the null check is repeated inside synchronized so two racing
    // threads still create only one ChatDaoImpl.
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete, checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Empties the table but keeps it, so the schema and the tracker's table name stay valid.
      _db.execSQL("DELETE FROM `chat_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends so that committed deletes are written
      // into the main file; VACUUM is skipped while any outer transaction is open, because SQLite
      // cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only chat_message, the same name
    // ChatDaoImpl.observeMessages subscribes to.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_message");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final androidx.room.DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // This column list must agree with the expected columns in onValidateSchema and with
        // ChatDaoImpl's bind and read order; id is AUTOINCREMENT, which is what lets the insert's
        // nullif(?, 0) obtain a new id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` TEXT, `message` TEXT, `header` TEXT, `sub_topic_id` TEXT, `pub_topic_id` TEXT, `channel_id` TEXT, `car_category` TEXT, `is_sender` INTEGER NOT NULL, `message_status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `template_id` TEXT, `state` TEXT, `type` TEXT, `url` TEXT)");
        // Records the schema identity string in Room's bookkeeping table, and RoomOpenHelper
        // compares that string on later opens to detect a schema mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85a0d73536d073fae86701a0e4c80b29')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the table and then tells each registered callback that a destructive migration
        // happened.
        db.execSQL("DROP TABLE IF EXISTS `chat_message`");
        if (ChatDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (ChatDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is assigned before the tracker is initialised and the callbacks run, so both
        // can use the opened database.
        ChatDatabase_Impl.this.mDatabase = db;
        internalInitInvalidationTracker(db);
        if (ChatDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers after a migration; this schema declares no such
        // tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected columns: the third argument marks NOT NULL and the fourth is the primary-key
        // position, so only id is key position 1, and id, is_sender, message_status and created_at
        // are NOT NULL, matching the CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsChatMessage = new HashMap<String, TableInfo.Column>(15);
        _columnsChatMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChatMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("sub_topic_id", new TableInfo.Column("sub_topic_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("pub_topic_id", new TableInfo.Column("pub_topic_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("car_category", new TableInfo.Column("car_category", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("is_sender", new TableInfo.Column("is_sender", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("message_status", new TableInfo.Column("message_status", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("template_id", new TableInfo.Column("template_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessage = new TableInfo("chat_message", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
        // Reads the real table from disk; any difference from the expected info returns a failed
        // result whose message lists both versions.
        final TableInfo _existingChatMessage = TableInfo.read(db, "chat_message");
        if (! _infoChatMessage.equals(_existingChatMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_message(com.lorvinor.chatsdk.database.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessage + "\n"
                  + " Found:\n" + _existingChatMessage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85a0d73536d073fae86701a0e4c80b29", "97ed87d85d4c43346e40cfd6c20130fc");
    // Builds the SQLite helper from the caller's context, database name and the callback above,
    // using whatever factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public List<androidx.room.migration.Migration> getAutoMigrations(
      @NonNull Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // Declares no automatic migrations, so schema changes depend on migrations supplied elsewhere.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Maps ChatDao to the converter classes it requires, which ChatDaoImpl reports as none.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.emptyDependencies());
    return _typeConvertersMap;
  }
}
