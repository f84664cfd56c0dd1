/*
 * Binds each PicItem of the list to a thumbnail cell. The item named default_selector010 gets the
 * add drawable as placeholder and no image, and every other item has its path handed to
 * BaseAdapter's showPic. A cell's check mark shows only when the public checked list holds that
 * same item, and setting checked to null hides all marks.
 */
package cn.brilelix.partybuild.picture.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.picture.data.PicItem;

/**
 * Picture thumbnails, local files or server addresses; the item named "default_selector010" shows
 * as the add cell. When checked is set, chosen items show a mark.
 */
public class PhotoMiniAdapter extends BaseAdapter {
    /**
     * Searched with contains, and PicItem does not override equals, so this must hold the very
     * objects in the adapter's list.
     */
    public List<PicItem> checked;

    public PhotoMiniAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_photo_mini));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The list must hold only PicItem objects, or this cast throws.
        PicItem picItem = (PicItem) mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if ("default_selector010".equals(picItem.getName())) {
            viewHolder.pic.getHierarchy().setPlaceholderImage(R.drawable.default_selector010);
            // Clearing the URI keeps a recycled cell from still showing an earlier picture over
            // the add drawable.
            viewHolder.pic.setImageURI((Uri) null);
        } else {
            // Drops the add drawable a recycled cell may still carry.
            viewHolder.pic.getHierarchy().setPlaceholderImage(null);
            showPic(picItem.getPath(), viewHolder.pic);
        }
        viewHolder.check.setVisibility(checked != null && checked.contains(picItem) ? View.VISIBLE : View.GONE);
    }

    public void show(PicItem picItem, SimpleDraweeView view) {
        showPic(picItem.getPath(), view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView pic;
        View check;

        ViewHolder(View mView) {
            super(mView);
            pic = mView.findViewById(R.id.pic);
            check = mView.findViewById(R.id.check);
        }
    }
}
