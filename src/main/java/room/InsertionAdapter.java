package room;

import androidx.room.h_2;

import room.d_2;

import k1.f_2;

public abstract class InsertionAdapter<T> extends d_2 {
  public InsertionAdapter(h_2 database) {
    super(database);
  }

  protected abstract void bind(f_2 statement, T entity);

  public final void insert(T entity) {
    f_2 stmt = a();

    try {
      this.bind(stmt, entity);
      stmt.S();
    } finally {
      // Runs even when bind or the statement call throws.
      this.f(stmt);
    }

  }
}
