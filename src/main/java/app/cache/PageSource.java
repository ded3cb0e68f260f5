/*
 * Empty type returned by Cacheable.getSource; it holds no state.
 */
package app.cache;

public class PageSource {
}
