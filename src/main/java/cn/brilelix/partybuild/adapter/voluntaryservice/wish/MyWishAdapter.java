/*
 * Binds MicroWish items into adapter_my_wish rows that show title, content and a status label,
 * with a finish button on some rows. The mine flag is fixed at construction and defaults to true
 * in the two-argument constructor; it decides whether the button can appear at all. Tapping the
 * button opens FinishWishActivity_ with the wish's id.
 */
package cn.brilelix.partybuild.adapter.voluntaryservice.wish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.voluntaryservice.wish.FinishWishActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.voluntaryservice.MicroWish;

import java.util.List;

/**
 * Wish rows: title, content and status. In the user's own list a claimed, unfinished wish can be
 * finished.
 */
public class MyWishAdapter extends BaseAdapter {
    /**
     * True for the user's own list; when false, the finish button stays hidden on every row.
     */
    private boolean mine;

    public MyWishAdapter(Context context, List list) {
        this(context, list, true);
    }

    public MyWishAdapter(Context context, List list, boolean mine) {
        super(context, list);
        this.mine = mine;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_my_wish));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Declared final so the click listener created below can capture this row's wish.
        final MicroWish wish = (MicroWish) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(wish.getWishTitle());
        viewHolder.content.setText(wish.getWishContent());
        String status = wish.getWishStatus();
        // Three labels: one for "Finish", one for "Claim", and the third for any other value, null
        // included. equals is called on the literal, so a null status does not throw.
        viewHolder.state.setText("Finish".equals(status) ? "已完成" : "Claim".equals(status) ? "已认领" : "未认领");
        // Only a claimed wish in the user's own list qualifies; a finished wish, or any wish when
        // mine is false, hides the button.
        boolean canFinish = mine && "Claim".equals(status);
        viewHolder.finish.setVisibility(canFinish ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind because holders are recycled; an old listener would
        // still open the wish bound earlier.
        viewHolder.finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cxt.openActivity(FinishWishActivity_.class, "wishId", wish.getId());
            }
        });
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, content, state, finish;

        public ViewHolder(View mView) {
            super(mView);
            title = mView.findViewById(R.id.title);
            content = mView.findViewById(R.id.content);
            state = mView.findViewById(R.id.state);
            finish = mView.findViewById(R.id.finish);
        }
    }
}
