/*
 * A mutable bean for one page of search results. RestClientImpl fills it from JSON through a
 * TypeReference, which is why it keeps a no-argument constructor and setters.
 */
package io.zennenex.guardian.client;

import java.util.List;

/**
 * One page of a search: the page number, the page size, the total number of matches and the
 * matches on this page.
 */
public class PageSearchResult<T> {

    private int page;
    private int pageSize;
    /**
     * Counts all matches of the search, not only those in results.
     */
    private long total;
    private List<T> results;

    public PageSearchResult() {
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
