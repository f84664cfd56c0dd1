/*
 * Base for list screens built from an XRecyclerView, a loading view named buffer and an empty-list
 * view named noData. A subclass supplies the adapter and loadData; once views are bound, the
 * adapter is attached and this fragment becomes both the list's loading listener and the item
 * click listener. Every resume creates a new PageManager, shows the loading view and loads;
 * pull-to-refresh goes back to page 0, and load-more moves up a page until the index reaches the
 * page count. The subclass then calls refreshView on success or loadError on failure.
 */
package cn.brilelix.partybuild.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.net.PageManager;
import cn.brilelix.partybuild.view.MyLoadingMoreFooter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 文件描述：recycle  fragment基类 包含一个recycleview的页面
 */
@EFragment
public abstract class BaseRecycleFragment extends BaseFragment implements
        BaseAdapter.AdapterItemClickListen, XRecyclerView.LoadingListener {

    @ViewById
    protected TextView noData;
    @ViewById
    protected LinearLayout buffer;

    @ViewById
    protected XRecyclerView xrecycleview;

    protected BaseAdapter mBaseAdapter;
    protected PageManager mPageManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void setUpViews() {
        // Runs after view binding, so xrecycleview is non-null when the adapter is attached.
        setAdapter();
    }


    @Override
    public void onResume() {
        super.onResume();

        // A fresh page manager on each resume means coming back to the screen reloads from the
        // first page.
        init();
        showView(buffer, View.VISIBLE);
        loadData();
    }

    // 初始化
    private void init() {
        mPageManager = new PageManager(0);
    }

    // 设置adapter
    protected void setAdapter() {
        mBaseAdapter = createAdapter();
        xrecycleview.setLoadingListener(this);
        mBaseAdapter.setAdapterItemClickListen(this);
        xrecycleview.setAdapter(mBaseAdapter);
    }

    /**
     * Called once from setAdapter; the result receives this fragment as its item click listener.
     */
    protected abstract BaseAdapter createAdapter();

    protected abstract void loadData();

    @Override
    public void onAdapterItemClickListen(Object object) {
    }

    @Override
    public void onRefresh() {
        // Resets the list's refresh and footer state before page 0 is requested again.
        xrecycleview.reset();
        mPageManager.setPageIndex(0);
        loadData();
    }

    @Override
    public void onLoadMore() {
        // With pageIndex 2 and pageCount 2 the footer shows "no more" and nothing loads; with
        // pageIndex 1 the index becomes 2 before loadData, so the subclass reads the new page.
        if (mPageManager.getPageIndex() == mPageManager.getPageCount()) {
            xrecycleview.setIsnomore(true);
        } else {
            mPageManager.setPageIndex(mPageManager.getPageIndex() + 1);
            loadData();
        }
    }


    /*********************
     * 设置noMoreFooter样式
     *********/
    protected void setNoMoreFooter() {
        if (getActivity() != null) {
            // Adds the app's own footer view to the list.
            xrecycleview.addFootView(new MyLoadingMoreFooter(getActivity()));
        }
    }

    /*********************
     * 设置recycle的的下拉刷新是否可用
     *********/
    protected void setNoRefresh() {
        xrecycleview.setPullRefreshEnabled(false);
    }


    @Override
    @UiThread
    protected void loadError() {
        // Hides both the empty and loading views so neither stays on screen beside the error
        // toast.
        if (!isDestroy) {
            showView(noData, View.GONE);
            showView(buffer, View.GONE);
            showToastInUI(getActivity(), R.string.serverdata_error);
        }
    }


    // 加载完成后的页面刷新
    @UiThread
    protected void refreshView() {
        showView(buffer, View.GONE);
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
            // Page 0 means a first load or pull refresh, so the refresh header ends; any other
            // page ends the load-more footer.
            if (mPageManager.getPageIndex() == 0) {
                if (xrecycleview != null) {
                    xrecycleview.refreshComplete();
                }
            } else {
                if (xrecycleview != null) {
                    xrecycleview.loadMoreComplete();
                }
            }
            // The empty view shows only when the adapter holds no items after the update.
            showView(noData, mBaseAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super, so a late refreshView finds a null adapter and only hides the
        // loading view.
        mBaseAdapter = null;
        super.onDestroy();
    }
}
