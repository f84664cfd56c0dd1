/*
 * Hosts the tab bar and swaps child fragments into the content frame as tabs are checked. onCreate
 * loads the current user through UserServer; once views are injected, setViews shows the system
 * tabs only for a system user, wires the tab listener and checks a starting tab chosen by user
 * type. Each switch runs in one child transaction that hides every tab fragment already added and
 * then shows the chosen one, adding it on first use. The UserServer created in onCreate is closed
 * in onDestroy.
 */
package cn.brilelix.partybuild.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.admin.fragment.center.AdminCenterFragment;
import cn.brilelix.partybuild.admin.fragment.center.AdminCenterFragment_;
import cn.brilelix.partybuild.admin.fragment.center.ExaminationFragment;
import cn.brilelix.partybuild.admin.fragment.center.ExaminationFragment_;
import cn.brilelix.partybuild.admin.fragment.home.SysHomeFragment;
import cn.brilelix.partybuild.admin.fragment.home.SysHomeFragment_;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.base.BaseFragment;
import cn.brilelix.partybuild.fragment.home.HomeFragment;
import cn.brilelix.partybuild.fragment.home.HomeFragment_;
import cn.brilelix.partybuild.fragment.personal.PersonalFragment;
import cn.brilelix.partybuild.fragment.personal.PersonalFragment_;
import cn.brilelix.partybuild.fragment.voluntaryervice.VoluServiceFragment;
import cn.brilelix.partybuild.fragment.voluntaryervice.VoluServiceFragment_;
import cn.brilelix.partybuild.view.MyTabView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment {
    public static String TAG = MainFragment.class.getName();

    @ViewById
    MyTabView tabview;
    @ViewById
    FrameLayout content;
    private FragmentManager mManager;
    private UserServer mUserServer;
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is loaded before views are injected because setViews reads it twice, and that
        // method needs it non-null since it calls user.getUserType().
        mUserServer = new UserServer();
        user = mUserServer.queryUserFromRealm();
    }

    @AfterViews
    void setViews() {
        tabview.showSystem(User.isSys(user));
        // The child manager nests the tab fragments inside this fragment, so their tags are looked
        // up only among its children.
        mManager = getChildFragmentManager();
        tabview.setOnCheckedChangeListener(new MyTabView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int _Id) {
                FragmentTransaction transaction = mManager.beginTransaction();
                // All six lookups run on every switch, and a null result means that tab has not
                // been added yet in this fragment.
                Fragment homeFragment = mManager.findFragmentByTag(HomeFragment.TAG);
                Fragment voluServiceFragment = mManager.findFragmentByTag(VoluServiceFragment.TAG);
                Fragment personalFragment = mManager.findFragmentByTag(PersonalFragment.TAG);
                Fragment sysHomeFragment = mManager.findFragmentByTag(SysHomeFragment.TAG);
                Fragment examinationFragment = mManager.findFragmentByTag(ExaminationFragment.TAG);
                Fragment adminCenterFragment = mManager.findFragmentByTag(AdminCenterFragment.TAG);
                // Hiding every existing tab first means that, after commit, only the chosen one of
                // the six is visible, whatever was showing before.
                hideFragment(transaction, homeFragment, voluServiceFragment, personalFragment, sysHomeFragment, examinationFragment, adminCenterFragment);
                switch (_Id) {
                    case R.id.homeTab:
                        // A new instance is built on every tap but is only added when no fragment
                        // carries that tag. For example, the first home tap adds HomeFragment_
                        // under HomeFragment.TAG, and later taps just show that same instance.
                        showFragment(transaction, homeFragment, new HomeFragment_(), HomeFragment.TAG);
                        break;
                    case R.id.connectTab:
                        showFragment(transaction, voluServiceFragment, new VoluServiceFragment_(), VoluServiceFragment.TAG);
                        break;
                    case R.id.personalTab:
                        showFragment(transaction, personalFragment, new PersonalFragment_(), PersonalFragment.TAG);
                        break;
                    case R.id.sysHomeTab:
                        showFragment(transaction, sysHomeFragment, new SysHomeFragment_(), SysHomeFragment.TAG);
                        break;
                    case R.id.sysPoliticalExaminationTab:
                        // The isShowTitle=true argument only reaches a fragment that is actually
                        // added, which happens on the first tap; later taps show the instance that
                        // already exists.
                        Fragment fragment = new ExaminationFragment_();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isShowTitle", true);
                        fragment.setArguments(bundle);
                        showFragment(transaction, examinationFragment, fragment, ExaminationFragment.TAG);
                        break;
                    case R.id.sysAdminCenterTab:
                        showFragment(transaction, adminCenterFragment, new AdminCenterFragment_(), AdminCenterFragment.TAG);
                        break;
                }
                // An id that matches no case still commits, which leaves all six tab fragments
                // hidden.
                transaction.commit();
            }
        });

        // The comparison puts the constant first, so a null user type does not throw. A null type
        // and any type other than PartyMember both fall into the else branch and open the system
        // home tab.
        if("PartyMember".equals(user.getUserType())){
            tabview.setOnChecked(R.id.homeTab);//默认聚焦党员社区tab

        }else{
            tabview.setOnChecked(R.id.sysHomeTab);//默认聚焦系统管理员tab
        }
    }


    /**
     * Null entries are tabs never added, and they are skipped because there is nothing to hide.
     */
    private void hideFragment(FragmentTransaction ft, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
    }

    /**
     * Adds newFragment into the content frame under tag when no existing fragment was found, and
     * otherwise shows the existing one. Each tab therefore keeps a single instance that is hidden
     * and shown rather than recreated.
     */
    private void showFragment(FragmentTransaction ft, Fragment fragment, Fragment newFragment, String tag) {
        if (fragment == null) {
            ft.add(R.id.content, newFragment, tag);
        } else {
            ft.show(fragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the UserServer created in onCreate.
        mUserServer.closeRealm();
    }

}
