/*
 * Contract for items that expose their page data and its source.
 */
package app.cache;

public interface Cacheable {
    PageData getData();

    PageSource getSource();
}
