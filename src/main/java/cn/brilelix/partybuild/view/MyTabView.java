/*
 * Bottom navigation bar that inflates two sets of three tabs, member tabs and system tabs, into
 * one LinearLayout and handles all six clicks in onClick. A click on a tab other than the current
 * one clears the selected flag on the children of all six tabs, sets it on the clicked tab's
 * children, then passes the tab's view id to the registered listener. currentId holds the last
 * chosen id and is shared by onClick, setOnChecked and showSystem, while showSystem decides which
 * set is visible.
 */
package cn.brilelix.partybuild.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brilelix.partybuild.R;

public class MyTabView extends LinearLayout implements View.OnClickListener {
	private LinearLayout homeTab;
    private LinearLayout personalTab;
    private LinearLayout connectTab;
    private LinearLayout bottomBarMemberRoot;
    
    private LinearLayout sysHomeTab;
    private LinearLayout sysPoliticalExaminationTab;
    private LinearLayout sysAdminCenterTab;
    private LinearLayout bottomBarSystemRoot;
    
    /**
     * Id of the last chosen tab; onClick compares against it to skip repeat clicks, so any path
     * that changes the tab must keep it in step.
     */
    private int currentId;
    private OnCheckedChangeListener mOnCheckedChangeListener;

	public MyTabView(Context context) {
		super(context);
		// Only this constructor presets the home tab id; with the attribute constructor currentId
		// starts at 0, so the first click on any tab gets through.
		currentId = R.id.homeTab;
		init(context);
	}
	
	public MyTabView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		
		// Inflated with no parent, then added with lp, so the inflated root fills the width and
		// wraps its height.
		View v = LayoutInflater.from(context).inflate(R.layout.view_mytab, null);
        addView(v, lp);
        
        homeTab = v.findViewById(R.id.homeTab);
        personalTab = v.findViewById(R.id.personalTab);
        connectTab = v.findViewById(R.id.connectTab);
        
        sysHomeTab = v.findViewById(R.id.sysHomeTab);
        sysPoliticalExaminationTab = v.findViewById(R.id.sysPoliticalExaminationTab);
        sysAdminCenterTab = v.findViewById(R.id.sysAdminCenterTab);
        
        bottomBarMemberRoot = v.findViewById(R.id.bottomBarMemberRoot);
        bottomBarSystemRoot = v.findViewById(R.id.bottomBarSystemRoot);
        
        homeTab.setOnClickListener(this);
        personalTab.setOnClickListener(this);
        connectTab.setOnClickListener(this);
        
        sysHomeTab.setOnClickListener(this);
        sysPoliticalExaminationTab.setOnClickListener(this);
        sysAdminCenterTab.setOnClickListener(this);
	}
	
	/**
	 * Selection goes to the tab's direct children, not the tab itself, so each child's own
	 * selector state changes together.
	 */
	private void setSelectedState(LinearLayout layout, boolean isSelected){
		for (int i = 0; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setSelected(isSelected);
		}
	}
	
	private void setClickTab(LinearLayout layout){
		setSelectedState(homeTab, false);
        setSelectedState(personalTab, false);
        setSelectedState(connectTab, false);
        
        setSelectedState(sysHomeTab, false);
        setSelectedState(sysPoliticalExaminationTab, false);
        setSelectedState(sysAdminCenterTab, false);
        
        // Every tab is cleared first and then this one is set, so exactly one tab stays
        // highlighted even if layout was already selected.
        setSelectedState(layout, true);
	}
	
	@Override
	public void onClick(View v) {
		int _Id = v.getId();

		// Tapping the current tab again neither changes the highlight nor notifies the listener.
		if (currentId == _Id) {
			return;
		}

		currentId = _Id;

		switch (_Id) {
			case R.id.homeTab:// 首页
				setClickTab(homeTab);
				break;
			case R.id.connectTab:// 联络
				setClickTab(connectTab);
				break;
			case R.id.personalTab:// 我
				setClickTab(personalTab);
				break;
			case R.id.sysHomeTab:
				setClickTab(sysHomeTab);
				break;
			case R.id.sysPoliticalExaminationTab:
				setClickTab(sysPoliticalExaminationTab);
				break;
			case R.id.sysAdminCenterTab:
				setClickTab(sysAdminCenterTab);
				break;
			default:
				break;
		}

		// The listener gets the raw view id only after the highlight has changed; with no listener
		// a click just updates the view.
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(_Id);
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
	
	/**
	 * Records the id and notifies the listener without calling setClickTab, so the highlight stays
	 * as it was and a later click on that id is skipped as a repeat.
	 */
	public void setOnChecked(int _Id) {
		currentId = _Id;
		
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(_Id);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE, so the hidden bar keeps its layout space. The set's home tab
	 * becomes the only highlighted tab.
	 */
	public void showSystem(boolean isShow){
		if (isShow) {
			setClickTab(sysHomeTab);
			// currentId follows the new highlight, so a click on this set's home tab right after
			// the switch is skipped.
			currentId = R.id.sysHomeTab;
			bottomBarSystemRoot.setVisibility(View.VISIBLE);
			bottomBarMemberRoot.setVisibility(View.INVISIBLE);
		} else {
			setClickTab(homeTab);
			currentId = R.id.homeTab;
			bottomBarSystemRoot.setVisibility(View.INVISIBLE);
			bottomBarMemberRoot.setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	public interface OnCheckedChangeListener {
        public void onCheckedChanged(int checkedId);
    }
}
