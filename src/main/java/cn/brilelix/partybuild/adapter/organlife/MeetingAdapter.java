/*
 * Builds rows on the platform's two-line list layout and fills them from Meeting items, with the
 * theme on the first line.
 */
package cn.brilelix.partybuild.adapter.organlife;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.organlife.Meeting;

import java.util.List;

/**
 * Meeting rows: the theme over the type and time.
 */
public class MeetingAdapter extends BaseAdapter {
    public MeetingAdapter(Context cxt, List<Meeting> list) {
        super(cxt, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract, so
        // the text views are found again on each bind.
        return new RecyclerView.ViewHolder(inflateViewLayout(parent, android.R.layout.simple_list_item_2)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Keep the base call: it sets the row click that hands over this Meeting.
        super.onBindViewHolder(holder, position);
        Meeting meeting = (Meeting) mList.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(meeting.getTheme());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(meeting.getTypeName() + "  " + meeting.getTimeStr());
    }
}
