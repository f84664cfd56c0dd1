/*
 * Lists InstrCompany items as rows with the enterprise name, a done or not-done state and the
 * number of guides made this year. A company counts as done when its effective yearly guides reach
 * the required number. In that case the add icon is dimmed and clicking it does nothing. Otherwise
 * the icon is highlighted and a click opens InstructorAddActivity_ with the enterprise name and
 * id. The adapter reuses the adapter_record_contact row layout and leaves its phone field empty.
 */
package cn.brilelix.partybuild.adapter.instructor;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.instructor.InstructorAddActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.instructor.InstrCompany;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstructorRecordAdapter extends BaseAdapter {

    public InstructorRecordAdapter(Context mCxt,List mList) {
        super(mCxt,mList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent,R.layout.adapter_record_contact));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        final InstrCompany company = (InstrCompany)mList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.name.setText(company.getAccreditEnterpriseName());
        viewHolder.phone.setText("");

        // A company is done when its effective guides are at least the required ones: 3 of 3 or 4
        // of 3 is done, while 2 of 3 is not.
        if(company.getObjectYearEffectGuides()>=company.getObjectYearShouldGuides()){
            viewHolder.add.setImageResource(R.drawable.add_normal);
            viewHolder.state.setText("已完成");
            viewHolder.state.setTextColor(ContextCompat.getColor(cxt, R.color.color999));
            // An empty listener is still set so that a recycled row does not keep the click action
            // it had for an unfinished company.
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
                    // The map passes the enterprise name, and the company id under
                    // "guideObjectId", as extras to openActivity. The company is a final local, so
                    // the listener reads this row's item.
                    Map<String, Object> map = new HashMap<>();
                    map.put("accreditEnterpriseName",company.getAccreditEnterpriseName());
                    map.put("guideObjectId",company.getId());
                    cxt.openActivity(InstructorAddActivity_.class,map);
                }
            });
        }
        // Shows the effective count; for example, 2 becomes "已指导2次".
        viewHolder.hasFinish.setText("已指导"+company.getObjectYearEffectGuides()+"次");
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
