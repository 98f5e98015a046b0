package com.lorvinor.chatsdk.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.o;
import androidx.room.util.f_2;
import androidx.room.w;
import androidx.sqlite.db.g_2;
import androidx.sqlite.db.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDatabase_Impl extends ChatDatabase {
  // Declared volatile so the unlocked read in chatDao never sees a partly constructed instance
  // under double-checked locking.
  private volatile ChatDao _chatDao;

  @Override
  public ChatDao chatDao() {
    // This fast path skips locking once the DAO exists.
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        // This is checked again under the lock so that two racing threads create only one
        // ChatDaoImpl.
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  @Override
  protected o g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // chat_message is the only table tracked, with no shadow tables or views.
    return new o(this, _shadowTablesMap, _viewTables, "chat_message");
  }

  @Override
  protected h_2 h(@NonNull final androidx.room.h_2 config) {
    final w _openCallback = new w(config, new w.b_2(3) {
      @Override
      public void a(@NonNull final g_2 db) {
        // The column names, types and NOT NULL flags here must match the expected schema built in
        // g below. Otherwise that check reports a mismatch.
        db.U("CREATE TABLE IF NOT EXISTS `chat_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` TEXT, `message` TEXT, `header` TEXT, `sub_topic_id` TEXT, `pub_topic_id` TEXT, `channel_id` TEXT, `car_category` TEXT, `is_sender` INTEGER NOT NULL, `message_status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `template_id` TEXT, `state` TEXT, `type` TEXT, `url` TEXT)");
        db.U("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is kept identical to the first hash argument passed after the callback.
        db.U("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85a0d73536d073fae86701a0e4c80b29')");
      }

      @Override
      public void b(@NonNull final g_2 db) {
        // Dropping chat_message discards every stored message.
        db.U("DROP TABLE IF EXISTS `chat_message`");
        if (ChatDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.h.get(_i)).b(db);
          }
        }
      }

      @Override
      protected void c(@NonNull final g_2 db) {
        if (ChatDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.h.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 db) {
        ChatDatabase_Impl.this.a = db;
        ChatDatabase_Impl.this.x(db);
        if (ChatDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ChatDatabase_Impl.this.h.get(_i)).c(db);
          }
        }
      }

      @Override
      public void e(@NonNull final g_2 db) {
      }

      @Override
      public void f(@NonNull final g_2 db) {
        androidx.room.util.b_2.b(db);
      }

      @Override
      @NonNull
      protected w.c_2 g(
          @NonNull final g_2 db) {
        // There are fifteen entries, one per column of the CREATE TABLE statement. The third
        // argument is true exactly for the four NOT NULL columns: id, is_sender, message_status
        // and created_at.
        final HashMap<String, f_2.a_2> _columnsChatMessage = new HashMap<String, f_2.a_2>(15);
        _columnsChatMessage.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsChatMessage.put("message_id", new f_2.a_2("message_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("message", new f_2.a_2("message", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("header", new f_2.a_2("header", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("sub_topic_id", new f_2.a_2("sub_topic_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("pub_topic_id", new f_2.a_2("pub_topic_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("channel_id", new f_2.a_2("channel_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("car_category", new f_2.a_2("car_category", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("is_sender", new f_2.a_2("is_sender", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("message_status", new f_2.a_2("message_status", "TEXT", true, 0, null, 1));
        _columnsChatMessage.put("created_at", new f_2.a_2("created_at", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("template_id", new f_2.a_2("template_id", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("state", new f_2.a_2("state", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("type", new f_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
        // Both sets are empty because chat_message declares no foreign keys and no indices.
        final HashSet<f_2.c_2> _foreignKeysChatMessage = new HashSet<f_2.c_2>(0);
        final HashSet<f_2.e_2> _indicesChatMessage = new HashSet<f_2.e_2>(0);
        final f_2 _infoChatMessage = new f_2("chat_message", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
        final f_2 _existingChatMessage = f_2.a(db, "chat_message");
        // On any difference the result is false. The message carries both the expected and the
        // found descriptions for diagnosis.
        if (! _infoChatMessage.equals(_existingChatMessage)) {
          return new w.c_2(false, "chat_message(com.lorvinor.chatsdk.database.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessage + "\n"
                  + " Found:\n" + _existingChatMessage);
        }
        return new w.c_2(true, null);
      }
    }, "85a0d73536d073fae86701a0e4c80b29", "97ed87d85d4c43346e40cfd6c20130fc");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public List<androidx.room.migration.b_2> j(
      @NonNull Map<Class<? extends androidx.room.migration.a_2>, androidx.room.migration.a_2> autoMigrationSpecs) {
    // No migrations are listed.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.a_2>> p() {
    final HashSet<Class<? extends androidx.room.migration.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ChatDao has no dependencies, so its entry is an empty list.
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.emptyDependencies());
    return _typeConvertersMap;
  }
}
