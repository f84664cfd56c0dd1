/*
 * Lists articles as rows with a title, an optional image, a date and a divider line, choosing an
 * image or no-image layout for each row by whether its image URL is empty. HomeAdapter clears
 * every article's image before it builds this adapter, so the rows it creates always use the
 * no-image layout.
 */
package cn.brilelix.partybuild.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.home.Article;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HomeActicleAdapter extends BaseAdapter {
    public HomeActicleAdapter(Context cxt, List mList) {
        super(cxt, mList);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty image gives TYPE_NO_IMG's ordinal (1), and anything else gives
        // TYPE_IMG's (0).
        return TextUtils.isEmpty(((Article) mList.get(position)).getImg()) ?  ITEM_TYPE.TYPE_NO_IMG.ordinal() : ITEM_TYPE.TYPE_IMG.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE.TYPE_NO_IMG.ordinal()){
            return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_article_no_img));
        }else{
            return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_article));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Article childData = (Article) mList.get(position);
        ViewHolder mHolder = (ViewHolder) holder;
        mHolder.mTitle.setText(childData.getTitle());
        String imgUrl = childData.getImg();
        // Uses the same test as the view type, so an image is loaded only into rows inflated with
        // the image layout.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            showPic(imgUrl,mHolder.mIcon);
            mHolder.mIcon.setVisibility(View.VISIBLE);
        } else {
            mHolder.mIcon.setVisibility(View.GONE);
        }
        // Cleared first so a recycled row does not keep an old date. A non-empty date is set after
        // the time and wins, so time "t" with date "d" shows "d".
        mHolder.mDate.setText("");
        if (!TextUtils.isEmpty(childData.getTime())) {
            mHolder.mDate.setText(childData.getTime());
        }
        if(!TextUtils.isEmpty(childData.getDate())){
            mHolder.mDate.setText(childData.getDate());
        }
        // With 3 items only position 2 hides its divider; every other row shows it again in case
        // the holder was recycled.
        if(position == getItemCount()-1){
            mHolder.line.setVisibility(View.GONE);
        }else{
            mHolder.line.setVisibility(View.VISIBLE);
        }
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public SimpleDraweeView mIcon;
        public TextView mDate,line;

        public ViewHolder(View mView) {
            super(mView);
            mTitle = mView.findViewById(R.id.title);
            mIcon = mView.findViewById(R.id.icon);
            mDate = mView.findViewById(R.id.date);
            line = mView.findViewById(R.id.line);
        }
    }

    /**
     * The ordinals serve as the view-type integers.
     */
    protected enum ITEM_TYPE {
        TYPE_IMG,
        TYPE_NO_IMG,
    }
}
