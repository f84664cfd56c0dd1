/*
 * Checks BaseRecycleFragment's paging through an anonymous subclass whose loadData only records
 * the page index it is asked for. The test expects onResume to load page 0, onLoadMore to advance
 * a page while below the page count, and onRefresh to start again at 0.
 */
package cn.brilelix.partybuild.fragment.base;

import static org.junit.Assert.assertEquals;

import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseRecycleFragmentTest {

    @Test
    public void pagesUpToThePageCountThenNoMoreAndRefreshStartsOver() {
        final List<Integer> asked = new ArrayList<>();
        BaseRecycleFragment list = new BaseRecycleFragment() {
            @Override
            protected BaseAdapter createAdapter() {
                return null;
            }

            @Override
            protected void loadData() {
                asked.add(mPageManager.getPageIndex());
            }
        };
        // A plain XRecyclerView is assigned directly because no fragment view is created.
        list.xrecycleview = new XRecyclerView(RuntimeEnvironment.getApplication());
        list.onResume();
        // as the screens store the reply's pageCount
        list.mPageManager.setPageCount(2);
        // With pageCount 2, the first two calls fetch pages 1 and 2, and the third is expected to
        // fetch nothing.
        list.onLoadMore();
        list.onLoadMore();
        list.onLoadMore();
        list.onRefresh();
        assertEquals(Arrays.asList(0, 1, 2, 0), asked);
        // The page size is expected to default to 10.
        assertEquals(10, list.mPageManager.getPageSize());
    }
}
