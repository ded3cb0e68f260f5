/*
 * Holds a SQL string and its bound arguments so they can be replayed onto a real statement, and
 * pools instances by capacity for reuse. acquire takes the smallest pooled instance that fits or
 * makes a new one. The bind methods record a type code and value per index, bindTo copies them
 * onto the target statement, and release returns the instance to the pool.
 */
package room;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class BindableQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
  /**
   * Number of arguments for the current query; it can be below capacity when a larger pooled
   * instance was reused.
   */
  int argCount;
  private volatile String query;
  final int capacity;
  private final int[] types;
  final long[] longs;
  final double[] doubles;
  final String[] strings;
  final byte[][] blobs;
  /**
   * Keyed by capacity, so at most one instance per capacity is pooled; access is synchronized on
   * the map itself.
   */
  static final TreeMap<Integer, BindableQuery> pool;

  private BindableQuery(int capacity) {
    this.capacity = capacity;
    // One extra slot because bind indices start at 1, as in the loop in bindTo().
    int size = capacity + 1;
    this.types = new int[size];
    this.longs = new long[size];
    this.doubles = new double[size];
    this.strings = new String[size];
    this.blobs = new byte[size][];
  }

  public static BindableQuery acquire(String query, int argCount) {
    synchronized (pool) {
      // ceilingEntry picks the smallest capacity at or above argCount: with pooled capacities 3
      // and 8, a request for 5 gets the 8 and leaves the 3. Removing the entry keeps two callers
      // from sharing an instance.
      Map.Entry<Integer, BindableQuery> entry = pool.ceilingEntry(argCount);
      if (entry != null) {
        pool.remove(entry.getKey());
        BindableQuery cached = entry.getValue();
        cached.init(query, argCount);
        return cached;
      }
    }

    BindableQuery created = new BindableQuery(argCount);
    created.init(query, argCount);
    return created;
  }

  public void release() {
    synchronized (pool) {
      pool.put(this.capacity, this);
      trimPool();
    }

  }

  // Called with the pool lock held
  private static void trimPool() {
    // Once the pool exceeds 15 entries it is cut back to 10 by dropping the largest capacities
    // first: at 16 entries the six biggest go.
    if (pool.size() > 15) {
      int toRemove = pool.size() - 10;

      for(Iterator<Integer> iterator = pool.descendingKeySet().iterator(); toRemove > 0; --toRemove) {
        iterator.next();
        iterator.remove();
      }
    }

  }

  void init(String query, int argCount) {
    this.query = query;
    this.argCount = argCount;
  }

  @Override
  public void bindNull(int index) {
    // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; 0 means unbound and is skipped
    // by bindTo. Valid indices run from 1 to capacity.
    this.types[index] = 1;
  }

  @Override
  public void bindLong(int index, long value) {
    this.types[index] = 2;
    this.longs[index] = value;
  }

  @Override
  public void bindDouble(int index, double value) {
    this.types[index] = 3;
    this.doubles[index] = value;
  }

  @Override
  public void bindString(int index, String value) {
    this.types[index] = 4;
    this.strings[index] = value;
  }

  @Override
  public void bindBlob(int index, byte[] value) {
    this.types[index] = 5;
    this.blobs[index] = value;
  }

  @Override
  public String getSql() {
    return this.query;
  }

  @Override
  public void bindTo(SupportSQLiteProgram statement) {
    int index = 1;

    for(int count = this.argCount; index <= count; ++index) {
      switch (this.types[index]) {
        case 1:
          statement.bindNull(index);
          break;
        case 2:
          statement.bindLong(index, this.longs[index]);
          break;
        case 3:
          statement.bindDouble(index, this.doubles[index]);
          break;
        case 4:
          statement.bindString(index, this.strings[index]);
          break;
        case 5:
          statement.bindBlob(index, this.blobs[index]);
      }
    }

  }

  @Override
  public int getArgCount() {
    return this.argCount;
  }

  @Override
  public void clearBindings() {
    // Only the type codes are reset; old values stay in the arrays but are ignored until rebound.
    Arrays.fill(this.types, 0);
  }

  @Override
  public void close() {
  }

  static {
    pool = new TreeMap<>();
  }
}
