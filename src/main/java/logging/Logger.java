/*
 * Fans log calls out to a set of planted trees. plant adds a tree under a lock and publishes a
 * fresh array snapshot through a volatile field, so readers iterate without locking. A tree
 * planted during a call only sees later messages. The Companion broadcast tree reads that snapshot
 * and calls the same method on every planted tree.
 */
package logging;

import java.util.ArrayList;
import java.util.Arrays;

public final class Logger {
  public static final Logger.BroadcastTree Companion = new Logger.BroadcastTree();
  private static final ArrayList<Logger.Tree> trees = new ArrayList<>();
  private static volatile Logger.Tree[] treeArray = new Logger.Tree[0];

  public static final Logger.Tree[] getTrees() {
    return treeArray;
  }

  public static void plant(Logger.Tree tree) {
    synchronized (trees) {
      trees.add(tree);
      // Rebuilding the whole array on every plant keeps reads lock-free at the cost of one copy
      // per planted tree.
      treeArray = trees.toArray(new Logger.Tree[0]);
    }
  }

  public static void log(String message) {
    // Sends the message at debug level with no format arguments.
    Companion.logDebug(message);
  }

  public abstract static class Tree {
    private final ThreadLocal<String> explicitTag = new ThreadLocal<>();

    public abstract void logDebug(String message, Object... args);

    public abstract void logVerbose(String message, Object... args);

    public abstract void logError(Throwable t, String message, Object... args);
  }

  // Forwards every call to all trees
  public static final class BroadcastTree extends Logger.Tree {
    private BroadcastTree() {
    }

    @Override
    public void logDebug(String message, Object... args) {
      Logger.Tree[] forest = Logger.getTrees();
      int index = 0;

      for(int count = forest.length; index < count; ++index) {
        Logger.Tree tree = forest[index];
        // Each tree gets its own copy of the arguments, so a tree that changes its array cannot
        // affect the next tree.
        tree.logDebug(message, Arrays.copyOf(args, args.length));
      }

    }

    @Override
    public void logVerbose(String message, Object... args) {
      Logger.Tree[] forest = Logger.getTrees();
      int index = 0;

      for(int count = forest.length; index < count; ++index) {
        Logger.Tree tree = forest[index];
        tree.logVerbose(message, Arrays.copyOf(args, args.length));
      }

    }

    @Override
    public void logError(Throwable t, String message, Object... args) {
      Logger.Tree[] forest = Logger.getTrees();
      int index = 0;

      for(int count = forest.length; index < count; ++index) {
        Logger.Tree tree = forest[index];
        tree.logError(t, message, Arrays.copyOf(args, args.length));
      }

    }
  }
}
