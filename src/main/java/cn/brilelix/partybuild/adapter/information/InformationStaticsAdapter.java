/*
 * Binds a list of InformationStatics records to table-like rows, each showing a 1-based row
 * number, the appended person's name, and the monthly and yearly counts. onCreateViewHolder
 * inflates the row layout, and the inner ViewHolder looks up its four text views once.
 * onBindViewHolder then only casts the list item at that position and writes its text. Rows
 * alternate between two background colours by position.
 */
package cn.brilelix.partybuild.adapter.information;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.information.InformationStatics;

import java.util.List;

/**
 * 信息录用人统计adapter
 */
public class InformationStaticsAdapter extends BaseAdapter {

    public InformationStaticsAdapter(Context mCxt, List mList) {
        super(mCxt, mList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_information_statics));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final InformationStatics informationStatics = (InformationStatics) mList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Even positions get the gray colour and odd ones white, so position 0 is gray, 1 is white
        // and 2 is gray. Both branches set a colour because a recycled row keeps its previous one.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(cxt, R.color.colorEaeaea));
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(cxt, R.color.colorWhite));
        }

        // The name is cleared first so a recycled row never shows the previous item's name when
        // this item's name is null or empty.
        viewHolder.name.setText("");
        if (!TextUtils.isEmpty(informationStatics.getAppendPerson())) {
            viewHolder.name.setText(informationStatics.getAppendPerson());
        }
        // The shown number is the position plus one, so the first row reads "1".
        viewHolder.num.setText("" + (position + 1));
        viewHolder.monthCount.setText("" + informationStatics.getMonthCount());
        viewHolder.yearCount.setText("" + informationStatics.getYearCount());
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView num;
        public TextView monthCount;
        public TextView yearCount;

        public ViewHolder(View mView) {
            super(mView);
            this.num = mView.findViewById(R.id.num);
            this.name = mView.findViewById(R.id.name);
            this.monthCount = mView.findViewById(R.id.monthCount);
            this.yearCount = mView.findViewById(R.id.yearCount);
        }
    }
}
