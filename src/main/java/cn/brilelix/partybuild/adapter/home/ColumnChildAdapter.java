/*
 * Shows Article items as grid cells with an edit mode switched by setShowDelete, on top of the
 * base child adapter's icon and title binding. In edit mode a tap reports the article to the
 * OnTabsInteractionListener and drags reorder the backing list. Outside edit mode a long press
 * calls the listener's onLongClick and drags are refused. The flag is read only during binding and
 * moves, so rows already on screen keep their old look until they are rebound.
 */
package cn.brilelix.partybuild.adapter.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.commoninterface.OnTabsInteractionListener;
import cn.brilelix.partybuild.data.home.Article;

import java.util.List;

public class ColumnChildAdapter extends HomeChildAdapter {

    OnTabsInteractionListener mOnTabsInteractionListener;
    int type;
    private boolean isShowDelete = false;

    public ColumnChildAdapter(Context context, BaseAdapter.AdapterItemClickListen adapterItemClickListen, List<Article> mList) {
        super(context, adapterItemClickListen, mList);
    }

    /**
     * Passes a null item-click listener to the base; type decides whether edit mode also shows the
     * grey background and delete label, which happens only when it is 1. The three-argument
     * constructor leaves type at 0.
     */
    public ColumnChildAdapter(Context context, List<Article> mList, OnTabsInteractionListener onTabsInteractionListener, int type) {
        this(context, null, mList);
        this.mOnTabsInteractionListener = onTabsInteractionListener;
        this.type = type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding sets the icon and title first, and this method then adjusts padding,
        // background, label and listeners.
        super.onBindViewHolder(holder, position);
        final HomeChildAdapter.ViewHolder mHolder = (HomeChildAdapter.ViewHolder) holder;
        // Padding and background are set again on every bind because one holder can be recycled
        // between edit and normal rows.
        mHolder.itemView.setPadding(8, 8, 8, 8);

        final Article article = (Article) mList.get(position);

        if (type == 1 && isShowDelete) {//编辑频道
            mHolder.itemView.setBackgroundColor(ContextCompat.getColor(cxt, R.color.colorEee));
            mHolder.delLabel.setVisibility(View.VISIBLE);
        } else {
            mHolder.delLabel.setVisibility(View.GONE);
        }

        if (isShowDelete) {
            // Clears the long-press handler that a normal-mode binding may have left on this
            // recycled view.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTabsInteractionListener.onTabInteraction(article);
                }
            });
        } else {
            // Removes the grey background that an edit-mode binding may have left on this recycled
            // view.
            mHolder.itemView.setBackgroundResource(0);
            holder.itemView.setClickable(false);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnTabsInteractionListener.onLongClick();//长按
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }


    /**
     * Only stores the flag; the adapter must rebind its rows before the new mode shows.
     */
    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }


    /**
     * Drags are refused outside delete mode. This reorders the adapter's list (the main grid's is
     * the selected list) by removing and then inserting. For example, moving 1 to 3 in [a,b,c,d]
     * gives [a,c,d,b].
     */
    @Override
    public boolean onItemMove(int fromIndex, int toIndex) {
        if (!isShowDelete)
            return false;
        //首页选中列表数据交换位置
        mList.add(toIndex, mList.remove(fromIndex));
        notifyItemMoved(fromIndex, toIndex);
        return true;
    }
}
