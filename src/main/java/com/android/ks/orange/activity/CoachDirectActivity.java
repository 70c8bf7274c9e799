/*
 * Shows a paged, one-column list of coach videos from COACH_DIRECT_URL, with pull-to-refresh and
 * load-more on an XRecyclerView. Each request starts a new worker thread. The thread fetches one
 * page, parses it with Gson into a VideBean and posts a result message tagged with that page
 * number to the main-thread handler. The listeners and the handler share the page field: refresh
 * and the retry button reset it to 1, load-more asks for its current value, and the handler
 * advances it only after it applies a result for that exact page. If there is no network at start,
 * the error layout with its retry and settings buttons is shown instead of the list.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.VideoAdapter;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.xrecyclerview.XRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class CoachDirectActivity extends BaseActivity {

    /**
     * Number of items asked for in each request, sent as pageSize.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Result codes posted by the worker: a first page that replaces the list, an error, a middle
     * page that is appended, and a final page that is appended and ends load-more.
     */
    private static final int MSG_FIRST_PAGE = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_MORE = 3;
    private static final int MSG_NO_MORE = 4;
    private XRecyclerView recyclerView;
    private ActionBarHelper titleBar;
    private VideoAdapter adapter;
    private VideBean videoBean;
    private Thread loadThread;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView setupButton;
    private ProgressDialog progressDialog;
    /**
     * Next page to request, starting at 1; it is read and written only on the main thread.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_vido_list);
        super.setTitle(R.string.bicylce_person_lesson);
        initViews();
        // Runs after initViews because it uses errorLayout and recyclerView. The first request can
        // start before the pull listeners are bound.
        checkNetworkAndLoad();
        bindListeners();
    }

    /**
     * Called after every applied page, so a successful retry from the error screen brings the list
     * back.
     */
    private void showList() {
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        errorLayout = findViewById(R.id.line_error);
        refreshButton = findViewById(R.id.tv_refersh);
        setupButton = findViewById(R.id.tv_setup);
        recyclerView = findViewById(R.id.rv_videos);
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        titleBar.setTitle(R.string.bicycle_coach_direct, this);
        // Span count 1 makes a one-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

    }

    /**
     * When online, shows the list and a loading dialog that the handler dismisses on the first
     * result. When offline, only the error layout is shown and no request is made.
     */
    private void checkNetworkAndLoad() {
        if (AppUtils.isNetworkAvailable(this)) {
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            progressDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
            requestVideos();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        //刷新和加载更多
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. A load-more result still in flight then carries an
                // older page number and is dropped by the handler.
                page = 1;
                requestVideos();

            }

            @Override
            public void onLoadMore() {
                // Load-more reuses page, which the handler has already moved one past the last
                // page it applied.
                requestVideos();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a request only when a network is available; otherwise a toast is
                // shown and the error layout stays.
                if (AppUtils.isNetworkAvailable(CoachDirectActivity.this)) {
                    page = 1;
                    requestVideos();
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
            }
        });
        //设置网络
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system data roaming settings screen so the user can turn on mobile
                // data.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * The worker reads page when the URL is built, e.g. page=2&pageSize=10 after one page has been
     * applied. The parsed result is passed to the handler with its message.
     */
    private void requestVideos() {
        // Copied on the main thread before the worker starts, so both the URL and the tag on the
        // result stay fixed even if a refresh changes page while the request runs.
        final int requestPage = page;
        loadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String bodyStatic = HttpClientManager.getBodyStatic(ApiUrls.COACH_DIRECT_URL + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd() + "&page="
                            + requestPage + "&pageSize=" + PAGE_SIZE);
                    if (TextUtils.isEmpty(bodyStatic)) {
                        // An empty response body is reported as an error for this page.
                        handler.obtainMessage(MSG_ERROR, requestPage, 0).sendToTarget();
                    } else {

                        Gson gson = new Gson();
                        VideBean bean = gson.fromJson(bodyStatic, VideBean.class);
                        // A missing bean or an empty item list counts as an error, so an empty
                        // page never reaches the replace or append paths.
                        if (bean != null && bean.getCurData() != null && bean.getCurData().size() > 0) {
                            // A non-empty page 1 becomes MSG_FIRST_PAGE whether or not isLast is
                            // set. For later pages, isLast picks MSG_NO_MORE over MSG_MORE; for
                            // example, page 3 with isLast true gives MSG_NO_MORE.
                            if (bean.isLast()) {
                                if (requestPage == 1) {
                                    handler.obtainMessage(MSG_FIRST_PAGE, requestPage, 0, bean).sendToTarget();
                                } else {
                                    handler.obtainMessage(MSG_NO_MORE, requestPage, 0, bean).sendToTarget();
                                }
                            } else {
                                if (requestPage == 1) {
                                    handler.obtainMessage(MSG_FIRST_PAGE, requestPage, 0, bean).sendToTarget();
                                } else {
                                    handler.obtainMessage(MSG_MORE, requestPage, 0, bean).sendToTarget();
                                }

                            }

                        } else {
                            handler.obtainMessage(MSG_ERROR, requestPage, 0).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    // Network failures and malformed JSON are both reported as an error for the
                    // requested page.
                    handler.obtainMessage(MSG_ERROR, requestPage, 0).sendToTarget();
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    handler.obtainMessage(MSG_ERROR, requestPage, 0).sendToTarget();
                    e.printStackTrace();
                }
            }
        };
        loadThread.start();
    }


    /**
     * 网络结果处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive while isActive is false are dropped without touching any view.
            if (isActive) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A result for a page other than the next one was overtaken by a refresh.
                if (msg.arg1 != page) {
                    // Ending the load-more spinner here keeps a dropped result from leaving it
                    // spinning.
                    recyclerView.loadMoreComplete();
                    return;
                }
                // Error messages carry no object, so in that case the previously parsed bean is
                // kept.
                if (msg.obj != null) {
                    videoBean = (VideBean) msg.obj;
                }
                if (msg.what == MSG_FIRST_PAGE) {
                    recyclerView.refreshComplete();
                    // Re-enables load-more in case an earlier last page had turned it off.
                    recyclerView.setNoMore(false);
                    // A new adapter replaces the old list entirely; page then goes from 1 to 2.
                    adapter = new VideoAdapter(videoBean.getCurData(), CoachDirectActivity.this, 2);
                    recyclerView.setAdapter(adapter);
                    page++;
                    showList();

                } else if (msg.what == MSG_MORE) {
                    recyclerView.loadMoreComplete();
                    // Reached only with page above 1, which the handler reaches only after a first
                    // or final page has created the adapter.
                    adapter.addVideos(videoBean.getCurData());
                    showList();
                    page++;
                } else if (msg.what == MSG_NO_MORE) {
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                    // Appends when a list already exists; otherwise builds the list from these
                    // items.
                    if (adapter != null) {
                        adapter.addVideos(videoBean.getCurData());
                    } else {
                        adapter = new VideoAdapter(videoBean.getCurData(), CoachDirectActivity.this, 2);
                        recyclerView.setAdapter(adapter);
                    }
                    // Load-more stays off until the next first page turns it back on.
                    recyclerView.setNoMore(true);
                    showList();
                    page++;
                } else if (msg.what == MSG_ERROR) {
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    // The no-data toast appears only for an error on page 1 while the network is
                    // up. Errors on later pages, or while offline, only stop the spinners.
                    if (page == 1 && HttpClientManager.isNetworkAvailable(CoachDirectActivity.this)) {
                        AppUtils.showSingleToast(AppUtils.getStringById(R.string.no_video_data));

                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued result messages so the handler does not touch views after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void OnColorChanged(int color) {

    }
}
