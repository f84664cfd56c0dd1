/*
 * Binds each help object's name and sort letter and shows the letter header only on the first row
 * that has that letter; this relies on the list being ordered so that equal letters sit together.
 */
package cn.brilelix.partybuild.adapter.help;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.help.Helpor;

/** Help objects sorted by letter, each letter's first row under its letter. */
public class HelporAdapter extends BaseAdapter {

    public HelporAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_helpor));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Helpor helpor = (Helpor) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setText(helpor.getHelpObjectName());
        viewHolder.catalog.setText(helpor.getSortLetters());
        // For letters A, A, B the first A is at row 0, so row 1 hides its header while rows 0 and
        // 2 show theirs; getSortLetters must not be empty, since charAt(0) is taken.
        boolean first = position == getPositionForSection(helpor.getSortLetters().charAt(0));
        viewHolder.catalog.setVisibility(first ? View.VISIBLE : View.GONE);
    }

    /** The first row under the letter, or -1. */
    public int getPositionForSection(int section) {
        // A linear scan, so each bind costs one pass over the list.
        for (int i = 0; i < mList.size(); i++) {
            if (((Helpor) mList.get(i)).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView catalog;
        TextView name;

        ViewHolder(View mView) {
            super(mView);
            catalog = mView.findViewById(R.id.catalog);
            name = mView.findViewById(R.id.name);
        }
    }
}
