/*
 * Paging values for a request or result: page number, page size, a sort string and a total count,
 * with defaults of page 1 and 10 items per page.
 */
package com.galdemex.logic.model;

public class PageInfo {
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Pages count from 1 here, as limit starts at this value.
     */
    public static final int DEFAULT_PAGE_NO = 1;
    private int pageOn;
    private int pageSize;
    private String sort;
    private int total;

    /**
     * Uses the default size of 10; sort stays null and total stays 0 until set.
     */
    public PageInfo(int pageOn) {
        super();
        this.pageOn = pageOn;
        this.pageSize = DEFAULT_PAGE_SIZE;
    }

    /**
     * The only constructor that sets total.
     */
    public PageInfo(int pageOn, int pageSize, int total) {
        super();
        this.pageOn = pageOn;
        this.pageSize = pageSize;
        this.total = total;
    }

    public PageInfo(int pageOn, int pageSize) {
        super();
        this.pageOn = pageOn;
        this.pageSize = pageSize;
    }

    /**
     * 获得第一页、每页limitCount项的PageInfo
     * @param limitCount
     * @return
     */
    static public PageInfo limit(int limitCount) {
        // For example limit(5) gives page 1 with 5 items and a total of 0.
        return new PageInfo(DEFAULT_PAGE_NO, limitCount);
    }

    public int getPageOn() {
        return pageOn;
    }

    public void setPageOn(int pageOn) {
        this.pageOn = pageOn;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
