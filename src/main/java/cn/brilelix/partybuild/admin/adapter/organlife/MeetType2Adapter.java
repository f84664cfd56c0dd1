/*
 * Shows MetType items in the platform's simple_list_item_1 layout. The root of that layout is
 * itself a TextView, so the holder needs no view lookups.
 */
package cn.brilelix.partybuild.admin.adapter.organlife;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.admin.data.MetType;

import java.util.List;

/**
 * The second-level meeting types of a form; a tap hands the MetType to the listener.
 */
public class MeetType2Adapter extends BaseAdapter {
    public MeetType2Adapter(Context cxt, List<MetType> list) {
        super(cxt, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflateViewLayout(parent, android.R.layout.simple_list_item_1)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The super call comes first. The root view is cast straight to TextView, which works
        // because of the layout inflated above.
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(((MetType) mList.get(position)).getText());
    }
}
