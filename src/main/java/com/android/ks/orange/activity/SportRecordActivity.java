/*
 * Shows sports history in a swipeable pager with a horizontally scrolling radio-button tab strip
 * and a sliding indicator under it. onCreate binds the views, then builds the tabs and adapter,
 * then wires the listeners. setupPager must set tabTitle before the adapter is created, because
 * getCount reads it. Both directions of navigation meet in selectTab: a swipe clicks the matching
 * radio button, and the resulting check change calls selectTab, which moves the indicator, sets
 * the pager page and scrolls the strip. indicatorOffset carries the indicator's last x position
 * between calls, so each animation starts where the previous one ended.
 */
package com.android.ks.orange.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.ks.orange.R;
import com.android.ks.orange.fragment.AllHistoryFragment;
import com.android.ks.orange.fragment.BicycleHistoryFragment;
import com.android.ks.orange.fragment.TreadmillHistoryFragment;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.SyncHorizontalScrollView;

public class SportRecordActivity extends FragmentActivity {

    /**
     * Static, and filled from a string array resource in setupPager; its length is both the tab
     * count and the page count. At least three entries are needed, because selectTab reads the
     * left edge of the third tab.
     */
    public static String[] tabTitle;// table title

    /**
     * These values equal the pager positions that getItem maps to the treadmill page (1) and the
     * bicycle page (2).
     */
    public static final int TREADCURRENT = 1;
    public static final int BICYCLECURRENT = 2;
    /**
     * Bundle key under which getItem passes the tab title to the treadmill fragment.
     */
    public static final String ARGUMENTS_NAME = "arg";

    private SportPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private RadioGroup navRadioGroup;
    private ImageView navIndicator;
    /**
     * indicatorOffset is the indicator's x position after the last selectTab. currentItem is the
     * tab to open first, read from the "currentItem" intent extra with a default of 0.
     */
    private int indicatorOffset = 0, indicatorWidth, currentItem = 0;

    private RelativeLayout navLayout;

    private SyncHorizontalScrollView navScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record);
        bindViews();
        setupPager();
        setupListeners();
    }

    private void bindViews() {
        navLayout = findViewById(R.id.rl_nav);
        navScrollView = findViewById(R.id.mHsv);
        navRadioGroup = findViewById(R.id.rg_nav_content);
        navIndicator = findViewById(R.id.iv_nav_indicator);
        viewPager = findViewById(R.id.mViewPager);
        currentItem = getIntent().getIntExtra("currentItem", 0);
    }

    private void setupPager() {
        tabTitle = getResources().getStringArray(R.array.sport_tab_host_array);
        new ActionBarHelper(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, null).setTitle(R.string.sport_record, this);

        // nav_indicator width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab and the indicator are a third of the screen wide, so three tabs fill one
        // screen; on a 1080-pixel screen each is 360 pixels.
        indicatorWidth = dm.widthPixels / 3;
        ViewGroup.LayoutParams indicatorParams = navIndicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        navIndicator.setLayoutParams(indicatorParams);

        navScrollView.bind(navLayout, this, dm.widthPixels);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        populateTabs();

        pagerAdapter = new SportPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens the requested tab with a zero-length animation so the indicator starts in place.
        selectTab(currentItem, true);
    }

    private void populateTabs() {
        // Clears earlier buttons so that repeated calls do not duplicate the tabs.
        navRadioGroup.removeAllViews();
        RadioButton tabButton = null;
        for (int i = 0; i < tabTitle.length; i++) {
            tabButton = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id equals the index, which lets onCheckedChanged use checkedId as both a child
            // index and a page position.
            tabButton.setId(i);
            tabButton.setText(tabTitle[i]);
            tabButton.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(tabButton);
        }
    }

    private void setupListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (null != navRadioGroup && navRadioGroup.getChildCount() > position) {
                    // Clicking the radio button checks it, which reaches selectTab through the
                    // check-change listener. The bounds check skips pages that have no matching
                    // tab.
                    navRadioGroup.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores ids with no child at that index, such as the -1 that RadioGroup passes
                // when the check is cleared.
                if (navRadioGroup.getChildAt(checkedId) != null) {
                    selectTab(checkedId, false);
                }
            }
        });
    }

    private void selectTab(int position, boolean isImmediate) {
        int screenWidth = AppUtils.getScreenWidth(this);
        // Recomputed here from AppUtils, and it shadows the field; both values are a third of the
        // screen width.
        int indicatorWidth = screenWidth / 3;

        // Animates from the previous offset to the new tab's left edge; with 360-pixel tabs, going
        // from tab 0 to tab 2 slides from 0 to 720.
        TranslateAnimation animation = new TranslateAnimation(indicatorOffset, indicatorWidth * position, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        if (isImmediate) {
            animation.setDuration(0);// disable animation
        } else {
            animation.setDuration(100);
        }
        // Keeps the indicator drawn at the end position after the animation, because the animation
        // does not move the view itself.
        animation.setFillAfter(true);
        navIndicator.startAnimation(animation);
        viewPager.setCurrentItem(position);
        // Saved so that the next call's animation starts from this tab.
        indicatorOffset = indicatorWidth * position;

        // scroll the tab strip relative to the third tab so the selected tab stays visible
        navScrollView.smoothScrollTo((position > 1 ? navRadioGroup.getChildAt(position).getLeft() : 0)
                - navRadioGroup.getChildAt(2).getLeft(), 0);
    }

    /**
     * Creates a new fragment for each position: position 0 shows all history, position 2 shows
     * bicycle history, and every other position shows a treadmill history fragment given that
     * tab's title.
     */
    public class SportPagerAdapter extends FragmentPagerAdapter {

        public SportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment historyFragment = null;
            switch (position) {
                case 0:
                    historyFragment = new AllHistoryFragment();

                    break;
                case 2:
                    historyFragment = new BicycleHistoryFragment();
                    break;
                default:
                    // Reached for position 1 and for any position above 2.
                    historyFragment = new TreadmillHistoryFragment();
                    Bundle args = new Bundle();
                    args.putString(ARGUMENTS_NAME, tabTitle[position]);
                    historyFragment.setArguments(args);
            }
            return historyFragment;
        }

        @Override
        public int getCount() {
            return tabTitle.length;
        }
    }

}
