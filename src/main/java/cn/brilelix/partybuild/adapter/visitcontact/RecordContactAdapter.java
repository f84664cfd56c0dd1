/*
 * Lists Contactor items as rows with the visit target's name, an optional phone in brackets, a
 * done or not-done state and the number of visits. Completion comes from getIsCompleted, and only
 * the value 1 means done. A done row dims the add icon and makes its click do nothing. Any other
 * value highlights the icon, and a click opens AddContactActivity_ with the target's name and id.
 * The adapter shares the adapter_record_contact row layout with the instructor record list.
 */
package cn.brilelix.partybuild.adapter.visitcontact;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.visitcontact.AddContactActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.contactor.Contactor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordContactAdapter extends BaseAdapter {

    public RecordContactAdapter(Context mCxt,List mList) {
        super(mCxt,mList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent,R.layout.adapter_record_contact));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        final Contactor contactor = (Contactor) mList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.name.setText(contactor.getVisitObjectName());
        // Both branches set the text so a recycled row never keeps an old phone. A non-empty phone
        // such as "12345" shows as "(12345)".
        if (TextUtils.isEmpty(contactor.getPhone())) {
            viewHolder.phone.setText("");
        } else {
            viewHolder.phone.setText("("+contactor.getPhone()+")");
        }

        // Only the value 1 counts as completed; 0 or any other value falls to the unfinished
        // branch.
        if(1==contactor.getIsCompleted()){
            viewHolder.add.setImageResource(R.drawable.add_normal);
            viewHolder.state.setText("已完成");
            viewHolder.state.setTextColor(ContextCompat.getColor(cxt, R.color.color999));
            // The empty listener replaces any click action a recycled row may carry from an
            // unfinished item.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }else{
            viewHolder.add.setImageResource(R.drawable.add_highlight);
            viewHolder.state.setText("未完成");
            viewHolder.state.setTextColor(ContextCompat.getColor(cxt, R.color.colorPrimary));
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the name, and the Contactor id under "partyVisitId", to openActivity.
                    // The contactor is final, so the listener reads this row's item.
                    Map<String, Object> map = new HashMap<>();
                    map.put("visitObjectName",contactor.getVisitObjectName());
                    map.put("partyVisitId",contactor.getId());
                    cxt.openActivity(AddContactActivity_.class,map);
                }
            });
        }
        // For example, 3 visits shows as "已走访3次".
        viewHolder.hasFinish.setText("已走访"+contactor.getVisits()+"次");
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView add;
        public TextView name;
        public TextView phone;
        public TextView hasFinish;
        public TextView state;

        public ViewHolder(View mView) {
            super(mView);
            this.add = mView.findViewById(R.id.add);
            this.name = mView.findViewById(R.id.name);
            this.phone = mView.findViewById(R.id.phone);
            this.hasFinish = mView.findViewById(R.id.has_finish);
            this.state = mView.findViewById(R.id.state);
        }
    }
}
