package cn.brilelix.partybuild.adapter.base;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.net.Constants;

/**
 * RecyclerView adapter over mList. A row click hands the row's item to the listener set by
 * setAdapterItemClickListen (subclasses call super.onBindViewHolder for it).
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected BaseActivity cxt;
    protected List mList;
    protected AdapterItemClickListen mAdapterItemClickListen;

    public BaseAdapter(Context context, List list) {
        cxt = (BaseActivity) context;
        mList = list;
    }

    public interface AdapterItemClickListen {
        void onAdapterItemClickListen(Object object);
    }

    public void setAdapterItemClickListen(AdapterItemClickListen listen) {
        mAdapterItemClickListen = listen;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /** Sets the row click, which hands the listener the item this row shows. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = mList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterItemClickListen != null) {
                    mAdapterItemClickListen.onAdapterItemClickListen(item);
                }
            }
        });
    }

    protected View inflateViewLayout(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(cxt).inflate(layoutId, parent, false);
    }

    /** Moves a dragged row; answers whether it moved. */
    @SuppressWarnings("unchecked")
    public boolean onItemMove(int fromIndex, int toIndex) {
        mList.add(toIndex, mList.remove(fromIndex));
        notifyItemMoved(fromIndex, toIndex);
        return true;
    }

    /** Loads an image: an address, a local path, or a path on the app's server. */
    protected void showPic(String url, SimpleDraweeView view) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(Constants.HOST_API + url);
        }
        view.setImageURI(uri);
    }
}
