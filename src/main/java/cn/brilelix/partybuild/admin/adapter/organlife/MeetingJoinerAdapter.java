/*
 * Shows MeetingJoiner items in adapter_meeting_joiner rows, each with a letter header and a check
 * box. Header visibility is worked out on each bind by scanning for the first member with the same
 * first letter. Checks are read from isSelected by position, and callers reach that map through
 * the getter or replace it through the setter.
 */
package cn.brilelix.partybuild.admin.adapter.organlife;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.admin.data.MeetingJoiner;

import java.util.List;

/**
 * Members sorted by letter, with a letter header over the first member of each letter. The
 * selection is kept by list position in isSelected.
 */
public class MeetingJoinerAdapter extends BaseAdapter {
    /**
     * Positions with no entry read as false, so all rows start unchecked. Keys are positions, so
     * reordering the list without rebuilding this map moves checks onto other members.
     */
    private SparseBooleanArray isSelected = new SparseBooleanArray();

    public MeetingJoinerAdapter(Context cxt, List<MeetingJoiner> list) {
        super(cxt, list);
    }

    public SparseBooleanArray getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map itself; the next bind reads whichever map is current.
     */
    public void setIsSelected(SparseBooleanArray isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The position of the first member whose letter is section, or -1.
     */
    public int getPositionForSection(int section) {
        // Scans linearly from the top, so the first match wins; the list must be grouped by letter
        // for this to mark where groups start. An empty sortLetters throws on charAt.
        for (int i = 0; i < mList.size(); i++) {
            // The char is compared with section as a number, so section 'A' (65) matches members
            // under "A".
            if (((MeetingJoiner) mList.get(i)).getSortLetters().charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_meeting_joiner));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MeetingJoiner joiner = (MeetingJoiner) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        String letter = joiner.getSortLetters();
        // For example, with letters A, A, B, positions 0 and 2 are the first of their letter and
        // show the header, while position 1 hides it. The scan runs on every bind.
        boolean first = position == getPositionForSection(letter.charAt(0));
        viewHolder.catalog.setVisibility(first ? View.VISIBLE : View.GONE);
        viewHolder.catalog.setText(letter);
        viewHolder.name.setText(joiner.getName());
        // Set on every bind because holders are recycled; otherwise a row would keep the check of
        // the member bound before.
        viewHolder.check.setChecked(isSelected.get(position));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView catalog, name;
        CheckBox check;

        ViewHolder(View mView) {
            super(mView);
            catalog = mView.findViewById(R.id.catalog);
            name = mView.findViewById(R.id.name);
            check = mView.findViewById(R.id.check);
        }
    }
}
