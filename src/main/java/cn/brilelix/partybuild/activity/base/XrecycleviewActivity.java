/*
 * setUpViews gets the subclass's adapter from createAdapter and wires the list's loading and
 * item-click listeners. onResume calls reload every time the screen comes to the front, which
 * makes a fresh PageManager at page 0 and shows the buffer. Subclasses implement loadData, which
 * runs in the background in the shown subclasses, and finish with refreshView or loadError.
 * onRefresh and onLoadMore set the page index before they call loadData, so the subclass reads the
 * page from mPageManager. refreshView uses that index to decide whether a pull-to-refresh or a
 * load-more has finished.
 */
package cn.brilelix.partybuild.activity.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.net.PageManager;
import cn.brilelix.partybuild.view.MyLoadingMoreFooter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The activity twin of fragment.base.BaseRecycleFragment: a toolbar screen with one paged list
 * (layout with xrecycleview, noData and buffer), loaded from page 0 each time it shows; reload()
 * starts over from page 0.
 */
@EActivity
public abstract class XrecycleviewActivity extends ToolBarBaseActivity implements
        BaseAdapter.AdapterItemClickListen, XRecyclerView.LoadingListener {

    @ViewById
    protected TextView noData;
    @ViewById
    protected LinearLayout buffer;
    @ViewById
    protected XRecyclerView xrecycleview;

    /**
     * Built once in setUpViews; subclasses fill the list it holds in place before they call
     * refreshView.
     */
    protected BaseAdapter mBaseAdapter;
    /**
     * Replaced by every reload; holds the page index that loadData reads.
     */
    protected PageManager mPageManager;

    @AfterViews
    protected void setUpViews() {
        // createAdapter runs first because subclasses set their own adapter field inside it.
        mBaseAdapter = createAdapter();
        xrecycleview.setLoadingListener(this);
        mBaseAdapter.setAdapterItemClickListen(this);
        xrecycleview.setAdapter(mBaseAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from page 0 whenever the screen returns, including from a screen it
        // opened.
        reload();
    }

    protected void reload() {
        mPageManager = new PageManager(0);
        xrecycleview.reset();
        // The buffer stays visible until refreshView or loadError hides it.
        showView(buffer, View.VISIBLE);
        loadData();
    }

    protected abstract BaseAdapter createAdapter();

    protected abstract void loadData();

    @Override
    public void onAdapterItemClickListen(Object object) {
    }

    @Override
    public void onRefresh() {
        xrecycleview.reset();
        // Back to page 0, so refreshView ends the pull spinner rather than load-more.
        mPageManager.setPageIndex(0);
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Starting at index 0 with a page count of 2, load-more requests pages 1 and 2; the next
        // load-more then only sets no-more.
        if (mPageManager.getPageIndex() == mPageManager.getPageCount()) {
            xrecycleview.setIsnomore(true);
        } else {
            mPageManager.setPageIndex(mPageManager.getPageIndex() + 1);
            loadData();
        }
    }

    protected void setNoMoreFooter() {
        xrecycleview.addFootView(new MyLoadingMoreFooter(this));
    }

    protected void setNoRefresh() {
        xrecycleview.setPullRefreshEnabled(false);
    }

    @Override
    @UiThread
    protected void loadError() {
        if (!isDestroy) {
            // noData is hidden too, so a failed load is not shown as an empty list.
            showView(noData, View.GONE);
            showView(buffer, View.GONE);
            dismissProgressDialog();
            showToastInUI(R.string.serverdata_error);
        }
    }

    @UiThread
    protected void refreshView() {
        showView(buffer, View.GONE);
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
            // Index 0 means a reload or a pull, so the refresh header completes; any other index
            // means a load-more finished.
            if (mPageManager.getPageIndex() == 0) {
                xrecycleview.refreshComplete();
            } else {
                xrecycleview.loadMoreComplete();
            }
            // The empty message follows the adapter's count, which is checked only after the data
            // is in.
            showView(noData, mBaseAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
