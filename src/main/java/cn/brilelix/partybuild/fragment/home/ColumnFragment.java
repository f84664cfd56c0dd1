/*
 * Lets the user choose which columns appear on the home page. It picks either the system user's or
 * the ordinary user's static selected and unselected Article lists. The selected list is shown in
 * a draggable four-column grid, and the unselected list is split by type into a party-member grid
 * and a party-work grid. A tap moves an item between the static lists, keeping one to seven
 * selected, then rebuilds the split lists and refreshes all three grids. The non-system lists are
 * the same ones HomeFragment merges server data into and shows.
 */
package cn.brilelix.partybuild.fragment.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.adapter.helper.OnStartDragListener;
import cn.brilelix.partybuild.adapter.helper.SimpleItemTouchHelperCallback;
import cn.brilelix.partybuild.adapter.home.ColumnChildAdapter;
import cn.brilelix.partybuild.commoninterface.OnTabsInteractionListener;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.base.BaseFragment;
import cn.brilelix.partybuild.util.Loger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_column)
public class ColumnFragment extends BaseFragment implements OnStartDragListener {
    public static final String TAG = ColumnFragment.class.getSimpleName();

    ColumnChildAdapter mainColumnChildAdapter;
    ColumnChildAdapter memberColumnChildAdapter;
    ColumnChildAdapter workColumnChildAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * This list and partyMember are only ever cleared and refilled in place by setUnSelectData.
     * That keeps the adapters holding them seeing the current contents.
     */
    private List<Article> partyWork = new ArrayList<>();
    private List<Article> partyMember = new ArrayList<>();
    // The system user's home keeps its own column lists.
    private List<Article> selected, unselected;
    UserServer mUserServer = new UserServer();

    @ViewById
    TextView edit;
    @ViewById
    TextView remind;
    @ViewById(R.id.main_column)
    RecyclerView mainColumn;
    @ViewById(R.id.member_column)
    RecyclerView memberColumn;
    @ViewById(R.id.work_column)
    RecyclerView workColumn;

    @AfterViews
    void setViews() {
        // Decides once, when views are set, which pair of static lists this screen edits.
        boolean sys = User.isSys(mUserServer.queryUserFromRealm());
        selected = sys ? Article.selectedArticleListSys : Article.selectedArticleList;
        unselected = sys ? Article.unselectedArticleListSys : Article.unselectedArticleList;
        // Each grid shows four items per row.
        mainColumn.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        memberColumn.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        workColumn.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // The main adapter holds the static selected list itself, so edits to that
        // list show after a notify. The last argument differs per grid: 1, 2 and 3.
        mainColumnChildAdapter = new ColumnChildAdapter(getActivity(), selected, new OnTabsInteractionListenerImpl(), 1);
        mainColumn.setAdapter(mainColumnChildAdapter);


        // Must run before the member and work adapters are built, so that they start with the
        // split contents.
        setUnSelectData();
        memberColumnChildAdapter = new ColumnChildAdapter(getActivity(), partyMember, new OnTabsInteractionListenerImpl(), 2);
        memberColumn.setAdapter(memberColumnChildAdapter);
        workColumnChildAdapter = new ColumnChildAdapter(getActivity(), partyWork, new OnTabsInteractionListenerImpl(), 3);
        workColumn.setAdapter(workColumnChildAdapter);

        // Only the main grid gets drag support. onStartDrag forwards drag requests to this helper.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mainColumnChildAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mainColumn);
    }

    /**
     * Items typed "partyMember" go to the member grid. Every other type, including a null type,
     * goes to the work grid.
     */
    private void setUnSelectData() {
        partyMember.clear();
        partyWork.clear();

        for (Article article : unselected) {
            if ("partyMember".equals(article.getType())) {
                partyMember.add(article);
            } else {
                partyWork.add(article);
            }
        }
    }

    @Click
    void edit() {
        // Toggles on the button's current text. "编辑" switches into edit mode, showing the reminder
        // and delete marks. Any other text switches back to "编辑" and hides them.
        if (edit.getText().equals("编辑")) {
            edit.setText("完成");
            remind.setVisibility(View.VISIBLE);
            showDelRefresh(true);
        } else {
            edit.setText("编辑");
            remind.setVisibility(View.INVISIBLE);
            showDelRefresh(false);
        }
    }

    /**
     * The delete flag is set on all three adapters and each one redraws, so every grid changes
     * mode together.
     */
    private void showDelRefresh(boolean show) {
        mainColumnChildAdapter.setShowDelete(show);
        memberColumnChildAdapter.setShowDelete(show);
        workColumnChildAdapter.setShowDelete(show);
        mainColumnChildAdapter.notifyDataSetChanged();
        memberColumnChildAdapter.notifyDataSetChanged();
        workColumnChildAdapter.notifyDataSetChanged();
    }

    /**
     * 拖动
     *
     * @param viewHolder
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUserServer.closeRealm();
    }

    /**
     * One instance goes to each adapter, and a tap is handled the same way whichever grid it came
     * from.
     */
    class OnTabsInteractionListenerImpl implements OnTabsInteractionListener {
        @Override
        public void onTabInteraction(Article childData) {
            Loger.d(childData);
            // With one item selected, tapping it is refused. With seven selected, tapping an
            // unselected item is refused. Tapping a selected item at seven is allowed and leaves
            // six.
            if (selected.size() == 1 && selected.contains(childData)) {
                showToastInUI(getActivity(), "至少选择一个");
            } else if (selected.size() == 7 && unselected.contains(childData)) {
                showToastInUI(getActivity(), "最多选择七个");
            } else {
                // Removing puts the item at the end of unselected, and adding puts it at the end
                // of selected, so it appears last in its new grid.
                if (selected.contains(childData)) {
                    selected.remove(childData);
                    unselected.add(childData);
                    setUnSelectData();
                } else {
                    unselected.remove(childData);
                    selected.add(childData);
                    setUnSelectData();
                }
                // All three grids are refreshed because the item leaves one grid and enters
                // another.
                mainColumnChildAdapter.notifyDataSetChanged();
                memberColumnChildAdapter.notifyDataSetChanged();
                workColumnChildAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLongClick() {
            edit.setText("完成");
            remind.setVisibility(View.VISIBLE);
            showDelRefresh(true);
        }
    }


}
