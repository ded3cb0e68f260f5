package app.cache;

public class CacheEntry implements Cacheable {

    public final PageInfo data;
    public final PageData source;
    public final PageSource info;
    public final int weight, rank;
    public final long expiry;

    public CacheEntry(
        final long expiry, final PageInfo data,
        final PageData source, final PageSource info,
        final int weight, final int rank
    ) {
        this.expiry = expiry;
        this.data = data;
        this.source = source;
        this.info = info;
        this.weight = weight;
        this.rank = rank;
    }

    /**
     * The field names do not match their types: getData returns the PageData held in source, and
     * getSource returns the PageSource held in info.
     */
    @Override
    public PageData getData() {
        return source;
    }
    @Override
    public PageSource getSource() {
        return info;
    }

    public PageInfo getInfo() {
        return data;
    }
    public long getExpiry() {
        return expiry;
    }

    /**
     * The test is strictly less-than, so an entry is still live at its exact expiry, e.g. expiry
     * 1000 checked at time 1000 is not expired.
     */
    public boolean isExpired(final long time) {
        return expiry < time;
    }
}
