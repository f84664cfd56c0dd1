/*
 * Binds helped people (Helpor) to rows of the adapter_record_contact layout with name, completion
 * state and the number of help visits. For entries not yet completed the add icon opens
 * AddHelpActivity_ with the person's name and partyHelpId so a new help entry can be made.
 * Completed entries get a grey state label and an add icon whose click does nothing.
 */
package cn.brilelix.partybuild.adapter.help;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.help.AddHelpActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.help.Helpor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordHelpAdapter extends BaseAdapter {

    public RecordHelpAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_record_contact));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Helpor helpor = (Helpor) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.name.setText(helpor.getHelpObjectName());
        // The phone view is blanked on every bind, so a recycled row never keeps earlier text.
        viewHolder.phone.setText("");
        // Only isCompleted equal to 1 counts as finished; any other value falls to the unfinished
        // branch.
        if (1 == helpor.getIsCompleted()) {
            viewHolder.add.setImageResource(R.drawable.add_normal);
            viewHolder.state.setText("已完成");
            viewHolder.state.setTextColor(ContextCompat.getColor(cxt, R.color.color999));
            // The empty listener still replaces one left by an earlier bind of this recycled
            // holder, so a completed row never opens the add screen.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            viewHolder.add.setImageResource(R.drawable.add_highlight);
            viewHolder.state.setText("未完成");
            viewHolder.state.setTextColor(ContextCompat.getColor(cxt, R.color.colorPrimary));
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These entries become extras of AddHelpActivity_: the display name and
                    // partyHelpId, the latter taken from the Helpor id.
                    Map<String, Object> map = new HashMap<>();
                    map.put("helpObjectName", helpor.getHelpObjectName());
                    map.put("partyHelpId", helpor.getId());
                    cxt.openActivity(AddHelpActivity_.class, map);
                }
            });
        }

        // Shows the help count; for example getHelps() of 3 gives 已帮扶3次.
        viewHolder.hasFinish.setText("已帮扶" + helpor.getHelps() + "次");
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView hasFinish;

        public TextView state;
        public ImageView add;

        public ViewHolder(View mView) {
            super(mView);

            add = mView.findViewById(R.id.add);
            name = mView.findViewById(R.id.name);
            phone = mView.findViewById(R.id.phone);
            hasFinish = mView.findViewById(R.id.has_finish);
            state = mView.findViewById(R.id.state);
        }
    }
}
