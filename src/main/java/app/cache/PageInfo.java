/*
 * Empty class; it declares no fields, methods or constructors.
 */
package app.cache;

public class PageInfo {
}
