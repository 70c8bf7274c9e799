package com.android.ks.orange.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	
	private String mPageName = "";
	
	@Override
	public void onPause() {
		super.onPause();
		getClassName();
		// Recomputed from the class name, so start and end events always carry the same page name.
		MobclickAgent.onPageEnd(mPageName);
	}
	
	public void getClassName(){
		mPageName = getClass().getName();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getClassName();
		MobclickAgent.onPageStart(mPageName);
	}
	
	
	public void setTitle(String title){
		mPageName = title;
	}
	
}
