/*
 * Binds LoveRank items from the list held by BaseAdapter into adapter_love_rank rows, one
 * ViewHolder per row. The place shown is taken from the row position, not from the item, so the
 * list must already be in ranking order.
 */
package cn.brilelix.partybuild.adapter.voluntaryservice.love;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.voluntaryservice.LoveRank;

import java.util.List;

/**
 * Ranking rows: place, name, organisation and the count with its unit.
 */
public class LoveRankAdapter extends BaseAdapter {
    public LoveRankAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_love_rank));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // mList is cast item by item, so every element passed to the constructor must be a
        // LoveRank or binding throws ClassCastException.
        LoveRank rank = (LoveRank) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Place is 1-based: position 0 shows 1 and position 9 shows 10.
        viewHolder.place.setText(String.valueOf(position + 1));
        viewHolder.name.setText(rank.getName());
        viewHolder.organ.setText(rank.getOrganName());
        // Count and unit are joined with no space between them, so a count of 12 with unit "h"
        // shows "12h".
        viewHolder.num.setText(rank.getCount() + rank.getUnit());
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView place, name, organ, num;

        public ViewHolder(View mView) {
            super(mView);
            place = mView.findViewById(R.id.place);
            name = mView.findViewById(R.id.name);
            organ = mView.findViewById(R.id.organ);
            num = mView.findViewById(R.id.num);
        }
    }
}
