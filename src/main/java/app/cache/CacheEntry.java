/*
 * Holds one cached page as a bundle of final fields (info, data, source, weight, rank and an
 * expiry time), all set once by the constructor. The Cacheable side hands out the data and source,
 * and isExpired compares the expiry with a time the caller passes in.
 */
package app.cache;

public class CacheEntry implements Cacheable {

    public final PageInfo info;
    public final PageData data;
    public final PageSource source;
    public final int weight, rank;
    public final long expiry;

    public CacheEntry(
        final long expiry, final PageInfo info,
        final PageData data, final PageSource source,
        final int weight, final int rank
    ) {
        this.expiry = expiry;
        this.data = data;
        this.source = source;
        this.info = info;
        this.weight = weight;
        this.rank = rank;
    }

    @Override
    public PageData getData() {
        return data;
    }
    @Override
    public PageSource getSource() {
        return source;
    }

    public PageInfo getInfo() {
        return info;
    }
    public long getExpiry() {
        return expiry;
    }

    /**
     * The comparison is strict, so an entry whose expiry is 1000 is still live at time 1000 and
     * only counts as expired from 1001 on.
     */
    public boolean isExpired(final long time) {
        return expiry < time;
    }
}
