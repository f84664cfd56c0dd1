/*
 * Binds Article items into cells that show an optional drawable icon and a title, and gives each
 * holder selection feedback through ItemTouchHelperViewHolder. HomeAdapter uses it for its grid
 * sections, and ColumnChildAdapter extends it to control the delete label that the holder looks
 * up. This class never changes that label itself.
 */
package cn.brilelix.partybuild.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.helper.ItemTouchHelperViewHolder;
import cn.brilelix.partybuild.data.home.Article;

import java.util.List;

public class HomeChildAdapter extends BaseAdapter {

    public HomeChildAdapter(Context context, BaseAdapter.AdapterItemClickListen listen, List<Article> mList) {
        super(context, mList);
        // Stored in the inherited listener field; HomeAdapter passes itself here.
        mAdapterItemClickListen = listen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_home_child));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Article childData = (Article) mList.get(position);
        ViewHolder mHolder = (ViewHolder) holder;
        // An imgRes of 0 means no drawable, so the icon is hidden. The icon's visibility is set in
        // both branches, so a recycled cell never keeps a stale icon.
        if (childData.getImgRes() != 0) {
            mHolder.icon.setVisibility(View.VISIBLE);
            mHolder.icon.setImageResource(childData.getImgRes());
        } else {
            mHolder.icon.setVisibility(View.GONE);
        }
        mHolder.name.setText(childData.getTitle());
        // The name is marked selected on every bind.
        mHolder.name.setSelected(true);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView delLabel;

        public ViewHolder(View mView) {
            super(mView);
            icon = mView.findViewById(R.id.icon);
            delLabel = mView.findViewById(R.id.del_label);
            name = mView.findViewById(R.id.name);
        }

        @Override
        public void onItemSelected() {
            // Selection greys the cell. onItemClear then applies the shape drawable rather than
            // restoring whichever background the cell had before.
            itemView.setBackgroundResource(R.color.colorEaeaea);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(R.drawable.shape_blank_moreinfo);
        }
    }

}
