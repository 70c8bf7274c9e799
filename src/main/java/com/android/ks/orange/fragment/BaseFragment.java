package com.android.ks.orange.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	
	private String mPageName = "";
	
	@Override
	public void onPause() {
		super.onPause();
		if ("".equals(mPageName)) usePageNameFromClass();
		// Falls back to the class name only when no title was set, so a custom title is kept.
		MobclickAgent.onPageEnd(mPageName);
	}
	
	public void usePageNameFromClass(){
		mPageName = getClass().getName();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if ("".equals(mPageName)) usePageNameFromClass();
		MobclickAgent.onPageStart(mPageName);
	}
	
	
	public void setTitle(String title){
		mPageName = title;
	}
	
}
