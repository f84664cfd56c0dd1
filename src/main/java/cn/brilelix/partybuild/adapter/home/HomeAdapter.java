/*
 * Builds the home feed from HomeData sections, drawing each one by its show type as an icon grid,
 * an image carousel, or a titled article list with a "more" link. Each section's mobileVOs
 * articles go into a nested adapter or into slider pages created while binding. Nested adapters
 * and slides are therefore rebuilt on every bind rather than kept with the holder. Clicks on grid
 * cells, slides and list rows are forwarded to this adapter's mAdapterItemClickListen.
 */
package cn.brilelix.partybuild.adapter.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.home.MoreArticlesActivity_;
import cn.brilelix.partybuild.activity.infomation.InformationActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.home.HomeData;
import cn.brilelix.partybuild.net.Constants;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends BaseAdapter implements BaseAdapter.AdapterItemClickListen {


    public HomeAdapter(Context cxt, List mList) {
        super(cxt, mList);
    }

    /**
     * Does nothing. The grid binding passes this object to HomeChildAdapter's constructor, then
     * calls setAdapterItemClickListen on the child with mAdapterItemClickListen.
     */
    @Override
    public void onAdapterItemClickListen(Object o) {

    }

    @Override
    public int getItemViewType(int position) {
        // A showType of 1 maps to TYPE_GRID (0) and 2 to TYPE_CAROUSEL (1); any other value, such
        // as 3, maps to TYPE (2).
        return 1 == ((HomeData) mList.get(position)).getShowType() ? ITEM_TYPE.TYPE_GRID.ordinal() : 2 == ((HomeData) mList.get(position)).getShowType() ? ITEM_TYPE.TYPE_CAROUSEL.ordinal() : ITEM_TYPE.TYPE.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.TYPE_GRID.ordinal()) {
            return new ViewHolderGrid(inflateViewLayout(parent, R.layout.adapter_home_grid));
        } else if (viewType == ITEM_TYPE.TYPE_CAROUSEL.ordinal()) {
            return new ViewHolderPager(inflateViewLayout(parent, R.layout.daimajia_sliderlayout));
        } else {
            return new ViewHolder(inflateViewLayout(parent, R.layout.adapter_home_title));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeData homeData = (HomeData) mList.get(position);
        // The holder class follows from the view type chosen in onCreateViewHolder, so instanceof
        // selects the matching section layout.
        if (holder instanceof ViewHolderGrid) {
            ViewHolderGrid mHolder = (ViewHolderGrid) holder;
            // Four columns; the layout manager is replaced on every bind of this holder.
            mHolder.recy.setLayoutManager(new GridLayoutManager(cxt, 4));
            List<Article> articles = homeData.getMobileVOs();
            // When the articles are null, a recycled holder keeps whatever adapter an earlier
            // binding gave it.
            if (articles != null) {
                HomeChildAdapter homeChildAdapter = new HomeChildAdapter(cxt, this, articles);
                mHolder.recy.setAdapter(homeChildAdapter);
                homeChildAdapter.setAdapterItemClickListen(mAdapterItemClickListen);
            }
        } else if (holder instanceof ViewHolderPager) {
            ViewHolderPager mHolder = (ViewHolderPager) holder;
            // An empty or missing list leaves the slider as it was last bound.
            if (homeData.getMobileVOs() != null && homeData.getMobileVOs().size() > 0) {
                // Removes pages from an earlier binding so that rebinding does not append
                // duplicate slides.
                mHolder.sliderLayout.removeAllSliders();
                for (final Article article : homeData.getMobileVOs()) {
                    TextSliderView textSliderView = new TextSliderView(cxt);
                    textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                    textSliderView.description(article.getTitle());
                    String imgUrl = article.getImg();
                    if (imgUrl != null) {
                        // relative image paths are resolved against the server root
                        if(!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")){
                            imgUrl = Constants.HOST_API + imgUrl;
                        }
                        textSliderView.image(imgUrl);
                        // The fallback drawable shows when loading the URL fails; a null URL uses
                        // that drawable directly.
                        textSliderView.error(R.drawable.ic_partybuilding);
                    } else {
                        textSliderView.image(R.drawable.ic_partybuilding);
                    }
                    textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Reports the slide's own article, captured separately in each loop
                            // iteration.
                            mAdapterItemClickListen.onAdapterItemClickListen(article);
                        }
                    });
                    mHolder.sliderLayout.addSlider(textSliderView);
                }
                // Replaces the Accordion preset set in the holder constructor. With more than one
                // slide, position -0.25 pivots the page on its left edge at scaleX 0.75, and 0.25
                // pivots it on its right edge at scaleX 0.75. A single slide is never scaled.
                mHolder.sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                    @Override
                    protected void onTransform(View page, float position) {
                        if (homeData.getMobileVOs().size() > 1) {
                            ViewHelper.setPivotX(page, position < 0 ? 0 : page.getWidth());
                            ViewHelper.setScaleX(page, position < 0 ? 1f + position : 1f - position);
                        }
                    }
                });
                // Moves the indicator to the bottom centre, overriding the Right_Bottom value from
                // the holder constructor.
                mHolder.sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            }
        } else {
            ViewHolder mHolder = (ViewHolder) holder;
            mHolder.title.setText(homeData.getTitle());
            List<Article> articles = homeData.getMobileVOs();
            if (articles != null) {
                // Changes the shared Article objects inside homeData, so their images stay null on
                // later binds too.
                for (Article article : articles) {
                    article.setImg(null);
                }
                HomeActicleAdapter homeActicleAdapter = new HomeActicleAdapter(cxt, articles);
                mHolder.recy.setLayoutManager(new LinearLayoutManager(cxt));
                mHolder.recy.setAdapter(homeActicleAdapter);
                homeActicleAdapter.setAdapterItemClickListen(mAdapterItemClickListen);
                // The link is made visible only for sections whose article list is not null.
                mHolder.moree.setVisibility(View.VISIBLE);
                mHolder.moree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One fixed section title opens InformationActivity_ with the title as the
                        // "_title" extra. Every other title opens MoreArticlesActivity_ with a map
                        // holding its title and url.
                        if ("党建资讯".equals(homeData.getTitle())) {
                            cxt.openActivity(InformationActivity_.class, "_title", homeData.getTitle());
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", homeData.getTitle());
                            map.put("url", homeData.getUrl());
                            cxt.openActivity(MoreArticlesActivity_.class, map);
                        }
                    }
                });
            }
        }
    }

    class ViewHolderPager extends RecyclerView.ViewHolder {

        private SliderLayout sliderLayout;

        public ViewHolderPager(View mView) {
            super(mView);
            // The inflated root must itself be a SliderLayout for this cast to work. Each holder
            // is set up once with the Accordion transformer, a right-bottom indicator, the
            // description animation and a 4000 ms duration; binding later overrides the
            // transformer and indicator.
            sliderLayout = (SliderLayout) mView;
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(4000);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,moree;
        LinearLayout more;
        RecyclerView recy;

        public ViewHolder(View mView) {
            super(mView);
            title = mView.findViewById(R.id.title);
            recy = mView.findViewById(R.id.recy);
            moree = mView.findViewById(R.id.moree);
            more = mView.findViewById(R.id.more);
        }
    }

    protected class ViewHolderGrid extends RecyclerView.ViewHolder {
        RecyclerView recy;

        public ViewHolderGrid(View mView) {
            super(mView);
            recy = mView.findViewById(R.id.recy);
        }
    }

    /**
     * The ordinals are the view-type integers that getItemViewType returns.
     */
    protected enum ITEM_TYPE {
        TYPE_GRID,
        TYPE_CAROUSEL,
        TYPE,
    }
}
