/*
 * Shows the bicycle mileage ranking, with the user's own rank in a header and a paged list of
 * riders below. Network requests run on plain background threads and pass results to the main
 * thread through handler messages, which update the views. The page counter is shared:
 * loadRankList requests the current page, and the handler advances it only after a page arrives,
 * so each load-more asks for the next page until totalPages is passed. With no network at start,
 * the content is hidden and an error panel offers a retry or the system settings.
 */
package com.android.ks.orange.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.DividerItemDecoration;
import com.android.ks.orange.adapter.RankAdapter;
import com.android.ks.orange.bean.BicycleSumMileageBean;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.xrecyclerview.XRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单车排行榜
 */
public class BicycleRankActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout rankMain;
	private XRecyclerView recyclerView;
	private LinearLayout errorLayout;
	private TextView refreshButton;
	private TextView setupButton;
	private ProgressDialog loadingDialog;
	private ImageView backButton;
	/**
	 * The last page fetched by load-more; it is appended onto rankList.
	 */
	private List<BicycleSumMileageBean> moreList;
	/**
	 * Page count from the latest list response; the background thread writes it and the handler
	 * compares against it.
	 */
	private int totalPages;
	/**
	 * Next page to request, counted from 1; pull refresh resets it to 1.
	 */
	private int page = 1;
	private int pageSize = 20;
	private List<BicycleSumMileageBean> rankList;
	private RankAdapter rankAdapter;
	RelativeLayout topLayout;
	/**
	 * Written by loadSelfRank's thread and read by the handler when MSG_SELF_RANK arrives.
	 */
	private BicycleSumMileageBean selfRank;
	private TextView nickname;
	private TextView rankScore;
	private TextView rankNum;
	private BorderImageView avatar;
	/**
	 * Message codes passed from the loader threads to handler.
	 */
	private static final int MSG_LOAD_MORE = 9;
	private static final int MSG_REFRESH = 16;
	private static final int MSG_SELF_RANK = 17;
	private static final int MSG_LOAD_FAILED = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bicycle_rank);
		super.setTitle(R.string.bicycle_rank);
		initViews();
		loadData();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		nickname = findViewById(R.id.rank_nickname);
		rankScore = findViewById(R.id.rank_score);
		rankMain = findViewById(R.id.rank_main);
		topLayout = findViewById(R.id.rv_top);
		rankNum = findViewById(R.id.rank_num);
		backButton = findViewById(R.id.rank_back1);
		avatar = findViewById(R.id.rank_avatar);
		backButton.setOnClickListener(this);
		errorLayout = findViewById(R.id.line_error);
		refreshButton = findViewById(R.id.tv_refersh);
		setupButton = findViewById(R.id.tv_setup);
		recyclerView = findViewById(R.id.rank_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLoadingMoreProgressStyle(7);
		recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
		rankList = new ArrayList<BicycleSumMileageBean>();
		recyclerView.addItemDecoration(new DividerItemDecoration(this));
		moreList = new ArrayList<BicycleSumMileageBean>();
		rankAdapter = new RankAdapter(this);
		recyclerView.setAdapter(rankAdapter);
		recyclerView.refresh();
		recyclerView.setPullRefreshEnabled(false);
		// Refresh restarts at page 1 with an empty list; load-more reuses the current page, which
		// the handler has already advanced.
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				page = 1;
				if (rankList.size() != 0) {
					rankList.clear();
				}
				loadRankList();
			}

			@Override
			public void onLoadMore() {
				loadRankList();
			}
		});
	}

	// 载入网络是否正常
	private void loadData() {
		// Both requests start at once and finish independently; the list request is the one that
		// dismisses the loading dialog.
		if (HttpClientManager.isNetworkAvailable(this)) {
			loadingDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
			loadSelfRank();
			loadRankList();
		} else {
			// Hides all rank content so only the error panel shows.
			rankMain.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			avatar.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry repeats the start-up loads only if a network is available now;
					// otherwise it keeps the panel and shows a toast.
					if (AppUtils.isNetworkAvailable(BicycleRankActivity.this)) {
						loadingDialog = AppUtils.showNoBgLoadingDialog(BicycleRankActivity.this, false, getString(R.string.waiting), null);
						loadSelfRank();
						loadRankList();
						errorLayout.setVisibility(View.GONE);
					} else {
						errorLayout.setVisibility(View.VISIBLE);
						AppUtils.showSingleToast(getString(R.string.Network_error));
					}
				}
			});
			setupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the system's data roaming settings screen.
					Intent intent = new Intent(
							Settings.ACTION_DATA_ROAMING_SETTINGS);
					startActivity(intent);
				}
			});
		}
	}

	// 请求获取排行榜列表
	private void loadRankList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query carries the page, page size and stored access token.
				String url = ApiUrls.BICYCLE_RANK_LIST + "?page=" + page + "&pageSize="
						+ pageSize + "&access_token="
						+ AppPrefs.getInstance().getAccessTokenPwd();
				try {
					String str = HttpClientManager.getBodyStatic(url);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					if (str != null) {
						if (str.length() > 0) {
							Message msg = Message.obtain();
							JSONObject jsonObject = null;
							// If parsing fails, msg.what is set to MSG_LOAD_FAILED, so the
							// handler ends the loading state.
							try {
								jsonObject = new JSONObject(str);
								// Only totalPages and the curData array are used; the array is
								// passed on as a JSON string for the handler to parse on the main
								// thread.
								totalPages = jsonObject.getInt("totalPages");
								msg.obj = new JSONObject(str).getJSONArray(
										"curData").toString();
								// Page 1 replaces the list, and any later page is appended.
								if (page == 1) {
									msg.what = MSG_REFRESH;
								} else {
									msg.what = MSG_LOAD_MORE;
								}
							} catch (JSONException e) {
								msg.what = MSG_LOAD_FAILED;
								e.printStackTrace();
							}
							handler.sendMessage(msg);
						} else {
							// An empty body, a null body and an IOException all end in
							// MSG_LOAD_FAILED, which only stops the load-more indicator.
							handler.sendEmptyMessage(MSG_LOAD_FAILED);
						}
					} else {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}
				} catch (IOException e) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 获取个人排行信息
	private void loadSelfRank() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiUrls.BICYCLE_SELF_RANK
						+ "?access_token="
						+ AppPrefs.getInstance().getAccessTokenPwd();
				try {
					String str = HttpClientManager.getBodyStatic(url);
					DebugLog.logError("QQQQ  "+str);
					if (str != null) {
						// Bodies of two characters or fewer, such as "{}", are skipped. Errors are
						// only logged and no failure message is sent, so in those cases the header
						// is left unfilled.
						if (str.length() > 2) {
							Gson gson = new Gson();
							selfRank = gson.fromJson(str,
									BicycleSumMileageBean.class);
							if (selfRank != null) {
								Message msg = Message.obtain();
								msg.obj = selfRank;
								msg.what = MSG_SELF_RANK;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor in a field initializer, so it runs on the looper of
	 * the thread that builds the activity, the main thread, and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// Advancing after a successful first page makes the next load-more ask for page 2.
				page++;
				String objStr = (String) msg.obj;
				Type listType = new TypeToken<List<BicycleSumMileageBean>>() {
				}.getType();
				Gson gson = new Gson();
				// Replaces rankList with the parsed list, so after a refresh only page 1 is shown.
				rankList = gson.fromJson(objStr, listType);
				rankAdapter.setBeans(rankList);
				recyclerView.refreshComplete();
				// Re-shows the views that the offline path in loadData hid.
				rankMain.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.VISIBLE);
				avatar.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				if (loadingDialog != null)
					loadingDialog.dismiss();
				break;
			case MSG_LOAD_MORE:
				page++;
				String pageJson = (String) msg.obj;
				Type pageListType = new TypeToken<List<BicycleSumMileageBean>>() {
				}.getType();
				Gson pageGson = new Gson();
				moreList = pageGson.fromJson(pageJson, pageListType);
				rankList.addAll(moreList);
				rankAdapter.setBeans(rankList);
				recyclerView.loadMoreComplete();
				// For example, with totalPages 3, page becomes 4 after page 3 loads; 4 exceeds 3,
				// so loading stops.
				if (page > totalPages) {
					recyclerView.setNoMore(true);
				}
				break;
			case MSG_SELF_RANK:
				// Reads the selfRank field rather than msg.obj; both hold the same bean.
				nickname.setText(selfRank.getUsername());
				rankScore.setText("" + selfRank.getSumMileage());
				rankNum.setText(selfRank.getRanking());
				ImageLoader2.loadAvatar(BicycleRankActivity.this,
						selfRank.getImgUrl(), avatar);
				break;
			case MSG_LOAD_FAILED:
				// Ends the load-more state without changing the list or advancing page, so the
				// next load-more retries the same page.
				recyclerView.loadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// Window.setStatusBarColor exists only from Lollipop on, so older versions keep the
		// default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStatusBarColor(0xFFFB5559);
		}
		super.onResume();
	}

	@SuppressWarnings("unused")
	private void placeholder() {
	}

	@Override
	public void OnColorChanged(int color) {
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor(int color) {
		Window window = getWindow();
		// The translucent flag must be cleared and the system-bar-backgrounds flag set before the
		// window paints the status bar in the given colour.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow in the header closes the screen.
		case R.id.rank_back1:
			finish();
			break;
		}
	}
}
