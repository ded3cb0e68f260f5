/*
 * Empty type returned by Cacheable.getData; it holds no state.
 */
package app.cache;

public class PageData {
}
