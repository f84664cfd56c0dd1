package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the XRecyclerView library (com.jcodecraeer:xrecyclerview), which is not served
 * here: a RecyclerView (vertical list unless the layout names a layout manager) whose adapter is
 * wrapped with a pull-to-refresh header row first and a load-more footer row last. Pulling the
 * header past its height and letting go calls LoadingListener.onRefresh; scrolling down until the
 * last row shows calls onLoadMore, unless there is no more. The footer shows a loading view
 * while more loads and "没有更多了" once there is no more. Only the members the app calls.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeader;
    private final FrameLayout mFooter;
    private View mLoadingView;
    private final TextView mNoMoreView;
    private final int mRefreshHeight;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = row(context, "下拉刷新");
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mLoadingView = row(context, "正在加载...");
        mNoMoreView = row(context, "没有更多了");
        mFooter = new FrameLayout(context);
        mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter.addView(mLoadingView);
        mFooter.addView(mNoMoreView);
        updateFooter();
    }

    private static TextView row(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        view.setText(text);
        return view;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** The view shown in the footer row while more is loading (in place of the plain text). */
    public void addFootView(View view) {
        mFooter.removeView(mLoadingView);
        mLoadingView = view;
        mFooter.addView(view);
        updateFooter();
    }

    public void refreshComplete() {
        isRefreshing = false;
        mHeader.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        updateFooter();
    }

    public void setIsnomore(boolean noMore) {
        isNoMore = noMore;
        loadMoreComplete();
    }

    /** Back to the start: more can be loaded, nothing is loading or refreshing. */
    public void reset() {
        setIsnomore(false);
        refreshComplete();
    }

    private void updateFooter() {
        mLoadingView.setVisibility(isLoadingData ? VISIBLE : GONE);
        mNoMoreView.setVisibility(isNoMore ? VISIBLE : GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        final WrapAdapter wrap = new WrapAdapter(adapter);
        super.setAdapter(wrap);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrap.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrap.notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                wrap.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrap.notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrap.notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                wrap.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        });
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || mLoadingListener == null || isLoadingData || isNoMore || isRefreshing) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, gives a position
        // here. Any other layout manager gives -1, so load-more never fires. The library also
        // reads the last visible positions of a StaggeredGridLayoutManager.
        int last = lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : -1;
        // the last data row sits just above the footer row
        if (last >= getAdapter().getItemCount() - 2) {
            isLoadingData = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        boolean canPull = pullRefreshEnabled && mLoadingListener != null && !isRefreshing
                && mHeader.getParent() != null;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) ((e.getRawY() - mLastY) / 2);
                mLastY = e.getRawY();
                int height = mHeader.getLayoutParams().height;
                if (canPull && (height > 0 || delta > 0)) {
                    height = Math.max(0, height + delta);
                    setHeaderHeight(height);
                    mHeader.setText(height >= mRefreshHeight ? "释放立即刷新" : "下拉刷新");
                    if (height > 0) {
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (canPull) {
                    if (mHeader.getLayoutParams().height >= mRefreshHeight) {
                        isRefreshing = true;
                        mHeader.setText("正在刷新...");
                        setHeaderHeight(mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
        }
        return super.onTouchEvent(e);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> mAdapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return position == getItemCount() - 1 ? TYPE_FOOTER : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new ViewHolder(viewType == TYPE_HEADER ? mHeader : mFooter) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0 && position < getItemCount() - 1) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position > 0 && position < getItemCount() - 1) {
                mAdapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }
    }
}
