/*
 * Shows a ten-page swipeable guide made of fixed images. Every page except the last has a skip
 * link and the last has a start button; both close the screen and store "false" as the
 * guide-display preference. All ten page views are inflated once in onCreate, and the pager
 * adapter only adds and removes those cached views. The back key does nothing while the guide is
 * open.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;

public class GameGuideActivity extends BaseActivity {
    private int guideImages[] = {
            R.drawable.game_guide1,
            R.drawable.game_guide2,
            R.drawable.game_guide3,
            R.drawable.game_guide4,
            R.drawable.game_guide5,
            R.drawable.game_guide6,
            R.drawable.game_guide7,
            R.drawable.game_guide8,
            R.drawable.game_guide9,
            R.drawable.game_guide10};
    /**
     * One cached page view per image, filled in onCreate before the adapter is set.
     */
    private View[] guideViews = new View[guideImages.length];

    private ViewPager guidePager;

    @Override
    public void OnColorChanged(int color) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance();
        // Records this screen in the shared ActivityStack.
        ActivityStack.trackActivity(this);
        super.onCreate(savedInstanceState);
        super.setTitle(AppUtils.getStringById(R.string.game_guide));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_guide1);
        guidePager = findViewById(R.id.vp_guide_images);

        for (int i = 0; i < guideImages.length; i++) {
            final int imgRes = guideImages[i];
            View guide = getLayoutInflater().inflate(R.layout.game_guide_item, null);
            ImageView imgView = guide.findViewById(R.id.iv_guide_image);
            TextView jumpToMain = guide.findViewById(R.id.tv_jump);
            Button startGame = guide.findViewById(R.id.btn_start_game);
            imgView.setImageResource(imgRes);
            // Only the last index gets the start button; every earlier page gets the skip link.
            if (i == guideImages.length - 1) {
                jumpToMain.setVisibility(View.GONE);
                startGame.setVisibility(View.VISIBLE);
                startGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameGuideActivity.this.finish();
                          // Storing "false" here and in the skip handler means both exits record
                          // the guide as seen.
                          AppPrefs.getInstance().setGameGuideDisplay("false");
                    }
                });
            } else if (i != guideImages.length - 1) {
                jumpToMain.setVisibility(View.VISIBLE);
                startGame.setVisibility(View.GONE);
                jumpToMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameGuideActivity.this.finish();
                           AppPrefs.getInstance().setGameGuideDisplay("false");
                    }
                });
            }
            guideViews[i] = guide;
        }
        guidePager.setAdapter(new GuidePagerAdapter());
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back action, which would otherwise close the guide.
        return;
    }

    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // getCount equals the image count, so position is already in range and the modulo
            // leaves it unchanged; for example, position 3 gives 3.
            container.removeView(guideViews[position % guideImages.length]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view and returns that same view as the page key, so the identity
            // check in isViewFromObject matches it.
            container.addView(guideViews[position % guideImages.length], 0);
            return guideViews[position % guideImages.length];
        }
    }
}
