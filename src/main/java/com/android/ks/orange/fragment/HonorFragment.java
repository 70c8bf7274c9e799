/*
 * Shows the user's honor page: level icon, title, diamonds, gold, an animated experience bar, a
 * medal grid, an unread-message badge, and the nickname and avatar. onViewCreated binds the views
 * and reads the honor record stored by SportsDao. If no usable record exists, loadHonorFromServer
 * fetches JSON on a worker thread, replaces the stored record and posts message 0 to mainHandler.
 * The handler rereads the record on the main thread and renders it through showHonorData.
 * showHonorData fills the text views, starts a ten-step bar animation driven by progressRunnable
 * and progressHandler, and rebuilds medalItems for the grid. onResume reloads the nickname and
 * avatar and, on Lollipop and later, recolors the status bar; onPause sets it back.
 */
package com.android.ks.orange.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.adapter.GridDiamondAdapter;
import com.android.ks.orange.activity.HonorDialogActivity;
import com.android.ks.orange.activity.LoadWebViewActivity;
import com.android.ks.orange.activity.PolemoMessageActivity;
import com.android.ks.orange.activity.SettingActivity;
import com.android.ks.orange.activity.UserInfoActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.HorizontalGameProgressView;
import com.android.ks.orange.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章页面
 */
@SuppressLint("NewApi")
public class HonorFragment extends PageTrackingFragment implements View.OnClickListener {
    /**
     * 未读社信数量
     */
    private static TextView unreadMessageView;
    /**
     * Tapping this icon or the unread badge opens the same message screen.
     */
    private ImageView polemoIconView;
    /**
     * 添加头像
     */
    private BorderImageView avatarView;
    /**
     * 昵称
     */
    private TextView nicknameView;
    /**
     * 钻石
     */
    private TextView diamondView;
    /**
     * 金币
     */
    private TextView moneyView;
    /**
     * 等级图片
     */
    private ImageView levelIconView;
    /**
     * 运动积分
     */
    private TextView exerciseValueView;
    /**
     * 距离下一等级
     */
    private TextView nextLevelView;
    /**
     * Its fill runs from 0 toward a maximum of 100 in ten equal steps set up by showHonorData.
     */
    HorizontalGameProgressView progressView;
    private TextView tipView;//荣誉字符串
    private MyGridView honorGridView;//勋章列表
    private ImageView decorImageView;
    private Random random = new Random(System.currentTimeMillis());
    private GridDiamondAdapter medalAdapter;
    /**
     * One map per medal, whose "image" key holds the URL to show. The list is cleared before each
     * reload and appended to in showHonorData.
     */
    private List<Map<String, Object>> medalItems = new ArrayList<Map<String, Object>>();
    private ImageView placeholderImageView;
    private GridView placeholderGridView;

    /**
     * Created with the fragment on the main thread, so the worker thread's message 0 is handled
     * where views may be touched.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A reply that comes after the page was left is already stored for next time.
                    if (!isAdded()) {
                        break;
                    }
                    // The record is reread from the database rather than carried in the message,
                    // so the page shows exactly what was stored.
                    SportsDao dao = new SportsDao();
                    Object[] item = dao.getHonorInfo();
                    showHonorData(item);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setPageName(AppUtils.getStringById(R.string.honor));
        return inflater.inflate(R.layout.frg_honor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first because showHonorData writes into them.
        bindViews();
        medalItems.clear();//清缓存
        SportsDao dao = new SportsDao();
        Object[] item = dao.getHonorInfo();
        // A stored record with more than two fields is rendered at once with no network call; a
        // null or shorter one triggers a download.
        if (item != null && item.length > 2) {
            showHonorData(item);
        } else {
            loadHonorFromServer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadHonorFromServer() {

        // The blocking HTTP call runs on a new thread because Android forbids network access on
        // the main thread. The request URL is USER_HONOR_URL followed by the access token.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseHonor = HttpClientManager.getBodyStatic(ApiUrls.USER_HONOR_URL + AppPrefs.getInstance().getAccessTokenPwd());
                    DebugLog.logDebug(responseHonor);
                    if (responseHonor != null) {//如果有

                        SportsDao dao = new SportsDao();
                        // The stored record is cleared before the JSON is parsed. getString throws
                        // JSONException for any missing key, the catch below only logs it, and no
                        // message is posted in that case.
                        dao.clearHonorInfo();//删除老数据

                        JSONObject json = new JSONObject(responseHonor);
                        String grade = json.getString("grade");//勋章等级
                        String gradeImgUrl = json.getString("gradeImgUrl");//勋章等级图片地址
                        String title = json.getString("title");//勋章等级称谓
                        String gradeInstruction = json.getString("gradeInstruction");//勋章等级说明
                        String nextGrade = json.getString("nextGrade");//下一勋章等级
                        String nextTitle = json.getString("nextTitle");//下一勋章等级称谓
                        String topGrade = json.getString("topGrade");//顶级勋章
                        String fullGrade = json.getString("fullGrade");//满级等级
                        String diamond = json.getString("diamond");//勋章宝石数量
                        String gold = json.getString("gold");//金币
                        String currentLevelExperience = json.getString("currentLevelExperience");//当前等级经验值
                        String currentLevelTotalExperience = json.getString("currentLevelTotalExperience");//当前等级的所有经验
                        String sumExperience = json.getString("sumExperience");
                        String userMedalList = json.getString("userMedalList");//拥有的勋章
                        String updateAt = json.getString("updateAt");//更新时间

                        new SportsDao().insertHonorInfo(grade, gradeImgUrl, title, gradeInstruction, nextGrade, nextTitle, topGrade, fullGrade, diamond, gold, currentLevelExperience, currentLevelTotalExperience, sumExperience, userMedalList, updateAt);
                        // Cleared on this worker thread so the main-thread render starts from an
                        // empty list rather than adding to old medals.
                        medalItems.clear();//清缓存
                        mainHandler.obtainMessage(0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Animation state written by showHonorData and read by the progress handler and runnable:
     * experiencePerTick is the amount added to the bar per tick, and progressTicks counts ticks up
     * to 10.
     */
    int currentExperience = 0;
    int totalExperience = 0;
    float experiencePerTick = 0;
    int progressTicks = 0;


    private void showHonorData(Object[] item) {
        try {
            // The item indexes follow the column order of the record returned by getHonorInfo.
            ImageLoader2.loadImageForFragment(HonorFragment.this, item[3].toString(), levelIconView);//等级获取勋章图片
            tipView.setText(item[5].toString());
            diamondView.setText("  " + item[10].toString());
            // A null or "0" gold value is shown as " 0", otherwise the stored text is shown after
            // two leading spaces.
            moneyView.setText("  " + (item[11] == null || item[11].toString().equals("0") ? " 0" : item[11].toString()));
            // A value of "60" at index 2 is treated as full level. The label shows the full-level
            // text and both experience values are fixed at 2028830, so the bar fills completely.
            if (item[2].toString()!=null&&item[2].toString().equals("60")){//满级
                nextLevelView.setText(R.string.full_up);
                currentExperience=2028830;//满级时的经验值
                totalExperience=2028830;
            }else {
                nextLevelView.setText(getString(R.string.LV) + item[6].toString());//双层判断，防止类型错误出现闪退

                 // org.json returns the text "null" for a JSON null, so that text is treated as 0
                 // like an empty value. A fractional value is truncated, for example "1234.7"
                 // becomes 1234.
                 currentExperience = (StringUtils.isNotEmpty(item[12].toString())&&!"null".equals(item[12].toString())) ? (int)Double.parseDouble(item[12].toString()) : 0;//当前经验值
                 // Same rule as the current value: empty or "null" becomes 0, and a fraction is
                 // truncated.
                 totalExperience = (StringUtils.isNotEmpty(item[13].toString())&&!"null".equals(item[13].toString())) ? (int)Double.parseDouble(item[13].toString()) : 0;//总经验值


            }

            // The bar is animated only when both values are non-zero. Example: current 300 and
            // total 1200 give 300 / 1200 * 10 = 2.5 per tick, and ten ticks fill 25 of 100.
            if (currentExperience != 0 && totalExperience != 0) {
                experiencePerTick = ((float) currentExperience) / ((float) totalExperience) * 10;
                progressTicks = 0;
                progressView.setMaxCount(100);
                progressView.setCurrentCount(0);
                // The first tick runs 100 ms from now, and progressRunnable reschedules itself
                // from there.
                progressHandler.postDelayed(progressRunnable, 100);
            }

            // The label always shows the raw numbers, for example "0/0" when both are missing.
            exerciseValueView.setText(currentExperience + "/" + totalExperience);//经验值
            // Index 15 must hold JSON array text. A JSONException here stops the rest of the
            // render, so neither the grid nor the badge is updated.
            JSONArray array = new JSONArray(item[15].toString());
            JSONObject object = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // The "obtained" flag picks the earned image URL or the not-yet-earned one;
                // optString yields an empty string when the key is absent.
                if (object.optBoolean("obtained")) {
                    // 勋章已获取
                    map.put("image", object.optString("imgUrl"));
                } else {
                    // 勋章未获取
                    map.put("image", object.optString("notObtainedImgUrl"));
                }
                medalItems.add(map);
            }
            this.showMedals();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMedals() {
        // A new adapter is built over the shared list on every render.
        medalAdapter = new GridDiamondAdapter(getActivity(), medalItems);
        honorGridView.setAdapter(medalAdapter);
        medalAdapter.notifyDataSetChanged();

        SportsDao dao = new SportsDao();
        // The badge count is the number of unread messages stored for the current account id.
        setUnreadCount(dao.getUnreadMessages(AppPrefs.getInstance().getAccountId()).size());
    }

    private void bindViews() {
        getView().findViewById(R.id.linear_glod).setOnClickListener(this);
        getView().findViewById(R.id.linear_diamond).setOnClickListener(this);
        avatarView = getView().findViewById(R.id.honor_avatar);
        avatarView.setOnClickListener(this);
        nicknameView = getView().findViewById(R.id.honor_nickname);//昵称
        levelIconView = getView().findViewById(R.id.iv_level);//等级，图片
        diamondView = getView().findViewById(R.id.honor_diamond);//钻石
        moneyView = getView().findViewById(R.id.honor_money);//金币
        tipView = getView().findViewById(R.id.honor_tip);//荣誉字符
        unreadMessageView = getView().findViewById(R.id.tv_noReadMessage);
        polemoIconView = getView().findViewById(R.id.iv_polemo);
        exerciseValueView = getView().findViewById(R.id.honor_exercise_value);
        nextLevelView = getView().findViewById(R.id.honor_next_level);
        honorGridView = getView().findViewById(R.id.hornor_gridView);
        getView().findViewById(R.id.honor_setting).setOnClickListener(this);
        getView().findViewById(R.id.iv_honor).setOnClickListener(this);
        unreadMessageView.setOnClickListener(this);
        polemoIconView.setOnClickListener(this);
        progressView = getView().findViewById(R.id.honor_progress_view);
        // Clears any medals left from an earlier view before the first render.
        medalItems.clear();
    }

    /**
     * 设置未读社信数量
     */
    public void setUnreadCount(int count) {
        // The badge is static and stays null until bindViews runs, so calls made before then do
        // nothing.
        if (unreadMessageView != null) {
            if (count == 0) {
                unreadMessageView.setVisibility(View.GONE);
            } else {
                unreadMessageView.setVisibility(View.VISIBLE);
                // Counts above 99 show "99"; for example 150 unread displays as "99".
                if (count <= 99) {
                    unreadMessageView.setText(count + "");
                } else {
                    unreadMessageView.setText("99");
                }
            }
        }
    }

    /**
     * 登陆后
     */
    private void loadUserInfo() {
        String nickname = CacheManager.getInstance().getString("nickName");
        // The literal text "null" from the cache is treated like an empty nickname and replaced
        // with the default new-user string.
        if (TextUtils.isEmpty(nickname) || "null".equals(nickname) || nickname == null) {
            nickname = getString(R.string.new_user);
        }
        nicknameView.setText(nickname);//默认昵称
        //加载头像
        String url = CacheManager.getInstance().getString("imageUrl");
        // The avatar URL is read again on every resume, so changes made on the profile screen
        // appear on return.
        ImageLoader2.loadAvatar(getActivity(), url, avatarView);
    }

    private void setStatusBarColor(int color) {
        Window window = getActivity().getWindow();
        // A colored status bar needs the translucent flag cleared and the system-bar-background
        // flag set. setStatusBarColor exists only from API 21, which is why both callers check for
        // Lollipop.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.honor_avatar:
                // A shared-element transition named "avatar" animates the avatar view into
                // UserInfoActivity.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), avatarView, "avatar");
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                ActivityCompat.startActivity(getActivity(), intent, compat.toBundle());
                break;
            case R.id.tv_noReadMessage://电报
                startActivity(new Intent(getActivity(), PolemoMessageActivity.class));
                break;
            case R.id.iv_polemo://电报
                startActivity(new Intent(getActivity(), PolemoMessageActivity.class));
                break;
            case R.id.honor_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.iv_honor:
                startActivity(new Intent(getActivity(), HonorDialogActivity.class).putExtra("resource", 1));
                break;
            case R.id.linear_glod://金币
                Intent goldIntent = new Intent(getActivity(), LoadWebViewActivity.class);
                // LoadWebViewActivity receives "4" for the gold row and "3" for the diamond row
                // below.
                goldIntent.putExtra("type", "4");
                startActivity(goldIntent);
                break;
            case R.id.linear_diamond://钻石
                Intent diamondIntent = new Intent(getActivity(), LoadWebViewActivity.class);
                diamondIntent.putExtra("type", "3");
                startActivity(diamondIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        // The user info loads on every resume, before super.onResume, so the fragment always shows
        // the latest cached nickname and avatar.
        loadUserInfo();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //根据版本来填充是否填充状态栏
            setStatusBarColor(-305831);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Leaving the page sets the status bar back to the black_0_8 color, undoing the color
            // set in onResume.
            setStatusBarColor(getResources().getColor(R.color.black_0_8));
        }
    }

    /**
     * 进度
     */
    Runnable progressRunnable = new Runnable() {
        // Each run posts one tick message and schedules itself again 100 ms later. Once ten ticks
        // have been counted, the next run does nothing and the loop ends.
        public void run() {
            if (progressTicks < 10) {
                progressHandler.obtainMessage(0).sendToTarget();
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Runs on the main thread; each tick adds experiencePerTick to the bar's current count and
     * increments progressTicks.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    float latestCount = progressView.getCurrentCount();
                    latestCount += experiencePerTick;
                    progressTicks++;
                    progressView.setCurrentCount(latestCount);
                    break;
                default:
                    break;
            }
        }
    };
}
