// Stand-in for the GetSocial SDK (not served): one page of results.
package im.getsocial.sdk.common;

import java.util.List;

public final class PagingResult<T> {
    private final List<T> entries;

    public PagingResult(List<T> entries) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }
}
