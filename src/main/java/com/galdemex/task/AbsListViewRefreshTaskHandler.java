/*
 * Tracks paging for list refresh and load-more requests from the total count and current page in
 * each response, given a fixed page size.
 */
package com.galdemex.task;

import org.json.JSONObject;

/**
 * 下拉刷新
 */
public abstract class AbsListViewRefreshTaskHandler extends AbsHttpTaskHandler {
    private int pageOn = 1;
    private int totalPage = 1;
    private int total = 0;

    private int pageSize;

    /**
     * pageSize must be positive; zero makes getTotalPage divide by zero.
     */
    public AbsListViewRefreshTaskHandler(int pageSize) {
        this.pageSize = pageSize;
    }

    protected void parsePage(JSONObject jsonObject) {
        this.total = jsonObject.optInt("total");
        this.pageOn = jsonObject.optInt("pageOn");
    }

    protected boolean hasNextPage() {
        return getTotalPage() > pageOn;
    }

    private int getTotalPage() {
        // Ceiling division: total 25 with pageSize 10 gives 2 + 1 = 3 pages, and total 20 gives
        // exactly 2.
        if (total % pageSize == 0) {
            totalPage = total / pageSize;
        } else {
            totalPage = (total / pageSize) + 1;
        }
        return totalPage;
    }

    protected boolean isLastPage() {
        // Page 1 is never reported as last, even when only one page exists; pageOn 3 with 3 total
        // pages is.
        return pageOn == 1 ? false : pageOn == getTotalPage();
    }

    protected int getPageSize() {
        return pageSize;
    }
}
