/*
 * Builds the discover page, a list of tappable rows that each open another screen; the scan row
 * goes through a camera-permission check first. Whether the coach-show row is shown, and which URL
 * it opens, come from a per-account JSON config read from CacheManager. onCreateView inflates the
 * layout. onActivityCreated then stores the static instance, binds the rows, sets listeners and
 * applies the config. onViewCreated and onResume apply the config again, so later cache changes
 * show when the page returns. The instance and the coach-show row are static and reachable through
 * getInstance until onDestroy nulls both.
 */
package com.android.ks.orange.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleRankActivity;
import com.android.ks.orange.activity.CoachDirectActivity;
import com.android.ks.orange.activity.CoachVidoListActivity;
import com.android.ks.orange.activity.DrawAlotteryActivity;
import com.android.ks.orange.activity.HealthyAnasysisActivity;
import com.android.ks.orange.activity.ScanActivity;
import com.android.ks.orange.bean.AppVersionJpushBean;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.DeviceUtils;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.views.ActionBarHelper;
import com.google.gson.Gson;

/**
 * 发现界面
 */
public class FoundFragment extends PageTrackingFragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated and cleared in onDestroy, so it is null outside that window.
     */
    private static FoundFragment instance;
    /**
     * 健康分析
     */
    private RelativeLayout anasysisLayout;
    /**
     * 扫一扫
     */
    private RelativeLayout swapLayout;
    /**
     * 教练秀场,
     */
    public static RelativeLayout coachShowLayout;
    /**
     * 骑行视频课
     */
    private RelativeLayout bicycleVideoLayout;
    /**
     * 教练增值
     */
    private RelativeLayout coachDirectLayout;
    /**
     * 骑车排行
     */
    private RelativeLayout bicycleRankingLayout;
    /**
     * 跳转到 教练秀场,的URL
     */
    private String detailUrl;

    /**
     * Returns null before onActivityCreated has run and after onDestroy.
     */
    public static FoundFragment getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: setListeners calls setOnClickListener on the fields that initViews
        // fills, and initData sets the visibility of coachShowLayout.
        instance = this;
        initViews();
        setListeners();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.setPageName(getResources().getString(R.string.found));
        return inflater.inflate(R.layout.frg_found, container, false);
    }

    /**
     * 初始控件
     */
    private void initViews() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        new ActionBarHelper(getView(), null, null).setTitle(R.string.found, getActivity());
        anasysisLayout = getView().findViewById(R.id.rl_anasysic);
        swapLayout = getView().findViewById(R.id.rl_swap);
        coachShowLayout = getView().findViewById(R.id.rl_coach_show);
        bicycleVideoLayout = getView().findViewById(R.id.rl_bicycle_video_lesson);
        coachDirectLayout = getView().findViewById(R.id.rl_coach_direct);
        bicycleRankingLayout = getView().findViewById(R.id.rl_bicycle_ranking);
    }

    private void initData() {
        // Both calls read and apply the same cache entry, so on creation the config is parsed
        // twice with the same result.
        loadPluginConfig();
        refreshPluginConfig();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshPluginConfig();
    }

    private void setListeners() {
        anasysisLayout.setOnClickListener(this);
        swapLayout.setOnClickListener(this);
        coachShowLayout.setOnClickListener(this);
        bicycleVideoLayout.setOnClickListener(this);
        coachDirectLayout.setOnClickListener(this);
        bicycleRankingLayout.setOnClickListener(this);
        // The lottery row is not kept in a field; only its listener is attached.
        getView().findViewById(R.id.rl_draw_lottery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed here is ignored.
        switch (v.getId()) {
            case R.id.rl_anasysic:
                startActivity(new Intent(getActivity(), HealthyAnasysisActivity.class));
                break;
            case R.id.rl_swap:
                requestCameraPermission();
                break;
            case R.id.rl_coach_show:
                openCoachShow();
                break;
            case R.id.rl_bicycle_video_lesson:
                startActivity(new Intent(getActivity(), CoachVidoListActivity.class));
                break;
            case R.id.rl_coach_direct:
                startActivity(new Intent(getActivity(), CoachDirectActivity.class));
                break;
            case R.id.rl_bicycle_ranking:
                startActivity(new Intent(getActivity(), BicycleRankActivity.class));
                break;
            case R.id.rl_draw_lottery:
                startActivity(new Intent(getActivity(), DrawAlotteryActivity.class));
                break;
        }
    }

    /**
     * 权限动态申请
     */
    private void requestCameraPermission() {
        // Runtime-permission devices check the CAMERA grant. Older devices cannot be asked, so
        // they test whether the camera actually opens.
        if (PermissionHelper.isRuntimePermissionSupported()) {
            // Only an existing grant starts the scanner here. Without it the request is handed to
            // PermissionHelper, and this branch does not open ScanActivity.
            if (PermissionHelper.getInstance(getActivity().getApplicationContext()).hasPermission(Manifest.permission.CAMERA)) {
                //做已有权限的处理
                startScanActivity();
            } else {
                //没有权限，申请权限
                PermissionHelper.getInstance(getActivity().getApplicationContext()).requestPermission(getActivity(), Manifest.permission.CAMERA);
            }
        } else {
            //系统不在运行时权限模式里，故需要在安全中心手动开启相机权限
            if (DeviceUtils.getInstance().isCameraAvailable()) {
                // On pre-runtime-permission devices a usable camera opens the scanner directly.
                startScanActivity();
            } else {
                // No usable camera: show a toast, then open this app's system settings page so the
                // user can enable the camera there.
                AppUtils.showSingleToast(AppUtils.getStringById(R.string.open_camera_permission));
                openAppSettings(getActivity());
            }
        }
    }

    /**
     * 启动扫描界面
     */
    public void startScanActivity() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        intent.putExtra("type", 1);//从扫码进入的
        // The result comes back through startActivityForResult with request code 101, and the
        // "type" extra value 1 marks the launch as coming from this page's scan row.
        startActivityForResult(intent, 101);
    }

    /**
     * 打开教练秀场
     */
    private void openCoachShow() {
        // Without a network connection only a toast is shown and nothing is launched.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showSingleToast(getResources().getString(R.string.Network_error));
        } else {
            // A missing or empty URL from the config falls back to the R.string.coachurl resource.
            // The fallback is stored in detailUrl and reused until a config supplies another
            // value.
            if (detailUrl == null || detailUrl.length() == 0) {
                detailUrl = getResources().getString(R.string.coachurl);
            }
            Intent intent = new Intent();
            // ACTION_VIEW with the parsed URI lets the system choose the activity that handles the
            // link.
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(detailUrl);
            intent.setData(content_url);
            startActivity(intent);
        }

    }

    /**
     * 打开当前应用程序的 设置界面
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the app details screen with a "package:" URI. API 8 and below
        // target the settings app's InstalledAppDetails activity, passing the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static references are cleared so they do not keep the destroyed fragment and its
        // view alive.
        instance = null;
        coachShowLayout = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPluginConfig();
    }

    /**
     * A thin wrapper: onViewCreated, initData and onResume all apply the config through it.
     */
    private void refreshPluginConfig() {
        applyPluginConfig();
    }

    public void applyPluginConfig() {
        // The cache key is the account id followed by "_AppPluginCofig", so each account keeps its
        // own config.
        String appPluginCofig = CacheManager.getInstance().getCached(AppPrefs.getInstance().getAccountId() + "_AppPluginCofig");
        DebugLog.logDebug("appPluginCofig   foudn Frg+++" + appPluginCofig);
        // Strings of two characters or fewer are skipped. For example "{}" has length 2, so an
        // empty JSON object leaves everything unchanged.
        if (appPluginCofig != null && appPluginCofig.length() > 2) {
            try {
                AppVersionJpushBean config = new Gson().fromJson(appPluginCofig, AppVersionJpushBean.class);
                // detailUrl is replaced even with null or empty, and openCoachShow then falls back
                // to the resource URL.
                detailUrl = config.getDetailUrl();
                boolean chckLiveVideoShow = config.isDisplay();
                DebugLog.logDebug("chckLiveVideoShow " + chckLiveVideoShow);
                if (chckLiveVideoShow) {
                    coachShowLayout.setVisibility(View.VISIBLE);
                } else {
                    coachShowLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception during parsing or the visibility change is only logged; the row
                // keeps whatever visibility it had.
                e.printStackTrace();
                DebugLog.logDebug("!!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Reads the same cache entry and applies it the same way as applyPluginConfig; only the
     * logging differs.
     */
    public void loadPluginConfig() {
        String appPluginConfig = CacheManager.getInstance().getCached(AppPrefs.getInstance().getAccountId() + "_AppPluginCofig");
        if (appPluginConfig != null && appPluginConfig.length() > 2) {
            try {
                AppVersionJpushBean config = new Gson().fromJson(appPluginConfig, AppVersionJpushBean.class);
                detailUrl = config.getDetailUrl();
                boolean chckLiveVideoShow = config.isDisplay();
                DebugLog.logDebug("chckLiveVideoShow " + chckLiveVideoShow);
                if (chckLiveVideoShow) {
                    coachShowLayout.setVisibility(View.VISIBLE);
                } else {
                    coachShowLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DebugLog.logDebug("appPluginConfig22  " + appPluginConfig);
    }
}
