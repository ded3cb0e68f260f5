/*
 * Holds a single int constant whose value callers copy in at compile time.
 */
package app.res;

public final class ResourceIdB {
    public static final int resourceId = 2131427455;
}
