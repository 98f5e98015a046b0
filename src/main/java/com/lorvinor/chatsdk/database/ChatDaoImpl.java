/*
 * Implements ChatDao on Room for the chat_message table. Writes go through an insert-or-replace
 * adapter and two reusable delete statements, each run inside its own transaction on the shared
 * RoomDatabase. Reads come from observeMessages, which returns a Flow that re-runs its query
 * whenever the table's invalidation tracker reports a change. Message status is stored as the
 * enum's name text and is converted both ways by the two private mappers. ChatDatabase_Impl builds
 * one instance of this class lazily and hands it out.
 */
package com.lorvinor.chatsdk.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.lorvinor.chatsdk.contracts.MessageStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  // The single database handle that every statement, transaction and flow in this class uses.
  private final RoomDatabase __db;

  // Compiles the insert statement once and rebinds all fifteen placeholders for each entity it
  // writes.
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  // Shared statements are pooled by Room: acquire() hands one out and release() returns it, so
  // each call below pairs the two.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesForChannel;

  public ChatDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh AUTOINCREMENT id; a
        // nonzero id such as 5 instead replaces the existing row 5 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `chat_message` (`id`,`message_id`,`message`,`header`,`sub_topic_id`,`pub_topic_id`,`channel_id`,`car_category`,`is_sender`,`message_status`,`created_at`,`template_id`,`state`,`type`,`url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final androidx.sqlite.db.SupportSQLiteStatement statement,
          @NonNull final ChatMessage entity) {
        // Placeholder indexes 1 to 15 follow the column order in the INSERT text, so adding or
        // moving a column means shifting every index below.
        statement.bindLong(1, entity.getId());
        if (entity.getMessageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageId());
        }
        if (entity.getMessage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMessage());
        }
        if (entity.getHeader() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeader());
        }
        if (entity.getSubTopicId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSubTopicId());
        }
        if (entity.getPubTopicId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPubTopicId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getChannelId());
        }
        if (entity.getCarCategory() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCarCategory());
        }
        // The boolean is stored as 1 or 0 in an INTEGER column and is read back in observeMessages
        // as any nonzero value meaning true.
        final int _tmp = entity.isSender() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // The table declares message_status NOT NULL, so binding NULL here makes the insert fail
        // inside the transaction.
        if (entity.getStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, __MessageStatus_enumToString(entity.getStatus()));
        }
        statement.bindLong(11, entity.getCreatedAt());
        if (entity.getTemplateId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getTemplateId());
        }
        if (entity.getState() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getState());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getContentType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_message";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessagesForChannel = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_message where channel_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertMessage(final ChatMessage message) {
    // Checks that the caller is not inside a suspending Room transaction before this blocking
    // write runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row, which after a replace is the rowid of the new row.
      final long _result = __insertionAdapterOfChatMessage.insertAndReturnId(message);
      // Marking success before endTransaction commits; if the insert throws, this line is skipped
      // and endTransaction rolls the change back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally after it
    // ends, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteMessagesForChannel(final String channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesForChannel.acquire();
    // A null channelId binds NULL, and "channel_id = NULL" is never true in SQL, so nothing is
    // deleted, not even rows whose channel_id is null.
    if (channelId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessagesForChannel.release(_stmt);
    }
  }

  @Override
  public kotlinx.coroutines.flow.Flow<List<ChatMessage>> observeMessages(final String channelId) {
    final String _sql = "SELECT * FROM chat_message where channel_id = ?";
    // Acquires a pooled query with one argument; it is not released after the first run because
    // the Flow re-executes it on each change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // As with the delete, a null channelId matches no rows, so the Flow emits empty lists.
    if (channelId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, channelId);
    }
    // The false argument runs the query outside a transaction, and the table array subscribes the
    // Flow to chat_message, so any insert or delete on that table makes call() run again and emit
    // a fresh list.
    return androidx.room.CoroutinesRoom.createFlow(__db, false, new String[] {"chat_message"}, new Callable<List<ChatMessage>>() {
      @Override
      @NonNull
      public List<ChatMessage> call() throws Exception {
        // Runs the bound query directly; the cursor is closed in finally, whether mapping succeeds
        // or throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so a missing column throws before
          // any row is read.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "header");
          final int _cursorIndexOfSubTopicId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sub_topic_id");
          final int _cursorIndexOfPubTopicId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pub_topic_id");
          final int _cursorIndexOfChannelId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfCarCategory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "car_category");
          final int _cursorIndexOfIsSender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_sender");
          final int _cursorIndexOfStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTemplateId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
          final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfContentType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // Sizes the list to the cursor's row count so it does not grow while rows are added.
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatMessage _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final String _tmpHeader;
            if (_cursor.isNull(_cursorIndexOfHeader)) {
              _tmpHeader = null;
            } else {
              _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
            }
            final String _tmpSubTopicId;
            if (_cursor.isNull(_cursorIndexOfSubTopicId)) {
              _tmpSubTopicId = null;
            } else {
              _tmpSubTopicId = _cursor.getString(_cursorIndexOfSubTopicId);
            }
            final String _tmpPubTopicId;
            if (_cursor.isNull(_cursorIndexOfPubTopicId)) {
              _tmpPubTopicId = null;
            } else {
              _tmpPubTopicId = _cursor.getString(_cursorIndexOfPubTopicId);
            }
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            final String _tmpCarCategory;
            if (_cursor.isNull(_cursorIndexOfCarCategory)) {
              _tmpCarCategory = null;
            } else {
              _tmpCarCategory = _cursor.getString(_cursorIndexOfCarCategory);
            }
            final boolean _tmpIsSender;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSender);
            _tmpIsSender = _tmp != 0;
            final MessageStatus _tmpStatus;
            // message_status is read without a null check because the column is NOT NULL; an
            // unrecognised value throws from the mapper, and that failure ends the whole emission
            // rather than skipping the row.
            _tmpStatus = __MessageStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpTemplateId;
            if (_cursor.isNull(_cursorIndexOfTemplateId)) {
              _tmpTemplateId = null;
            } else {
              _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // Arguments must match the ChatMessage constructor's parameter order, which follows
            // the same column order as the INSERT.
            _item = new ChatMessage(_tmpId,_tmpMessageId,_tmpMessage,_tmpHeader,_tmpSubTopicId,_tmpPubTopicId,_tmpChannelId,_tmpCarCategory,_tmpIsSender,_tmpStatus,_tmpCreatedAt,_tmpTemplateId,_tmpState,_tmpContentType,_tmpUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query only when this callable is garbage-collected, because the Flow
      // may call it many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports that ChatDao needs no type converter classes; ChatDatabase_Impl puts this list in its
  // required-converter map.
  @NonNull
  public static List<Class<?>> emptyDependencies() {
    return Collections.emptyList();
  }

  // Maps each status to its exact name, for example SENDING to "SENDING"; null stays null, and a
  // constant not listed here throws.
  private String __MessageStatus_enumToString(@Nullable final MessageStatus _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case SENDING: return "SENDING";
      case DELIVERED: return "DELIVERED";
      case RECEIVED: return "RECEIVED";
      case FAILED: return "FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // The inverse mapping is case-sensitive, so "sending" throws rather than yielding SENDING.
  private MessageStatus __MessageStatus_stringToEnum(@Nullable final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "DELIVERED": return MessageStatus.DELIVERED;
      case "SENDING": return MessageStatus.SENDING;
      case "RECEIVED": return MessageStatus.RECEIVED;
      case "FAILED": return MessageStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }

  // Delegates to the default body held in ChatDao.DefaultImpls and passes this DAO, so that body
  // can call the methods above.
  @Override
  public kotlinx.coroutines.flow.Flow<List<ChatMessage>> observeChannelMessages(
      String channelId) {
    return ChatDao.DefaultImpls.observeMessagesFlow(ChatDaoImpl.this, channelId);
  }
}
