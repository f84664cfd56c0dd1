package cn.brilelix.partybuild.fragment.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationStaticsFragment_ extends InformationStaticsFragment implements HasViews, OnViewChangedListener {

    public static final String URL_ARG = "_url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is active only during onCreate, so init_ registers this
        // fragment on it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView this returns null, so any view lookup then
        // yields null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply the view. The @EFragment layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_information_statics, container, false);
        }
        return contentView_;
    }

    /**
     * Release the references to the views.
     * This will force you to redo the injections and lookup the views in
     * onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released so a detached fragment does not keep its old hierarchy. onViewChanged
        // looks them up again for the next view.
        contentView_ = null;
        xrecycleview = null;
        buffer = null;
        noData = null;
        num = null;
        name = null;
        monthCount = null;
        yearCount = null;
        header = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields and runs setup only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        xrecycleview = ((XRecyclerView) hasViews.internalFindViewById(R.id.xrecycleview));
        buffer = ((LinearLayout) hasViews.internalFindViewById(R.id.buffer));
        noData = ((TextView) hasViews.internalFindViewById(R.id.noData));
        num = ((TextView) hasViews.internalFindViewById(R.id.num));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        monthCount = ((TextView) hasViews.internalFindViewById(R.id.monthCount));
        yearCount = ((TextView) hasViews.internalFindViewById(R.id.yearCount));
        header = ((LinearLayout) hasViews.internalFindViewById(R.id.header));
        // Every field is bound before setup. setUpViews runs before setViews, so styling in
        // setViews comes last.
        setUpViews();
        setViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // _url is set only when the key is present; otherwise it keeps its current value.
            if (args_.containsKey(URL_ARG)) {
                _url = args_.getString(URL_ARG);
            }
        }
    }

    @Override
    protected void loadError() {
        // Two nested posts, so the base loadError runs two message-queue passes later, even when
        // this is called on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {

                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {

                        InformationStaticsFragment_.super.loadError();
                    }
                }, 0L);
            }
        }, 0L);
    }

    @Override
    protected void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InformationStaticsFragment_.super.refreshView();
            }
        }, 0L);
    }

    /**
     * Posted to the UI thread. Called from loadData, it runs before the refreshView queued just
     * after it.
     */
    @Override
    void parseMenus(final String servData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InformationStaticsFragment_.super.parseMenus(servData);
            }
        }, 0L);
    }

    @Override
    protected void loadData() {
        // The task id matches the one onDestroy cancels.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("InformationStaticsFragment_loadData", 0L, "") {
            @Override
            public void execute() {
                try {
                    InformationStaticsFragment_.super.loadData();
                } catch (Throwable e) {
                    // Exceptions from the base loadData go to the default uncaught handler instead
                    // of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, InformationStaticsFragment> {


        @Override
        public InformationStaticsFragment build() {
            // Returns the subclass so this wiring applies; a plain InformationStaticsFragment
            // would get no views or arguments.
            InformationStaticsFragment_ fragment_ = new InformationStaticsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ _url(String _url) {
            // Stored under URL_ARG, the key injectFragmentArguments_ reads back.
            args.putString(URL_ARG, _url);
            return this;
        }

    }

}
