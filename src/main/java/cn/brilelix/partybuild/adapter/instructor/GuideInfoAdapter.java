/*
 * Fills each adapter_guide_info row with a GuideInfo's title and date. The items in mList must be
 * GuideInfo, since each bind casts them.
 */
package cn.brilelix.partybuild.adapter.instructor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.instructor.GuideInfo;

import java.util.List;

/**
 * The guide records of one guide object: title and date; a row click goes to the adapter's listener.
 */
public class GuideInfoAdapter extends BaseAdapter {

    public GuideInfoAdapter(Context mCxt, List mList) {
        super(mCxt, mList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_guide_info));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Keep the base call: it attaches the click that passes this row's item to the listener.
        super.onBindViewHolder(holder, position);
        GuideInfo guideInfo = (GuideInfo) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(guideInfo.getGuideTitle());
        viewHolder.time.setText(guideInfo.getGuideDate());
    }

    /**
     * Holds the two text views, so they are looked up once per row view rather than on every bind.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, time;

        ViewHolder(View mView) {
            super(mView);
            title = mView.findViewById(R.id.title);
            time = mView.findViewById(R.id.time);
        }
    }
}
