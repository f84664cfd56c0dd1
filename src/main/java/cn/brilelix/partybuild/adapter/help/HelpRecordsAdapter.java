/*
 * Binds help records to rows of the adapter_visit_records layout, showing step, date, address and
 * a finished or unfinished tag. The owner passes a DelClickListener at construction, and each
 * row's delete icon hands that row's HelpRecord to it; the adapter itself removes nothing.
 */
package cn.brilelix.partybuild.adapter.help;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.help.HelpRecord;

import java.util.List;

public class HelpRecordsAdapter extends BaseAdapter {

    private DelClickListener mDelClickListener;

    public HelpRecordsAdapter(Context context, List list, DelClickListener delClickListener) {
        super(context, list);
        this.mDelClickListener = delClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_visit_records));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final HelpRecord helpRecord = (HelpRecord) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.name.setText(helpRecord.getHelpStep());
        viewHolder.time.setText("时间：" + helpRecord.getHelpDate());
        viewHolder.address.setText("地点：" + helpRecord.getHelpAddress());
        // Set on every bind and capturing the final record, so a recycled holder reports the
        // record now at this position, not one from an earlier bind.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelClickListener.onDelClickListener(helpRecord);
            }
        });

        // Only isFinished equal to 1 counts as done; 0 or any other value shows the unfinished
        // tag.
        if (helpRecord.getIsFinished() == 1) {
            viewHolder.state.setText("[已办结]");
        } else {
            viewHolder.state.setText("[未办结]");
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView address;
        public TextView time;

        public TextView state;
        public ImageView del;

        public ViewHolder(View mView) {
            super(mView);

            del = mView.findViewById(R.id.del);
            state = mView.findViewById(R.id.state);
            name = mView.findViewById(R.id.name);
            address = mView.findViewById(R.id.address);
            time = mView.findViewById(R.id.time);
        }
    }

    /**
     * Implemented by the owner to act on a delete tap for the given record.
     */
    public interface DelClickListener {
        void onDelClickListener(HelpRecord helpRecord);
    }
}
