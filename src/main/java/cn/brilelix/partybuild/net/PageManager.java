package cn.brilelix.partybuild.net;

/** Paging state of a list screen: the page to ask for, the server's page count and the page size. */
public class PageManager {
    private int pageIndex;
    private int pageCount;
    private int pageSize = 10;

    public PageManager(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }
}
