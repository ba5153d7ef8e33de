// Stand-in for the GetSocial SDK (not served): wraps a query; the stand-in answers everything as one page.
package im.getsocial.sdk.common;

public final class PagingQuery<T> {
    private final T query;

    public PagingQuery(T query) {
        this.query = query;
    }

    /** The wrapped query (read by the stand-in's Communities). */
    public T getQuery() {
        return query;
    }
}
