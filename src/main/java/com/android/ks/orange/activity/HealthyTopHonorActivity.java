/*
 * Shows a health-ranking screen with the signed-in account's own rank in a header and a ranked
 * list below it. onCreate binds the views, then initData checks the network. If it is up, two
 * worker threads each fetch one endpoint and pass the result to uiHandler on the main thread. If
 * it is down, an error layout appears: its refresh button retries both loads under a loading
 * dialog, and its setup button opens system settings. myRankBean is written by a worker thread and
 * read by uiHandler. progressDialog stays null unless a retry created it.
 */
package com.android.ks.orange.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.DividerItemDecoration;
import com.android.ks.orange.adapter.HealthyTopAdapter;
import com.android.ks.orange.bean.HealthyTopAllPersonBean;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.xrecyclerview.XRecyclerView;
import com.android.ks.orange.net.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyTopHonorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes that uiHandler switches on. Any other what value, including the 0 sent after a failed
     * list load, only closes the loading dialog.
     */
    private final static int MSG_RANK_LIST = 0x10;
    private final static int MSG_ME_INFO = 0x11;

    private TextView nameView, scoreView, rankView;
    private ImageView backButton;
    private BorderImageView avatarView;

    private XRecyclerView xRecycler;
    private RecyclerView rankRecycler;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView setupButton, tipView, subTipView, hintView;
    private BorderImageView avatarBorder;
    private HealthyTopAdapter adapter, xAdapter;
    /**
     * Holds the list parsed from the curData text. It is replaced, together with a new adapter,
     * each time MSG_RANK_LIST arrives.
     */
    private List<HealthyTopAllPersonBean> rankData;
    private List<HealthyTopAllPersonBean> cachedRankData;
    /**
     * Written on loadMyRank's worker thread. uiHandler reads this field, not msg.obj, when
     * MSG_ME_INFO arrives; both refer to the same object.
     */
    private HealthyTopAllPersonBean myRankBean;
    private Context context;

    private int pageIndex = 0, pageSize = 0;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_health_honor_top);
        super.setTitle(R.string.health_analysis_top);
        context = HealthyTopHonorActivity.this;
        // initViews must run before initData, because initData uses errorLayout, refreshButton and
        // setupButton, which are still null until initViews finds them.
        initViews();
        initData();
    }

    /**
     * Finds the header, list and error views. The back button uses this activity's onClick. The
     * list gets a vertical LinearLayoutManager and a divider decoration.
     */
    private void initViews() {
        nameView = findViewById(R.id.rank_nickname);
        scoreView = findViewById(R.id.rank_score);
        rankView = findViewById(R.id.rank_num);
        backButton = findViewById(R.id.rank_back1);
        avatarView = findViewById(R.id.rank_avatar);
        backButton.setOnClickListener(this);
        rankRecycler = findViewById(R.id.rank_list);
        rankRecycler.setLayoutManager(new LinearLayoutManager(HealthyTopHonorActivity.this));
        errorLayout = findViewById(R.id.line_error);
        // context is assigned in onCreate before initViews runs, so the decoration receives the
        // activity, not null.
        rankRecycler.addItemDecoration(new DividerItemDecoration(context));

        refreshButton = findViewById(R.id.tv_refersh);
        setupButton = findViewById(R.id.tv_setup);
    }

    /**
     * The click listeners are attached only in the offline branch. When the network is up,
     * errorLayout keeps whatever visibility the layout gives it.
     */
    private void initData() {
        //先看是否有网络连接
        if (HttpClientManager.isNetworkAvailable(HealthyTopHonorActivity.this)) {
            // The two loads run on separate threads with no ordering, so the header and the list
            // can fill in either order.
            loadMyRank();
            loadRankList();
        } else {
            //无网络提示
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean netWork = AppUtils.isNetworkAvailable(HealthyTopHonorActivity.this);
                    if (netWork) { //重新刷新数据
                        loadMyRank();
                        loadRankList();
                        errorLayout.setVisibility(View.GONE);
                        // The threads start before the dialog exists. uiHandler runs on the main
                        // thread only after this click handler returns, so progressDialog is
                        // already set when a result comes back. A failed my-rank load sends no
                        // message and does not close the dialog.
                        progressDialog = AppUtils.showNoBgLoadingDialog(HealthyTopHonorActivity.this, false, getString(R.string.waiting), null);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        AppUtils.showSingleToast(getString(R.string.Network_error));
                    }
                }
            });
            // 转到系统的设置
            setupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system data-roaming settings screen so the user can turn on mobile
                    // data.
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Requests page 1 with 15 entries on a new thread. An IOException sends what 0, which closes
     * any open loading dialog.
     */
    private void loadRankList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bodyStatic = HttpClientManager.getBodyStatic(ServerConfig.host("http://203.0.113.7:6662/obtainHealthRankingInsight?page=1&pageSize=15"));
                    DebugLog.logError("QQQQ" + bodyStatic );
                    // A null or empty body only closes the loading dialog, so the list stays blank.
                    if(bodyStatic != null && bodyStatic.length() > 0) {
                        Message message = Message.obtain();
                        try {
                            JSONObject object = new JSONObject(bodyStatic);
                            // Only the curData array goes to the main thread, as JSON text. If
                            // parsing fails the message is still sent with what 0, which uiHandler
                            // uses only to close the loading dialog.
                            String curData = object.getJSONArray("curData").toString();
                            message.obj = curData;
                            message.what = MSG_RANK_LIST;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uiHandler.sendMessage(message);
                    } else {
                        uiHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Requests the current account's rank, appending the account id from AppPrefs to the URL. A
     * body must be longer than two characters, so a two-character body such as an empty JSON
     * object is ignored. IO and Gson parse errors are caught. No message is sent on any failure,
     * so the header keeps its layout text.
     */
    private void loadMyRank() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bodyStatic = HttpClientManager.getBodyStatic(ServerConfig.host("http://203.0.113.7:6662/obtainHealthRankingInsight/me?accountId=") + AppPrefs.getInstance().getAccountId());
                    DebugLog.logError("QQQQ  " + bodyStatic);
                    if(bodyStatic != null && bodyStatic.length() > 2) {
                        myRankBean = new Gson().fromJson(bodyStatic, HealthyTopAllPersonBean.class);
                        if(myRankBean != null) {
                            Message message = Message.obtain();
                            message.obj = myRankBean;
                            message.what = MSG_ME_INFO;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (IOException e) {
                    DebugLog.logError("obtainHealthy  1111111111111");
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main looper. Every view update in this class happens here.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RANK_LIST:
                    String rankList = msg.obj.toString();
                    // The anonymous TypeToken subclass keeps the generic
                    // List<HealthyTopAllPersonBean> type, so Gson builds beans instead of generic
                    // maps.
                    Type type = new TypeToken<List<HealthyTopAllPersonBean>>() {
                    }.getType();
                    rankData = new Gson().fromJson(rankList, type);
                    adapter = new HealthyTopAdapter(HealthyTopHonorActivity.this, rankData);
                    adapter.setFooterText("加载中。。。");
                    rankRecycler.setAdapter(adapter);
                    // Closes the loading dialog that a retry opened.
                    AppUtils.dismissDialog(progressDialog);
                    break;
                case MSG_ME_INFO:
                    nameView.setText(myRankBean.getUsername());
                    // Concatenating with "" turns the health value into a String, so the
                    // CharSequence overload of setText is used.
                    scoreView.setText("" + myRankBean.getHealthData());
                    rankView.setText(myRankBean.getRanking());
                    ImageLoader2.loadImageForActivity(HealthyTopHonorActivity.this, myRankBean.getImgUrl(), avatarView);
                    break;
                default:
                    AppUtils.dismissDialog(progressDialog);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // setStatusBarColor calls an API 21 method, hence this guard and the @TargetApi on that
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0状态栏其他颜色
            setStatusBarColor(0xFFFB5559);
        }
        super.onResume();
    }

    private void emptyHook() {

    }

    /**
     * Empty; this screen does nothing on color-change callbacks.
     */
    @Override
    public void OnColorChanged(int color) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int color) {
        Window window = getWindow();
        // The translucent-status flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added,
        // or Window.setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so rank_back1 is the only id
        // handled.
        switch (v.getId()) {
            case R.id.rank_back1:
                finish();
                break;
        }
    }
}
