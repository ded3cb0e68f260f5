/*
 * Runs single-row inserts through a shared Room statement, with subclasses supplying how an
 * entity's fields are bound.
 */
package room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter<T> extends SharedSQLiteStatement {
  public InsertionAdapter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SupportSQLiteStatement statement, T entity);

  public final void insert(T entity) {
    SupportSQLiteStatement stmt = acquire();

    try {
      this.bind(stmt, entity);
      stmt.executeInsert();
    } finally {
      // Runs in finally so the statement is returned even if binding or the insert throws.
      this.release(stmt);
    }

  }
}
