/*
 * Runs the map game screen: a bound WebSocket push service reports the player, nearby players,
 * chests and strongholds through the BattleListener callbacks, and each one is drawn as a map
 * marker kept by id in allMarkerList. Entry loading ends only when the map has loaded, the game
 * config has arrived and the player's own info is known; these can come in any order, and each of
 * the three callbacks checks the other two. Tapping the map sets a destination, a start request
 * goes to the server, and beginNavigation then plans a biking route and cuts it into screen-pixel
 * points. Speed readings from the earphone speed service arrive in onSportData, which moves the
 * marker along those points through runNavigationRoute and moveMap and reports progress every 100
 * m. A speed-holding mini game runs only while navigating, and the battle and training loading
 * views hand over to their own activities.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.NotificationAdapter;
import com.android.ks.orange.bean.BikeRoute;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.bean.GameBean.RequestError;
import com.android.ks.orange.bean.GameBean.RequestParam;
import com.android.ks.orange.bean.GameBean.SkillBean;
import com.android.ks.orange.bean.GameErrorCode;
import com.android.ks.orange.dialog.ExploreChestDialog2;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.MapUtils;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.util.DeviceUtils;
import com.android.ks.orange.util.SoundPlayer;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.service.CheckMusicService;
import com.android.ks.orange.service.EarphoneSpeedService;
import com.android.ks.orange.service.EarphoneSpeedService.SportDataListener;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.service.HeadSetPlugListenner.EarphoneListener;
import com.android.ks.orange.service.MediaButtonReceiver;
import com.android.ks.orange.views.BikingRouteOverlay;
import com.android.ks.orange.views.BleedView;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.OverlayController;
import com.android.ks.orange.views.RiseNumberTextView;
import com.android.ks.orange.views.RouteOverlay;
import com.android.ks.orange.views.SkillView;
import com.android.ks.orange.views.SquareView;
import com.android.ks.orange.web.GameCallbacks.BattleListener;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRouteLine.BikingStep;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 运动游戏的主界面 包括地图、路线导航、战斗和训练的入口
 */
@SuppressLint("NewApi")
public class SportGameActivity extends BaseActivity implements BattleListener, SportDataListener, EarphoneListener,
		OnGetRoutePlanResultListener {

	/**
	 * Set in onCreate and read by other screens through getInstance; the exit dialog clears it,
	 * and destortyWebSocket and onDestroy compare it with this to tell whether a newer game screen
	 * has taken over.
	 */
	private static SportGameActivity instance;// 标记当前Activity的实例
	/**
	 * Stays null until pushConnection binds, and sendWebSocketRequest drops every request made
	 * before then.
	 */
	public PushService mService;// WebSocket服务类
	private ImageView pointButton;
	private ImageView helpButton;
	public ImageView btn_my_position;// 返回本人位置的 按钮

	// 地图
	MapView mapView;
	/** 设备当前的位置 **/
	public LatLng myLocation;
	/** 加载界面的返回按钮 **/
	private View loadBackView;
	/** 战斗、训练加载界面的返回按钮 **/
	private View loadBackTrainView;
	/** 进入游戏的加载界面 **/
	private View gameLoadingView;
	/** 战斗、训练的加载界面 **/
	private View trainFlightLoadView;
	/** 战斗、训练加载的进度条 **/
	public BleedView hpv_trainflight_load;

	/**
	 * Progress bar of the entry loading view; simulationLoading fills it slowly and
	 * gameDisplayProgress fills the rest quickly once loading is done.
	 */
	public BleedView hpv_loading;
	/** 是否正在导航 **/
	public boolean isNavigation = false;
	/** 导航的Marker **/
	public Marker marker_navigation;
	/**
	 * Whole-percent counter that gameDisplayProgress's timer raises by one per step and writes
	 * back to hpv_loading as a fraction.
	 */
	private int loadingProgress;// 控制主界面进入动画的变量
	/** 当前界面的状态 从0-4 0为刚创建 4为销毁状态 **/
	private int pageState = 0;

	/** 导航的目的地 **/
	public LatLng endNavigation;
	/** 导航终点Marker的图片 **/
	BitmapDescriptor navigationIcon;
	/** 导航过程中自己头像Marker的图片 **/
	BitmapDescriptor navigationHeadIcon;
	/** 遗迹Marker的图片 **/
	BitmapDescriptor holderIcon;
	/** 保存战斗后对应的遗迹对象 **/
	public NearStrongholds transHolder;
	/**
	 * Descriptor of the most recently added chest marker; addNearChestMark recycles it before it
	 * decodes the next icon, and onDestroy recycles it last.
	 */
	private BitmapDescriptor chestIcon;
	BitmapDescriptor userMarkerIcon;
	/**
	 * Handed to holderDetailMarker when navigation ends with click_what_navigation 0, so the
	 * stronghold screen opened on arrival knows its marker.
	 */
	public Marker nowHolderMarker;
	/** 当前点击遗迹的Marker **/
	public Marker holderDetailMarker;
	// 主要设置对地图各种动作监听
	UiSettings uiSettings;
	/**
	 * Map controller taken from mapView in initMap; every marker, camera move and listener here
	 * goes through it.
	 */
	BaiduMap baiduMap;
	/** 当前地图中所有的覆盖物 **/
	public HashMap<String, Marker> allMarkerList = new HashMap<String, Marker>();
	/** 保存当前的遗迹列表 **/
	private List<NearStrongholds> strongholds = new ArrayList<NearStrongholds>();
	/**
	 * Biking route planner; its result comes back to onGetBikingRouteResult, and onDestroy
	 * destroys it.
	 */
	RoutePlanSearch routeSearch = null;
	/**
	 * Highest speed seen in any onSportData reading since the screen was created.
	 */
	public double maxSpeed;// 本次运动的最大速度
	/**
	 * First line of the latest biking result, read by the background thread that builds bikeRoutes
	 * and routePoints.
	 */
	RouteLine currentRoute = null;
	/**
	 * Overlay of the route being navigated; it is removed when navigation ends, is cancelled or a
	 * new route is planned.
	 */
	OverlayController routeOverlay = null;

	/** 打开遗迹界面时的操作类别 **/
	public int operate;

	/**
	 * One of the three entry-loading gates, with configLoaded and myInfo being non-null.
	 */
	private boolean mapLoaded = false;// 地图是否加载完毕
	private boolean configLoaded = false;// 游戏配置是否加载完毕
	/**
	 * Set when the 60 s entry simulation times out, after which the gates no longer start the exit
	 * animation.
	 */
	private boolean loadingFinished = false;// 加载是否已超时结束
	private boolean menuExpanded = false;// 菜单是否展开

	/**
	 * True from startSmallGame until handleSmallGameState; onSportData feeds speeds to the game
	 * only while it and isNavigation are both true.
	 */
	private boolean smallGameRunning = false;// 小游戏是否运行

	/** 是否显示3dPerspective **/
	private boolean perspective = true;
	/** 是否显示Poi **/
	private boolean showPoi = false;
	/** 导航结束后的处理：0进入遗迹，2打开宝箱，其它提示到达 **/
	public int click_what_navigation;
	/**
	 * Back-key and exit-button confirmation, built once in initDialogs; exitGame changes its
	 * message before each show.
	 */
	GameModelDialog exitDialog;
	/**
	 * Built anew by each trainOrFLightDialog call; its OK button also hides the battle/train
	 * loading view.
	 */
	GameModelDialog trainDialog;

	// 地图上自己位置Marker的头像
	private BorderImageView myAvatarImage;
	/** 左上角自己的头像 **/
	private BorderImageView avatarImage;
	/**
	 * Avatar in the info panel for a tapped stronghold, chest or player; each show* method puts
	 * its own click listener on it.
	 */
	private BorderImageView otherAvatarImage;
	/**
	 * Energy value beside the player's own bar; shown when energy is at most half full or the
	 * detail view is open.
	 */
	private RiseNumberTextView myPowerText;
	/** 自己的昵称 **/
	private TextView nickNameText;
	/** 自己的等级 **/
	private TextView gradeText;
	/** 对方的等级 **/
	private TextView otherGradeText;
	/** 对方的昵称 **/
	private TextView otherNickNameText;
	/** 对方的血量 **/
	private TextView otherPowerText;
	/**
	 * Views inside the user-info dialog built by initViews; dialogMyInfo builds its own dialog and
	 * finds views with the same ids as locals.
	 */
	TextView dialogNickname;
	RiseNumberTextView dialogGradeText;
	RiseNumberTextView dialogPowerText;
	RiseNumberTextView dialogEnergyReallyText;
	LinearLayout dialogEnergyLayout;
	BorderImageView dialogAvatar;
	Button dialogFollowButton;
	LinearLayout dialogHolderButtons;
	BleedView dialogOtherBleed;
	BleedView dialogEnergyBleed;
	View dialogCancel;
	/** 对方血量的进度条 **/
	private BleedView otherBleedView;
	/** 对方血量布局，点击可以展开数值 **/
	private RelativeLayout otherBleedLayout;
	/**
	 * Coloured strip behind the info panel's bar, shown only while the panel's detail view is
	 * open.
	 */
	private View otherColorBleedView;
	/** 对方血量数值是否展开 **/
	private boolean otherBleedOpen = false;
	/** 对方信息展示布局 **/
	private View userInfoPanel;
	/** 地图上用户位置Marker的布局 **/
	View myPositionView;
	/**
	 * Background of the shared player marker view; it is switched between the own-player and
	 * other-player drawable before the view is turned into a marker icon.
	 */
	RelativeLayout myPositionBg;
	/** 游戏加载文字展示 **/
	private TextView loadingText;
	/**
	 * Shown by sendStartNavigationRequest and dismissed in routeOperate or when route planning
	 * fails.
	 */
	public ProgressDialog loadingDialog;
	/** 自己的信息对话框 **/
	private Dialog userInfoDialog;
	private LinearLayout meInfoLayout;
	/**
	 * Holds the help and exit buttons; it is visible while expanded and gone after collapseMenu's
	 * animation ends.
	 */
	private LinearLayout menuLayout;
	private ImageView menuStateButton;
	private ImageView exitButton;
	/** 最近发现的遗迹提示 ，点击可以移动到该地点 **/
	private TextView exploreNotificationText;
	/** 能量增加的浮动提示 **/
	private TextView energyFloatText;
	/**
	 * Opens the explore screen with a radar sound.
	 */
	private ImageView exploreButton;
	/**
	 * Shown while an earphone is plugged in and hidden when it is removed.
	 */
	private ImageView networkStateIcon;
	private LinearLayout energyBleedLayout;

	/**
	 * Bar of the player's own blood, set to blood divided by its top in updateMyInfo.
	 */
	private BleedView myBleedView;
	/**
	 * Bar of the player's own energy, set to energy divided by its top in updateMyInfo.
	 */
	private BleedView energyBleedView;
	/** 是否展开 我的属性数值 **/
	private boolean myBleedOpen = false;

	/**
	 * Own blood as value/top; shown when blood is at most half or the detail view is open.
	 */
	private TextView myBleedText;
	// 服务方面的变量
	private Intent checkMusicIntent;
	/**
	 * Media-button receiver registered in initEarPhone and unregistered in onDestroy.
	 */
	private ComponentName mediaButtonComponent;
	/**
	 * Also used for audio focus; attachBaseContext answers requests for it from the application
	 * context.
	 */
	private AudioManager audioManager;

	// 小游戏
	private TextView speedText;
	/**
	 * Mini game overlay, shown by startSmallGame and hidden by handleSmallGameState.
	 */
	private LinearLayout smallGameLayout;
	/**
	 * Scroll strip of speed marks; scrollSkillTo moves it to match the current speed and then
	 * blocks touch on it.
	 */
	private HorizontalScrollView skillScroll;
	/**
	 * Seconds left in the mini game, written each second by smallGameTimer.
	 */
	private TextView smallGameCountdownText;
	private TextView smallSpeedText;
	/**
	 * Prompt of the speed range to hold, or the win message once a hold completes.
	 */
	private TextView smallGameDisplayText;
	/**
	 * Square progress view for the hold; startSkillTimer starts it and a speed below the range
	 * resets it.
	 */
	SquareView squareView;
	/**
	 * Wheel image that turns once per second while the mini game runs.
	 */
	ImageView wheelImage;

	/**
	 * Energy the mini game awards; it is cleared 2 s after the game ends without an immediate
	 * close.
	 */
	private TextView energyText;

	private View bleedColorView;
	private View energyColorView;

	/**
	 * Chest detail dialog; mode 0 when opened from the info panel, mode 1 on arriving at the
	 * chest.
	 */
	private ExploreChestDialog2 chestDialog;

	private TextView noNotificationText;

	/**
	 * Layout params reused by both animators in animateNoticePanel, so width and height changes
	 * land on one params object.
	 */
	RelativeLayout.LayoutParams noticeLayoutParams;
	RelativeLayout.LayoutParams noticeTextLayoutParams;
	private RelativeLayout notificationLayout;
	private ListView notificationList;
	NotificationAdapter notificationAdapter;
	/**
	 * Mini game countdown; when it finishes, the game ends with the normal 2 s delay.
	 */
	TickTimer smallGameTimer;
	/**
	 * Timer for one speed hold; when it finishes, skillState becomes 2 and the game ends as won.
	 */
	TickTimer skillTimer;
	/**
	 * Recreated on every nonzero speed reading while navigating; each tick moves the marker one
	 * route point.
	 */
	private TickTimer navigationTimer;
	/**
	 * 60 s loading simulation from simulationLoading; cancelled when loading completes or fails.
	 */
	private TickTimer simulationTimer;
	/**
	 * Fills the battle/train bar over 2 s before the battle or training screen opens.
	 */
	private TickTimer trainTimer;
	/**
	 * Runs 10 minutes while navigation speed stays at zero and then cancels navigation; any
	 * nonzero reading cancels it.
	 */
	private TickTimer stopTimer;
	/**
	 * Fires once after 10 s of riding while not navigating and suggests opening navigation; null
	 * when not armed.
	 */
	private TickTimer idleTimer = null;

	/**
	 * True means the next tap on the toggle expands the notice panel; false means it shrinks back.
	 */
	private boolean notificationOpen = true;
	private ImageView notificationToggle;

	/**
	 * Scales the wheel reading into metres ridden; loadSuccesGameConfig sets it from the
	 * navigation rate in the game config.
	 */
	public static float speedMultiple = 1;

	/** 地图开始动画配置 **/
	Timer loadingTimer = new Timer();

	/**
	 * Loop index shared by expandMenu and collapseMenu; the listener goes on the animation of the
	 * last button.
	 */
	int animIndex = 0;

	/**
	 * Right-hand button column, hidden while navigating and shown again when navigation ends.
	 */
	private LinearLayout rightMenu;

	/**
	 * Text of the exit confirmation; exitGame picks it from the current state before showing the
	 * dialog.
	 */
	String exitMessage = AppUtils.getStringById(R.string.whether_back_game);

	/**
	 * Speed service bound when an earphone is connected; its counters are reset when a route or
	 * fight starts, and its cached data is uploaded when navigation ends.
	 */
	private EarphoneSpeedService earphoneService;

	/**
	 * Set when navigation, battle or training starts; static so other screens can read it.
	 */
	public static String sportStartTime;
	/**
	 * Set when navigation reaches its destination.
	 */
	public static String sportEndTime;

	/**
	 * One entry per biking step, each with its length and running total; moveToRoutePoint uses the
	 * totals to pick the map heading.
	 */
	private List<BikeRoute> bikeRoutes = new ArrayList<BikeRoute>();

	/**
	 * The route's way points cut into one point per screen pixel along x; routeStep indexes into
	 * it.
	 */
	private List<LatLng> routePoints = new ArrayList<LatLng>();

	/**
	 * Always four marks after startSmallGame: 0, the two speed-range bounds from the config, and
	 * 100.
	 */
	List<SkillBean> skillBeans = new ArrayList<SkillBean>();

	/**
	 * Set in onResume and cleared in onDestroy; while false, beginNavigation and
	 * runNavigationRoute do nothing.
	 */
	public static boolean isAlive;

	/**
	 * Layout inflated once but not attached; it is drawn into the navigation marker's icon,
	 * showing the player's avatar.
	 */
	private View navigationView;

	private ImageView navigationAvatar;

	/**
	 * Index into routePoints of the marker's current point; it is reset to 0 when a route starts.
	 */
	int routeStep = 0;

	/**
	 * Headset plug receiver; connectEarphone and disconnectEarphone come back here through its
	 * listener.
	 */
	HeadSetPlugListenner headSetReceiver;

	/**
	 * Shared reconnect/exit dialog, used by userOffLine and errorDialog.
	 */
	private GameModelDialog connectDialog;

	/**
	 * Shown when the earphone is pulled during navigation; its button cancels navigation.
	 */
	private GameModelDialog earphoneDialog;

	/**
	 * 1 for entry loading, 2 for battle loading, other values for training; exitGame reads it to
	 * pick its message.
	 */
	public int loadingType;

	/**
	 * The player's own data from the server; most actions assume it is non-null once loading has
	 * finished.
	 */
	public GameUserInfo myInfo;

	/**
	 * Timeout dialog from showConnectTimeoutDialog; gameDisplayProgress dismisses it if loading
	 * completes after all.
	 */
	public Dialog reconnectDialog;

	/**
	 * Metres ridden on the current route; recomputed from each wheel reading and reset to 0 when a
	 * route starts, ends or is cancelled.
	 */
	public static double sport_distance;

	/**
	 * Route point the marker last moved to; on cancel it becomes the player's location.
	 */
	LatLng nextRoutePoint;

	/**
	 * 0 opens the stronghold fight screen; any other value opens the chest fight screen.
	 */
	int battleType;

	/**
	 * Sum of the step distances of the last planned route in metres; beginUserMove sends the
	 * current value before the new route is planned.
	 */
	int routeDistance;

	/**
	 * Blood fraction of whatever the info panel shows; the bar-layout click listeners read it
	 * later to decide whether the value text stays visible.
	 */
	float strongholdBloodRatio;

	/**
	 * Singleton for effects; onDestroy also restores its audio mode.
	 */
	private SoundPlayer soundPlayer;

	private TextView trainFlightLoadText;

	private LinearLayout skillContainer;

	/**
	 * Buttons animated by expandMenu and collapseMenu, filled in initViews with help and exit.
	 */
	private List<ImageView> menuButtons = new ArrayList<ImageView>();

	/**
	 * Newest first and capped at 500 by showNotification; the adapter reads this same list.
	 */
	private List<GameBean.NotificationBean> notifications = new ArrayList<GameBean.NotificationBean>();

	private ImageView honorButton;

	/**
	 * Chest named by the latest explore notice; when it is opened, updateNearChests hides that
	 * notice.
	 */
	private NearChests exploreChest;

	/**
	 * Chest last tapped or updated; chest navigation and the chest dialogs read it.
	 */
	public NearChests nowChest;

	/**
	 * Number of whole 100 m units already reported with userMoving during this route.
	 */
	private int lastMoveSegment;

	/**
	 * Distance at the last userMoving report, so each report carries only the metres ridden since
	 * then.
	 */
	double lastNavDistance = 0;

	/**
	 * Metres the map centre must move from the last request centre before nearby data is fetched
	 * again; 3000 unless the config gives a nonzero value.
	 */
	private double nearDistance = 3000;

	/** 保存地图中间点的位置 **/
	private LatLng mapCenter;
	/** 发送最后一次的请求的地址中心点 **/
	private LatLng lastRequestCenter;

	/**
	 * Mini game the server sent; stored until navigation starts if it arrives earlier, and cleared
	 * by handleSmallGameState.
	 */
	private GameBean.SmallGame smallGame;

	/**
	 * Shown once a destination is set; it starts navigation, or cancels it while navigating.
	 */
	private ImageView navigationButton;

	RotateAnimation wheelAnimation;

	/**
	 * 0 means no hold is running, 1 means a hold is counting, 2 means the hold finished.
	 */
	int skillState;

	/**
	 * True while an earphone is connected; passed to the training screen as its online flag.
	 */
	public boolean isLineTrain;

	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean isActive;

	/**
	 * Duration in milliseconds of the menu slide and icon rotation.
	 */
	final int animateTime = 300;

	/**
	 * Listener for the focus request in getAudioFocus; it ignores every focus change.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	// 重新连接
	private OnClickListener restartClickListener = new OnClickListener() {
		// Finishes every tracked activity, including this one, and starts a fresh game screen from
		// the new top of the stack.
		public void onClick(final View v) {
			connectDialog.dismiss();
			ActivityStack.getInstance();
			ActivityStack.finishTracked();
			Intent intent = new Intent(ActivityStack.top(), SportGameActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Null before the first onCreate and after the exit dialog's finish.
	 */
	public static SportGameActivity getInstance() {
		return instance;
	}

	/**
	 * 确保服务正常启动和绑定， 并设置地图的基础背景
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置窗体全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置一直亮屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Tracking this screen lets the reconnect and exit paths finish it together with the
		// others.
		ActivityStack.getInstance();
		ActivityStack.trackActivity(this);
		super.onCreate(savedInstanceState);
		super.setTitle(AppUtils.getStringById(R.string.game_map));
		try {
			// The custom map style is picked up only if the file exists in the map directory, and
			// it is set before setContentView inflates the MapView.
			File customStyleFile = new File(MapUtils.getMapDir() + "/custom_config.txt");
			if (customStyleFile.exists())
				MapView.setCustomMapStylePath(customStyleFile.getAbsolutePath());

		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
		// After this, pageState 1 marks the screen as created but not yet resumed.
		setContentView(R.layout.sport_game);
		this.pageState = 1;
		instance = this;
		isActive = true;
		// Views come first because initMap uses mapView and notificationList and the later steps
		// use the buttons; initLoading builds the dialogs and starts the 60 s loading simulation.
		initViews();
		startWebsocketService();
		initMap();
		initLoading();
		initGameClickThings();
		initEarPhone();
	}

	/**
	 * 开始websocket的通信
	 */
	public void startWebsocketService() {
		// Binding gives this screen the service object in pushConnection; starting it as well
		// keeps it running apart from the binding.
		bindService(PushService.newIntent(getApplicationContext()), pushConnection, Context.BIND_IMPORTANT);
		startService(PushService.newIntent(getApplicationContext()));
	}

	/**
	 * Looks up every view once and builds the user-info dialog that is shown later.
	 */
	private void initViews() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.height = AppUtils.getScreenWidth(this) / 5 * 4;
		loadBackView = findViewById(R.id.iv_load_back);// 在加载过程中，按返回按钮需要弹出确认框
		loadBackTrainView = findViewById(R.id.iv_load_back_train);// 在战斗，训练加载中，点击关闭加载界面
		pointButton = findViewById(R.id.iv_point);// 点击进入最近记录界面
		mapView = findViewById(R.id.map_game);// 加载地图
		btn_my_position = findViewById(R.id.btn_my_position);// 点击返回到我的位置
		navigationButton = findViewById(R.id.iv_navigation);// 点击导航或取消导航的按钮
		avatarImage = findViewById(R.id.iv_avatar);// 加载用户头像
		gradeText = findViewById(R.id.tv_gradle);// 用户的经验等级
		otherGradeText = findViewById(R.id.tv_userother_gradle);// 对方的等级
		otherAvatarImage = findViewById(R.id.iv_userother_avatar);// 对方头像
		otherNickNameText = findViewById(R.id.tv_userother_nickName);// 对方的昵称
		otherPowerText = findViewById(R.id.tv_userother_power);// 对方体力
		otherBleedView = findViewById(R.id.bv_user_other_bleed);// 血量的实际展示view
		myPowerText = findViewById(R.id.tv_my_power);
		nickNameText = findViewById(R.id.tv_nickName);// 自己的昵称
		// One detached view is reused for every player marker; addMarksByNetWorkImage sets its
		// avatar and background and then snapshots it into an icon.
		myPositionView = getLayoutInflater().inflate(R.layout.bd_my_position, null);
		myAvatarImage = myPositionView.findViewById(R.id.bv_myavatar);
		myPositionBg = myPositionView.findViewById(R.id.line_user_bg);
		energyFloatText = findViewById(R.id.tvMoveToEnergey);
		notificationLayout = findViewById(R.id.relate_notification);
		notificationToggle = findViewById(R.id.iv_nt_scale);
		gameLoadingView = findViewById(R.id.id_game_loading);
		trainFlightLoadView = findViewById(R.id.id_flight_tran_load);
		hpv_loading = gameLoadingView.findViewById(R.id.hpv_loading);
		hpv_trainflight_load = findViewById(R.id.hpv_trainflight_load);
		trainFlightLoadText = findViewById(R.id.tv_train_flight_load);
		menuLayout = findViewById(R.id.line_menu);
		meInfoLayout = findViewById(R.id.line_me_info);
		menuStateButton = findViewById(R.id.iv_menu_state);
		exitButton = findViewById(R.id.iv_exit);
		exploreButton = findViewById(R.id.iv_explore);
		helpButton = findViewById(R.id.iv_help);
		honorButton = findViewById(R.id.iv_honor);
		networkStateIcon = findViewById(R.id.iv_networkState);
		myBleedView = findViewById(R.id.bv_my_bleed);
		otherBleedLayout = findViewById(R.id.relate_other_bleed);// 更改别人血量属性
		otherColorBleedView = findViewById(R.id.line_other_color_bleed);
		energyBleedLayout = findViewById(R.id.line_bleed_energey);// 显示真气泡细节的View
		myBleedText = findViewById(R.id.tv_my_bleed);// 显示我的属性值
		energyBleedView = findViewById(R.id.bv_emergey);
		bleedColorView = findViewById(R.id.line_color_bleed);
		energyColorView = findViewById(R.id.line_color_energey);
		userInfoPanel = findViewById(R.id.view_game_user_other);// 查看别人信息的面板
		loadingText = findViewById(R.id.tv_load);
		notificationList = findViewById(R.id.lv_notification);
		rightMenu = findViewById(R.id.line_right_menu);
		smallGameLayout = findViewById(R.id.line_small_root);
		skillScroll = findViewById(R.id.hscroll_skill);
		smallGameCountdownText = findViewById(R.id.tvSmallGameCoundDown);
		smallSpeedText = findViewById(R.id.tvSmallSpeed);
		smallGameDisplayText = findViewById(R.id.tv_small_game_display);
		squareView = findViewById(R.id.squareView);
		wheelImage = findViewById(R.id.iv_wheel);
		energyText = findViewById(R.id.tvGetEnergey);

		// The digital font is used for the countdown, the mini game energy and the floating gain
		// text.
		Typeface digitalFont = Typeface.createFromAsset(getAssets(), "fonts/dsdigi.ttf");
		smallGameCountdownText.setTypeface(digitalFont);
		energyText.setTypeface(digitalFont);
		energyFloatText.setTypeface(digitalFont);
		skillContainer = findViewById(R.id.line_content);
		menuButtons.add(helpButton);
		menuButtons.add(exitButton);
		navigationView = getLayoutInflater().inflate(R.layout.game_navigation, null);
		navigationAvatar = navigationView.findViewById(R.id.iv_navigation_avatar);
		exploreNotificationText = findViewById(R.id.tv_notification_explore);
		noNotificationText = findViewById(R.id.tv_no_notification);
		// Full-screen dialog sized 100 px narrower than the screen; it cannot be closed by
		// touching outside.
		userInfoDialog = new Dialog(this, R.style.customWidthDialog_fullscreen);
		View view = getLayoutInflater().inflate(R.layout.game_user_info, null);
		userInfoDialog.setContentView(view);
		userInfoDialog.getWindow().setLayout(AppUtils.getScreenWidth(getApplicationContext()) - 100,
				LayoutParams.WRAP_CONTENT);
		userInfoDialog.setCanceledOnTouchOutside(false);

		speedText = findViewById(R.id.tv_speed);

		dialogAvatar = view.findViewById(R.id.iv_point_avatar);
		dialogNickname = view.findViewById(R.id.tv_potion_nickname);
		dialogEnergyLayout = view.findViewById(R.id.line_my_energey);
		dialogFollowButton = view.findViewById(R.id.iv_follow);
		dialogOtherBleed = view.findViewById(R.id.bv_other_user);
		dialogEnergyBleed = view.findViewById(R.id.bv_energey_really);
		dialogHolderButtons = view.findViewById(R.id.line_holder_button);
		dialogCancel = view.findViewById(R.id.iv_cancel);
		dialogPowerText = view.findViewById(R.id.tv_energey);
		dialogEnergyReallyText = view.findViewById(R.id.tv_energey_really);
		dialogGradeText = view.findViewById(R.id.tv_grade);
	}

	/**
	 * 开始初始化耳机监听，目前不带耳机不能导航
	 */
	public void initEarPhone() {
		// 注册耳机插拔监听
		headSetReceiver = new HeadSetPlugListenner();
		// Headset plug broadcasts reach HeadSetPlugListenner, which calls connectEarphone or
		// disconnectEarphone on this activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headSetReceiver, intentFilter);
		headSetReceiver.setListener(this);
		soundPlayer = SoundPlayer.getInstance(this.getApplicationContext());
		// CheckMusicService runs for the life of this screen and is stopped first in onDestroy.
		checkMusicIntent = new Intent(this, CheckMusicService.class);
		startService(checkMusicIntent);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Registers MediaButtonReceiver for headset button events; onDestroy unregisters the same
		// component.
		mediaButtonComponent = new ComponentName(KSApplication.getAppContext().getPackageName(),
				MediaButtonReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		getAudioFocus();
	}

	/**
	 * 请求音频焦点
	 */
	public void getAudioFocus() {
		// Asks for lasting music-stream focus; onDestroy abandons it with the same listener.
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * 初始化加载界面，包括初始化加载的dialog 显示默认的初始化界面
	 */
	private void initLoading() {
		// Dialogs must exist before the simulation can time out into the reconnect paths.
		initDialogs();
		simulationLoading(1);
	}

	/**
	 * 初始化一个游戏中所有可能用到的dialog
	 */
	private void initDialogs() {
		// Retry restarts this screen and exit returns to the main screen; userOffLine and
		// errorDialog change only its texts.
		connectDialog = new GameModelDialog(this, R.style.customWidthDialog);
		connectDialog.setOkText(R.string.again_connect);
		connectDialog.setCancelText(R.string.exit_game);
		connectDialog.setCloseVisible(false);
		connectDialog.setOkListener(restartClickListener);
		connectDialog.setCancelListener(exitClickListener);
		// Built on the top activity so it can appear when this screen is not in front.
		earphoneDialog = new GameModelDialog(ActivityStack.top(), R.style.customWidthDialog);
		earphoneDialog.setMessage(AppUtils.getStringById(R.string.please_insert_earphone_device));
		earphoneDialog.setOkText(R.string.stop_navgation);
		earphoneDialog.setCloseVisible(false);
		earphoneDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				earphoneDialog.dismiss();
				cancelNavigation();
			}
		});

		exitDialog = new GameModelDialog(this, R.style.customWidthDialog);
		exitDialog.setMessage(exitMessage);
		exitDialog.setOkText(R.string.exit_game);
		// During navigation OK only cancels navigation; otherwise it closes an open battle/train
		// loading view, and only when none is open does it finish the screen.
		exitDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigation) {
					cancelNavigation();
					exitDialog.dismiss();
				} else {
					cancelSimulateTimer();
					if (trainFlightLoadView.getVisibility() == View.VISIBLE) {
						trainFlightLoadView.setVisibility(View.GONE);
						exitDialog.dismiss();
					} else {
						exitDialog.dismiss();
						finish();
						instance = null;
					}
				}

			}
		});
		exitDialog.setCancelText(R.string.cancel);
		exitDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		exitDialog.setCloseVisible(false);
	}

	/**
	 * 模拟加载进度，60秒内没有加载完成视为超时
	 *
	 * @param type
	 *            1为进入游戏的加载，其它为战斗或训练的加载
	 */
	public void simulationLoading(final int type) {
		// Types other than 1 show the battle/train loading view, whose bar this simulation then
		// fills.
		if (type != 1) {
			trainFlightLoadView.setVisibility(View.VISIBLE);
		}
		loadingType = type;
		// Ticks every 50 ms for 60 s. The bar rises 5% a second for 10 s, 1% a second for the next
		// 20 s and then stays at 0.8; for example 15 s gives 0.55 and 30 s gives 0.7. Past 40 s
		// the entry text says the server is busy.
		simulationTimer = new TickTimer(60000L, 50L) {
			@Override
			public void onTick(long millisUntilFinished) {
				float passed = 60000L - millisUntilFinished;
				float seconds = passed / 1000.0f;
				if (passed <= 10000) {
					// 前10秒走到一半
					if (type == 1) {
						hpv_loading.setCurrentBleed(seconds * 5.0f / 100.0f);
					} else {
						hpv_trainflight_load.setCurrentBleed(seconds * 5.0f / 100.0f);
					}
				} else if (passed > 10000 && passed <= 20000) {
					float stepSeconds = (passed - 10000) / 1000.0f;
					if (type == 1) {
						hpv_loading.setCurrentBleed(stepSeconds / 100.0f + 0.5f);
					} else {
						hpv_trainflight_load.setCurrentBleed(stepSeconds / 100.0f + 0.5f);
					}
				} else if (passed > 20000 && passed <= 40000) {
					float stepSeconds = (passed - 20000) / 1000.0f;
					if (type == 1) {
						hpv_loading.setCurrentBleed(stepSeconds / 100.0f + 0.6f);
					} else {
						hpv_trainflight_load.setCurrentBleed(stepSeconds / 100.0f + 0.6f);
					}
				} else if (passed > 40000) {
					if (type == 1) {
						hpv_loading.setCurrentBleed(0.8f);
						loadingText.setText(R.string.webscoket_is_busy);
					} else {
						hpv_trainflight_load.setCurrentBleed(0.8f);
					}
				}
			}

			@Override
			public void onFinish() {
				// An entry timeout blocks the three loading gates, and the timeout dialog appears
				// only if the loading view is still on screen; a battle or training timeout shows
				// the timeout message instead.
				if (type == 1) {
					loadingFinished = true;
					if (gameLoadingView.getVisibility() == View.VISIBLE) {
						showConnectTimeoutDialog();
					}
				} else {
					trainOrFLightDialog(AppUtils.getStringById(R.string.request_timeout));
				}
			}
		};
		simulationTimer.start();
	}

	/**
	 * 初始化地图的显示设置和通知列表
	 */
	private void initMap() {
		// The planner's listener is this activity, so biking results arrive in
		// onGetBikingRouteResult.
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
		baiduMap = mapView.getMap();
		uiSettings = baiduMap.getUiSettings();
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		baiduMap.showMapPoi(showPoi);
		// Drops the map view's second child view; scale and zoom controls are already hidden.
		mapView.removeViewAt(1);
		// Zoom is held between 19 and 20, the level every camera move here requests.
		baiduMap.setMaxAndMinZoomLevel(20, 19);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);
		// The empty view is shown while the notification list has no entries.
		notificationAdapter = new NotificationAdapter(this, notifications);
		notificationList.setAdapter(notificationAdapter);
		notificationList.setEmptyView(noNotificationText);
	}

	/**
	 * Clears any old route and asks the planner for a biking route from the player's location to
	 * endNavigation; the answer comes back asynchronously.
	 */
	public void paintNavigationRoute() {
		if (null != routeOverlay) {
			routeOverlay.removeRoute();
		}

		PlanNode startPlanNode, endPlanNode;
		// 取出起点终点坐标规划骑行路线
		startPlanNode = PlanNode.withLocation(myLocation);
		endPlanNode = PlanNode.withLocation(endNavigation);

		routeSearch.bikingSearch(new BikingRoutePlanOption().from(startPlanNode).to(endPlanNode));
	}

	/**
	 * 游戏里所有和布局 相关的 有关操作
	 */
	public void initGameClickThings() {
		// Back on the entry loading view goes through the same confirmation as the back key.
		loadBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitGame();
			}
		});
		loadBackTrainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (trainFlightLoadView.getVisibility() == View.VISIBLE) {
					trainFlightLoadView.setVisibility(View.GONE);
				}
			}
		});
		pointButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPoint = new Intent(SportGameActivity.this, GameRecentlyActivity.class);
				startActivity(intentPoint);
			}
		});

		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(SportGameActivity.this, GameHelpActivity.class);
				startActivity(helpIntent);
			}
		});

		btn_my_position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_my_position.setVisibility(View.INVISIBLE);
				translateMap(myLocation);
				soundPlayer.playEffect(soundPlayer.getBackMyPositionSoundId());
			}
		});

		// Each marker carries its bean under "mapInfo", and its class picks the panel shown.
		// Coordinates are stored longitude first, so index 1 is the latitude. The player's own
		// marker opens no panel. When not navigating, any tap also clears the pending destination
		// marker, and returning true keeps the map from handling the tap.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker overlay) {
				// 获取点击覆盖物信息
				if (overlay.getExtraInfo() != null) {
					final GameBean info = (GameBean) overlay.getExtraInfo().getSerializable("mapInfo");
					if (info instanceof NearStrongholds) {
						NearStrongholds mapInfo = (NearStrongholds) info;
						if (mapInfo != null && userInfoPanel.getVisibility() == View.INVISIBLE) {
							userInfoPanel.setVisibility(View.VISIBLE);
						}
						showStrongholdInfo(mapInfo, overlay);
					} else if (info instanceof GameUserInfo) {
						GameUserInfo mapInfo = (GameUserInfo) info;
						LatLng ltg = new LatLng(mapInfo.getLoc().getCoordinates().get(1),
								mapInfo.getLoc().getCoordinates().get(0));
						translateMap(ltg);

						if (null != mapInfo && !mapInfo.get_id().equals(myInfo.get_id())) {
							if (userInfoPanel.getVisibility() == View.INVISIBLE) {
								userInfoPanel.setVisibility(View.VISIBLE);
							}
							showUserInfo(mapInfo);
						}
					} else if (info instanceof NearChests) {
						nowChest = (NearChests) info;
						if (nowChest != null) {
							if (userInfoPanel.getVisibility() == View.INVISIBLE) {
								userInfoPanel.setVisibility(View.VISIBLE);
							}
							showChestInfo(nowChest);
						}
					}
				}

				if (!isNavigation) {
					if (marker_navigation != null) {
						marker_navigation.remove();
						marker_navigation = null;
						navigationButton.setVisibility(View.INVISIBLE);
					}
				}
				return true;
			}
		});

		// When the finger lifts, nearby data is fetched on the first gesture and then only if the
		// centre has moved at least nearDistance from the last fetch. For example, with 3000 m a
		// 2.5 km pan fetches nothing and a 3.2 km pan sends all four requests and moves the
		// reference centre.
		baiduMap.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mapCenter != null) {
						if (lastRequestCenter == null) {
							moveMapRequestData();
							lastRequestCenter = mapCenter;
						} else {
							if (getDistance(lastRequestCenter, mapCenter) >= nearDistance) {
								moveMapRequestData();
								lastRequestCenter = mapCenter;
							}
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					updateMyPosition();
				}
			}
		});

		// The finished camera target becomes mapCenter, and during navigation the marker turns
		// with the map rotation.
		baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				recordMapCenter(mapStatus);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				if (isNavigation && marker_navigation != null) {
					marker_navigation.setRotate(mapStatus.rotate);
				}

				updateMyPosition();
			}
		});
		// 监听地图点击事件
		baiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			// 点击地图设置导航终点
			public void onMapClick(LatLng latlng) {
				userInfoPanel.setVisibility(View.INVISIBLE);
				if (null != myLocation) {
					if (!HeadSetPlugListenner.connected) {
						gameToast(AppUtils.getStringById(R.string.no_earphone_no_navigation));
						return;
					}
					if (!isNavigation) {
						if (getDistance(myLocation, latlng) != 0) {
							if (null != endNavigation && endNavigation.latitude == latlng.latitude
									&& endNavigation.longitude == latlng.longitude) {
								removeNavigationMarker();
							} else {
								removeNavigationMarker();
								recycleBitmapDescroption(navigationIcon);
								navigationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_ending);
								MarkerOptions options = new MarkerOptions().position(latlng).icon(navigationIcon)
										.zIndex(8).anchor(0.5f, 0.45f).perspective(perspective).zIndex(10);
								marker_navigation = (Marker) baiduMap.addOverlay(options);
								navigationButton.setVisibility(View.VISIBLE);
								endNavigation = latlng;

							}
						}
					}
				}

			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});
		// Value 1 makes arrival end with a plain toast instead of opening a stronghold or a chest.
		navigationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigation) {
					cancelNavigation();
				} else {
					if (!HeadSetPlugListenner.connected) {
						gameToast(AppUtils.getStringById(R.string.please_insert_earphone));
					} else {
						click_what_navigation = 1;
						sendStartNavigationRequest();
					}
				}

			}
		});
		menuStateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuLayout.setVisibility(View.VISIBLE);
				if (menuExpanded) {
					collapseMenu();
				} else {
					expandMenu();
				}
			}
		});
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitGame();
			}
		});

		exploreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlayer.playEffect(soundPlayer.getOpenRaderSoundId());
				Intent intent = new Intent(SportGameActivity.this, ExploreActivity.class);
				startActivity(intent);
			}
		});

		// Map loaded is one of the three entry gates; the exit animation starts here only if the
		// player's info and the config are already in and loading has not timed out.
		baiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mapLoaded = true;
				if (myInfo != null && configLoaded && !loadingFinished) {
					gameDisplayProgress();
				}
			}
		});
		avatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myInfo != null) {
					dialogMyInfo(myInfo);
				}
			}
		});
		// Taps flip the energy and blood details together, so both sets of values open and close
		// as one.
		energyBleedLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myBleedOpen = !myBleedOpen;
				if (myBleedOpen) {
					energyColorView.setVisibility(View.VISIBLE);
					myPowerText.setVisibility(View.VISIBLE);
				} else {
					energyColorView.setVisibility(View.GONE);
					myPowerText.setVisibility(View.GONE);
				}

				if (myBleedOpen) {
					bleedColorView.setVisibility(View.VISIBLE);
					myBleedText.setVisibility(View.VISIBLE);
				} else {
					bleedColorView.setVisibility(View.GONE);
					myBleedText.setVisibility(View.GONE);
				}
			}
		});

		// Opening grows the panel to 241 by 201 dp and closing shrinks it to 166 by 66 dp, through
		// animateNoticePanel.
		notificationToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notificationOpen) {
					notificationToggle.setImageResource(R.drawable.nt_down_bg);
					animateNoticePanel(true);
				} else {
					animateNoticePanel(false);
					notificationToggle.setImageResource(R.drawable.nt_up_bg);
				}
				notificationOpen = !notificationOpen;
			}
		});

		honorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SportGameActivity.this, GameHonorActivity.class));
			}
		});

		// Starting collapsed leaves the menu hidden once the first animation ends.
		collapseMenu();
	}

	/**
	 * 显示遗迹信息
	 */
	private void showStrongholdInfo(final NearStrongholds mapInfo, Marker detailMarker) {
		// The tapped marker is kept so the stronghold screen can find it later.
		holderDetailMarker = detailMarker;
		otherGradeText.setText(mapInfo.getGrade() + "");
		otherAvatarImage.setImageResource((mapInfo.getGradeImage()));
		if (TextUtils.isEmpty(mapInfo.getStateText(this))) {
			otherNickNameText.setText(mapInfo.getName());
		} else {
			otherNickNameText.setText(mapInfo.getName() + "(" + mapInfo.getStateText(this) + ")");
		}

		// The same fraction drives the bar and decides whether the value text stays visible when
		// the details are closed.
		strongholdBloodRatio = mapInfo.getGuardianBeast().getBlood() / mapInfo.getGuardianBeast().getBloodTop();
		// Blood above its top is shown as a single value, otherwise as value/top.
		if (mapInfo.getGuardianBeast().getBlood() > mapInfo.getGuardianBeast().getBloodTop()) {
			otherPowerText.setText("" + AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBlood()));
		} else {
			otherPowerText.setText(AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBlood()) + "/"
					+ AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBloodTop()));
		}

		otherBleedView.setCurrentBleed(mapInfo.getGuardianBeast().getBlood() / mapInfo.getGuardianBeast().getBloodTop());
		if (strongholdBloodRatio <= 0.5) {
			otherPowerText.setVisibility(View.VISIBLE);
		} else {
			otherPowerText.setVisibility(View.GONE);
		}
		// Each panel show replaces this listener, so the avatar always acts on the object last
		// shown. Operate 0 opens the stronghold screen for viewing.
		otherAvatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigation) {
					gameToast(AppUtils.getStringById(R.string.navigation_no_look));
				} else {
					userInfoPanel.setVisibility(View.INVISIBLE);
					operate = 0;
					Intent intent = new Intent(SportGameActivity.this, GameStrongHolderActivity.class);
					intent.putExtra("operate", operate);
					startActivity(intent);
				}
			}
		});

		if (otherBleedOpen == false) {
			if (strongholdBloodRatio <= 0.5) {
				otherPowerText.setVisibility(View.VISIBLE);
			} else {
				otherPowerText.setVisibility(View.GONE);
			}
		}
		// Closing the details keeps the value text visible when blood is at most half.
		otherBleedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				otherBleedOpen = !otherBleedOpen;
				if (otherBleedOpen) {
					otherColorBleedView.setVisibility(View.VISIBLE);
					otherPowerText.setVisibility(View.VISIBLE);
				} else {
					otherColorBleedView.setVisibility(View.INVISIBLE);
					otherPowerText.setVisibility(View.INVISIBLE);
					if (strongholdBloodRatio <= 0.5) {
						otherPowerText.setVisibility(View.VISIBLE);
					} else {
						otherPowerText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 显示宝箱信息
	 */
	private void showChestInfo(final NearChests mapInfo) {
		// Same panel as strongholds, filled from the chest and its guardian.
		otherGradeText.setText(mapInfo.getGrade() + "");
		otherAvatarImage.setImageResource(mapInfo.getChestImage());
		if (mapInfo.isFightStatus()) {
			otherNickNameText.setText(mapInfo.getName() + getString(R.string.fighting));
		} else {
			otherNickNameText.setText(mapInfo.getName());
		}

		if (mapInfo.getGuardianBeast().getBlood() > mapInfo.getGuardianBeast().getBloodTop()) {
			otherPowerText.setText("" + AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBlood()));
		} else {
			otherPowerText.setText(AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBlood()) + "/"
					+ AppUtils.integerFormat.format(mapInfo.getGuardianBeast().getBloodTop()));
		}

		// A zero top gives a ratio of 0, so the value text shows while the details are closed.
		if (mapInfo.getGuardianBeast().getBloodTop() != 0) {
			strongholdBloodRatio = mapInfo.getGuardianBeast().getBlood() / mapInfo.getGuardianBeast().getBloodTop();
		} else {
			strongholdBloodRatio = 0;
		}

		otherBleedView.setCurrentBleed(mapInfo.getGuardianBeast().getBlood() / mapInfo.getGuardianBeast().getBloodTop());

		otherAvatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigation) {
					gameToast(AppUtils.getStringById(R.string.navigation_no_look));
				} else {
					// Sets endNavigation to the chest so the dialog can show its distance and
					// chest navigation can head there later.
					endNavigation = new LatLng(nowChest.getLoc().getCoordinates().get(1),
							nowChest.getLoc().getCoordinates().get(0));
					chestDialog = new ExploreChestDialog2(0, SportGameActivity.this, R.style.customWidthDialog,
							nowChest, DistanceUtil.getDistance(myLocation, endNavigation));
					chestDialog.show();
				}
			}
		});

		if (otherBleedOpen == false) {
			if (strongholdBloodRatio <= 0.5) {
				otherPowerText.setVisibility(View.VISIBLE);
			} else {
				otherPowerText.setVisibility(View.GONE);
			}
		}
		otherBleedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				otherBleedOpen = !otherBleedOpen;
				if (otherBleedOpen) {
					otherColorBleedView.setVisibility(View.VISIBLE);
					otherPowerText.setVisibility(View.VISIBLE);
				} else {
					if (strongholdBloodRatio <= 0.5) {
						otherPowerText.setVisibility(View.VISIBLE);
					} else {
						otherPowerText.setVisibility(View.GONE);
					}
					otherColorBleedView.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * Opens the other player's profile with request code 1, passing the bean as a Serializable
	 * extra.
	 */
	public void dialogUserInfo(GameUserInfo info) {
		Intent intent = new Intent(SportGameActivity.this, GameUserInfoActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("userInfo", info);
		intent.putExtras(extras);
		startActivityForResult(intent, 1);
	}

	public void dialogMyInfo(final GameUserInfo info) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (userInfoDialog == null || !userInfoDialog.isShowing()) {
			userInfoDialog = new Dialog(this, R.style.customWidthDialog_fullscreen);
			View view = getLayoutInflater().inflate(R.layout.game_user_info, null);
			userInfoDialog.setContentView(view);
			userInfoDialog.getWindow().setLayout(AppUtils.getScreenWidth(getApplicationContext()) - 100,
					LayoutParams.WRAP_CONTENT);
			userInfoDialog.setCanceledOnTouchOutside(false);
			BorderImageView dialogAvatar = view.findViewById(R.id.iv_point_avatar);
			TextView dialogNickname = view.findViewById(R.id.tv_potion_nickname);
			LinearLayout dialogEnergyLayout = view.findViewById(R.id.line_my_energey);
			Button followButton = view.findViewById(R.id.iv_follow);
			Button holderButton = view.findViewById(R.id.btn_my_holder);
			BleedView dialogOtherBleed = view.findViewById(R.id.bv_other_user);
			BleedView dialogEnergyBleed = view.findViewById(R.id.bv_energey_really);
			LinearLayout holderButtons = view.findViewById(R.id.line_holder_button);
			View dialogCancel = view.findViewById(R.id.iv_cancel);
			RiseNumberTextView dialogPowerText = view.findViewById(R.id.tv_energey);
			RiseNumberTextView dialogEnergyReallyText = (RiseNumberTextView) view
					.findViewById(R.id.tv_energey_really);
			RiseNumberTextView dialogGradeText = view.findViewById(R.id.tv_grade);

			ImageLoader2.loadAvatar(this, info.getImageUrl(), dialogAvatar);

			if (!TextUtils.isEmpty(info.getName())) {
				dialogNickname.setText(info.getName());
			} else {
				dialogNickname.setText(R.string.new_user);
			}
			dialogGradeText.setText("LV." + info.getGrade());
			dialogPowerText.setText(AppUtils.integerFormat.format(info.getBlood()) + "/"
					+ AppUtils.integerFormat.format(info.getBloodTop()));
			if (info.getBlood() > info.getBloodTop()) {
				dialogPowerText.setText("" + AppUtils.integerFormat.format(info.getBlood()));
			} else {
				dialogPowerText.setText(AppUtils.integerFormat.format(info.getBlood()) + "/"
						+ AppUtils.integerFormat.format(info.getBloodTop()));
			}
			if (info.getEnergy() > info.getEnergyTop()) {
				dialogEnergyReallyText.setText("" + AppUtils.integerFormat.format(info.getEnergy()));
			} else {
				dialogEnergyReallyText.setText(AppUtils.integerFormat.format(info.getEnergy()) + "/"
						+ AppUtils.integerFormat.format(info.getEnergyTop()));
			}
			// Bars grow to at most 265 dp; a fraction of 1 or more draws the full width.
			float ratio = info.getBlood() / info.getBloodTop();
			if (ratio >= 1) {
				dialogOtherBleed.animateWidth(1, DensityUtils.dpToPx(this, 265));
			} else {
				dialogOtherBleed.animateWidth(ratio, DensityUtils.dpToPx(this, 265));
			}
			float energeyRate = (float) (info.getEnergy() / info.getEnergyTop());
			if (energeyRate >= 1) {
				dialogEnergyBleed.animateWidth(1, DensityUtils.dpToPx(this, 265));
			} else {
				dialogEnergyBleed.animateWidth(energeyRate, DensityUtils.dpToPx(this, 265));
			}
			dialogCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userInfoDialog.dismiss();
				}
			});

			holderButtons.setVisibility(View.GONE);
			// Starts navigation to the player in the dialog unless navigation is already running;
			// click_what_navigation keeps its earlier value.
			followButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isNavigation) {
						endNavigation = new LatLng(info.getLoc().getCoordinates().get(1),
								info.getLoc().getCoordinates().get(0));
						sendStartNavigationRequest();
					}
				}
			});

			holderButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userInfoDialog.dismiss();
					startActivity(new Intent(SportGameActivity.this, MyStrongHolderActivity.class));
				}
			});

			// The holdings button is hidden while navigating.
			if (isNavigation) {
				holderButton.setVisibility(View.INVISIBLE);
			} else {
				holderButton.setVisibility(View.VISIBLE);
			}

			// The energy row is shown only when the dialog is about the player themself.
			if (info.get_id().equals(myInfo.get_id())) {
				dialogEnergyLayout.setVisibility(View.VISIBLE);
			}
			dialogAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userInfoDialog.dismiss();
					Intent intent = new Intent(SportGameActivity.this, GameUserInfoAvatarActivity.class);
					intent.putExtra("imageUrl", info.getImageUrl());
					startActivity(intent);
				}
			});
			userInfoDialog.show();
		}
	}

	/**
	 * 非导航状态下，自己的位置超出屏幕时显示复位按钮
	 */
	private void updateMyPosition() {
		// The point is projected to screen pixels; below 0 or beyond the screen width or height
		// shows the return button, anything else hides it.
		if (!isNavigation && myLocation != null && baiduMap != null) {
			Point position = baiduMap.getProjection().toScreenLocation(myLocation);
			if (position.x < 0 || position.y < 0) {
				btn_my_position.setVisibility(View.VISIBLE);
			} else if ((position.x > 0 && position.x > AppUtils.getScreenWidth(this))
					|| (position.y > 0 && position.y > AppUtils.getScreenHeight(this))) {
				btn_my_position.setVisibility(View.VISIBLE);
			} else {
				btn_my_position.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Turns a speed reading into a marker timer that covers the rest of the route at that speed.
	 */
	public void runNavigationRoute(final double wheel, final double speed) {
		try {
			if (isNavigation) {
				if (isAlive) {
					// The reading is treated as a total: for example, a wheel value of 100 with
					// multiple 1 gives about 314 m ridden.
					sport_distance = Math.PI * wheel * speedMultiple;
					if (speed != 0) {
						if (navigationTimer != null) {
							navigationTimer.cancel();
						}
						// Metres divided by km/h, times 3600, gives milliseconds; the quotient is
						// cut to whole units first. For example, 500 m left at 18 km/h gives 27 ×
						// 3600 = 97,200 ms.
						long remainingMs = 3600L * (long) ((routeDistance - sport_distance) / speed);
						// There is one tick per route point still ahead, so the marker reaches the
						// last point as the time runs out.
						navigationTimer = new TickTimer(remainingMs,
								remainingMs / Math.max(1, routePoints.size() - 1 - routeStep)) {

							@Override
							public void onTick(long millisUntilFinished) {
								// Once routeStep has passed the last point, navigation ends on
								// this tick.
								if (routeStep > routePoints.size() - 1) {
									finishNavigation();
									navigationTimer.cancel();
								}
								routeStep++;
								moveMap(routeStep);
							}

							@Override
							public void onFinish() {
								finishNavigation();
							}
						};
						navigationTimer.start();
					} else {
						// A zero reading stops the timer, so the marker waits where it is.
						if (navigationTimer != null) {
							navigationTimer.cancel();
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the marker and reports the ride to the server once per new 100 m unit.
	 */
	public void moveMap(int step) {
		moveToRoutePoint(step);
		// For example, at 250 m this is 2; if 1 was the last unit reported and the last report was
		// at 140 m, userMoving is sent with 110 m and the current point.
		int hundredsRidden = (int) (sport_distance / 100);
		if (hundredsRidden >= 1) {
			// 每前进100米发送一次运动位置请求
			if (hundredsRidden != lastMoveSegment) {
				// The player's location becomes the current route point, stored longitude first as
				// the server expects.
				GameUserInfo.LocBean loc = myInfo.getLoc();
				List<Double> coordinates = new ArrayList<>();
				coordinates.add(nextRoutePoint.longitude);
				coordinates.add(nextRoutePoint.latitude);
				loc.setCoordinates(coordinates);
				myInfo.setLoc(loc);
				myLocation = nextRoutePoint;
				sendWebSocketRequest(GameRequests.userMoving(new LatLng(myInfo.getLoc().getCoordinates().get(1),
						myInfo.getLoc().getCoordinates().get(0)), sport_distance - lastNavDistance));
				lastMoveSegment = (int) (sport_distance / 100);
				lastNavDistance = sport_distance;
			}
		}
	}

	/**
	 * Places or creates the navigation marker at the given point and turns the map to the heading
	 * of the step being ridden.
	 */
	private void moveToRoutePoint(int i) {
		try {
			if (i >= 0) {
				float rotation = 0;
				nextRoutePoint = routePoints.get(i);
				if (marker_navigation == null) {
					// The marker icon is a snapshot of navigationView carrying the player's
					// current avatar.
					navigationAvatar.setImageDrawable(avatarImage.getDrawable());
					recycleBitmapDescroption(navigationIcon);
					navigationIcon = BitmapDescriptorFactory.fromResource(R.drawable.guidance_head);
					navigationHeadIcon = BitmapDescriptorFactory.fromView(navigationView);
					MarkerOptions options = new MarkerOptions().position(nextRoutePoint).icon(navigationHeadIcon)
							.perspective(perspective).anchor(0.5f, 0.45f).zIndex(10);
					marker_navigation = (Marker) baiduMap.addOverlay(options);
				} else {
					marker_navigation.setPosition(nextRoutePoint);
				}
				// 根据已经骑行的距离找出当前所在路段的方向
				if (bikeRoutes.size() != 1) {
					// Picks the first step whose running total reaches the distance ridden. For
					// example, with totals 300, 800 and 1200, 500 m falls after the first total
					// but within the second, so the second step's angle is used. Past every total
					// the angle stays 0.
					for (int j = 0; j < bikeRoutes.size() - 1; j++) {
						BikeRoute route = bikeRoutes.get(j);
						BikeRoute nextRoute = bikeRoutes.get(j + 1);
						if (sport_distance <= route.totalDistance) {
							rotation = route.angle;
							break;
						} else if (sport_distance > route.totalDistance && sport_distance <= nextRoute.totalDistance) {
							rotation = nextRoute.angle;
							break;
						}
					}
				} else {
					BikeRoute route = bikeRoutes.get(0);
					rotation = route.angle;
				}
				// The camera follows the marker at zoom 20, tilted and turned to the step's
				// heading.
				rotateAndZoomMap(rotation, nextRoutePoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on arrival: the player is moved to the destination, the arrival action runs, and
	 * navigation state is cleared.
	 */
	private void finishNavigation() {
		routeOverlay.removeRoute();
		removeNavigationMarker();
		// 更新自己的位置信息
		GameUserInfo.LocBean loc = myInfo.getLoc();
		List<Double> coordinates = new ArrayList<>();
		coordinates.add(endNavigation.longitude);
		coordinates.add(endNavigation.latitude);
		loc.setCoordinates(coordinates);
		myInfo.setLoc(loc);
		myLocation = endNavigation;
		lastMoveSegment = (int) sport_distance;
		// 0 opens the stronghold screen with operate 2; 2 opens the chest dialog in mode 1 at zero
		// distance, since the location is now the destination; anything else shows an arrival
		// toast.
		if (click_what_navigation == 0) {
			operate = 2;
			holderDetailMarker = nowHolderMarker;
			Intent intent = new Intent(SportGameActivity.this, GameStrongHolderActivity.class);
			intent.putExtra("operate", operate);
			startActivity(intent);
		} else if (click_what_navigation == 2) {
			chestDialog = new ExploreChestDialog2(1, this, R.style.customWidthDialog, nowChest,
					DistanceUtil.getDistance(myLocation, endNavigation));
			chestDialog.show();
		} else {
			gameToast(AppUtils.getStringById(R.string.arrival_your_place));
		}
		isNavigation = false;
		lastMoveSegment = 0;
		sport_distance = 0;
		sportEndTime = DateUtils.getCurrentDateTimeString();
		navigationButton.setVisibility(View.INVISIBLE);
		navigationButton.setImageResource(R.drawable.navigation_bg);
		rightMenu.setVisibility(View.VISIBLE);
		// The player's own marker, removed when the route began, is drawn again at the
		// destination.
		addMarksByNetWorkImage(myInfo, true);
		translateMap(endNavigation);
		// endUserMove tells the server where the ride ended; the mini game then closes after its 2
		// s delay.
		sendNavigationTarget(endNavigation);
		handleSmallGameState(false);
		earphoneService.uploadCachedData();
	}

	/**
	 * Removes the marker, then resets state and leaves the player at the last route point reached.
	 */
	public void cancelNavigation() {
		removeNavigationMarker();
		isCancelNavitationAndPaintPoints();
	}

	private void removeNavigationMarker() {
		if (marker_navigation != null) {
			marker_navigation.remove();
			marker_navigation = null;
		}
	}

	/**
	 * Unlike arrival, this ends the mini game at once and reports only a loss. It needs
	 * nextRoutePoint, which routeOperate sets to the starting location.
	 */
	public void isCancelNavitationAndPaintPoints() {
		isNavigation = false;
		if (routeOverlay != null) {
			routeOverlay.removeRoute();
		}
		if (navigationTimer != null) {
			navigationTimer.cancel();
		}
		navigationButton.setImageResource(R.drawable.navigation_bg);
		navigationButton.setVisibility(View.INVISIBLE);
		rightMenu.setVisibility(View.VISIBLE);
		lastMoveSegment = 0;
		sport_distance = 0;
		lastNavDistance = 0;
		GameUserInfo.LocBean loc = myInfo.getLoc();
		List<Double> locList = new ArrayList<>();
		locList.add(nextRoutePoint.longitude);
		locList.add(nextRoutePoint.latitude);
		loc.setCoordinates(locList);
		myInfo.setLoc(loc);
		myLocation = nextRoutePoint;
		addMarksByNetWorkImage(myInfo, true);
		translateMap(myLocation);
		sendNavigationTarget(myLocation);
		earphoneService.uploadCachedData();
		handleSmallGameState(true);

	}

	/**
	 * Copies the finished camera target; the touch listener measures fetch distance from it.
	 */
	private void recordMapCenter(MapStatus status) {
		LatLng target = status.target;
		double latitude = target.latitude;
		double longitude = target.longitude;
		mapCenter = new LatLng(latitude, longitude);
	}

	/**
	 * Walks the straight screen line between two points one pixel of x at a time and converts each
	 * pixel back to a map point with the current projection. The end point itself is left out
	 * because it starts the next segment. For example, x from 100 to 104 yields four points; equal
	 * x yields none.
	 */
	public List<LatLng> getPoints(LatLng startPoint, LatLng endPoint) {
		List<LatLng> points = new ArrayList<>();
		Projection projection = baiduMap.getProjection();
		Point startPx = projection.toScreenLocation(startPoint);
		Point endPx = projection.toScreenLocation(endPoint);
		LatLng latLng = null;
		int stepPixels = 1;
		// When x decreases the second loop steps backwards; the slope is the same in both loops.
		if (startPx.x < endPx.x) {
			// 步长设置为1像素，保证所有经过的屏幕内的像素点都被连接起来
			for (int i = startPx.x; i < endPx.x; i += stepPixels) {
				float k = (float) ((endPx.y - startPx.y) * 1.0 / (endPx.x - startPx.x));
				float y = k * (i - startPx.x) + startPx.y;
				Point midMarkPoint = new Point(i, (int) y);
				latLng = projection.fromScreenLocation(midMarkPoint);
				points.add(latLng);
			}
		} else {
			for (int i = startPx.x; i > endPx.x; i--) {
				float k = (float) ((endPx.y - startPx.y) * 1.0 / (endPx.x - startPx.x));
				float y = k * (i - startPx.x) + startPx.y;
				Point midMarkPoint = new Point(i, (int) y);
				latLng = projection.fromScreenLocation(midMarkPoint);
				points.add(latLng);
			}
		}
		return points;
	}

	/**
	 * The speed text is hidden before the end-of-move request; error paths pass a null point.
	 */
	private void sendNavigationTarget(LatLng point) {
		if (speedText.getVisibility() == View.VISIBLE) {
			speedText.setVisibility(View.GONE);
		}
		sendWebSocketRequest(GameRequests.endUserMove(point));
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	/**
	 * Called by the route planner once paintNavigationRoute's search completes.
	 */
	@Override
	public void onGetBikingRouteResult(final BikingRouteResult result) {
		// On failure the server is told the move ended, the mini game closes at once and the
		// loading dialog goes.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			gameToast(getString(R.string.no_plan_rout));
			sendNavigationTarget(null);
			handleSmallGameState(true);
			loadingDialog.dismiss();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			loadingDialog.dismiss();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Both lists are emptied before the thread refills them, and routeDistance restarts
			// from 0.
			routeDistance = 0;
			currentRoute = result.getRouteLines().get(0);
			routePoints.clear();
			bikeRoutes.clear();
			// Step data and pixel points are built off the UI thread; only routeOperate goes back
			// to it.
			new Thread() {

				public void run() {
					List<LatLng> points = new ArrayList<LatLng>();
					for (int i = 0; i < currentRoute.getAllStep().size(); i++) {
						BikingStep step = ((BikingRouteLine) currentRoute).getAllStep().get(i);
						BikeRoute route = new BikeRoute();
						route.distance = step.getDistance();
						route.duration = step.getDuration();
						route.instructions = step.getInstructions();
						route.points = step.getWayPoints();
						route.angle = step.getDirection();
						// The running total lets moveToRoutePoint see which step a ridden distance
						// falls in.
						routeDistance = routeDistance + step.getDistance();
						route.totalDistance = routeDistance;
						bikeRoutes.add(route);
						points.addAll(step.getWayPoints());
					}
					// 把路线上的点按屏幕像素细分，供导航动画逐点移动
					if (points.size() == 2) {
						// Each consecutive pair of way points adds its pixel points in route
						// order.
						LatLng startPoint = points.get(0);
						LatLng nextPoint = points.get(1);
						routePoints.addAll(getPoints(startPoint, nextPoint));
					} else {
						for (int j = 0; j < points.size() - 1; j++) {
							LatLng startPoint = points.get(j);
							LatLng nextPoint = points.get(j + 1);
							routePoints.addAll(getPoints(startPoint, nextPoint));
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							routeOperate((BikingRouteLine) result.getRouteLines().get(0));
						}
					});
				}
			}.start();

		}
	}

	/**
	 * Resets every counter, shows the route and marker, and only then turns navigation on.
	 */
	public void routeOperate(final BikingRouteLine line) {
		lastMoveSegment = 0;
		sport_distance = 0;
		lastNavDistance = 0;
		sportStartTime = DateUtils.getCurrentDateTimeString();
		// Fresh counters and a new start time mark the beginning of this ride.
		earphoneService.resetCounters();
		navigationButton.setVisibility(View.VISIBLE);
		navigationButton.setImageResource(R.drawable.cancel_navigation);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(myLocation).zoom(20);
		nextRoutePoint = myLocation;
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		btn_my_position.setVisibility(View.INVISIBLE);
		// The player's normal marker is removed while the navigation marker stands in for it.
		if (allMarkerList.get(myInfo.get_id()) != null) {
			allMarkerList.get(myInfo.get_id()).remove();
		}
		RouteOverlay overlay = new BikingRouteOverlay(baiduMap);
		routeOverlay = overlay;
		overlay.setRouteLine(line);
		overlay.show();
		removeNavigationMarker();
		rightMenu.setVisibility(View.INVISIBLE);
		loadingDialog.dismiss();
		// The marker begins at the first route point when the route has any points.
		if (routePoints.size() > 0) {
			moveToRoutePoint(0);
		}
		// A mini game that arrived before navigation starts now.
		if (null != smallGame) {
			startSmallGame();
		}
		// onSportData drives the route only once this flag is set.
		isNavigation = true;
		if (speedText.getVisibility() == View.GONE) {
			speedText.setVisibility(View.VISIBLE);
		}
		routeStep = 0;
	}

	@Override
	public void beginNavigation() {
		if (isAlive) {
			paintNavigationRoute();
		}
	}

	private ServiceConnection pushConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// onStartCommand is called directly after binding, then this activity becomes the game
			// listener, so the server callbacks start arriving.
			mService = ((PushService.PushBinder) service).getService();
			mService.onStartCommand(null, 0, 0);
			mService.setGameListener(SportGameActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

	};

	@Override
	public void connectEarphone() {
		// Connecting marks training as online, binds the speed service the first time, and hides
		// the earphone dialog.
		isLineTrain = true;
		networkStateIcon.setVisibility(View.VISIBLE);
		if (null == earphoneService) {
			bindService(new Intent(this, EarphoneSpeedService.class), earphoneConnection, Context.BIND_AUTO_CREATE);
		}
		AppUtils.dismissDialog(earphoneDialog);
	}

	@Override
	public void disconnectEarphone() {
		isLineTrain = false;
		networkStateIcon.setVisibility(View.GONE);
		AppUtils.cancelTimer(idleTimer);
		if (isNavigation) {
			earphoneDialog.show();
		}
	}

	@Override
	public synchronized void onSportData(final double speed, final int wheel) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The same speed feeds an open battle or training screen.
				if (GameBattleActivity.isActive) {
					GameBattleActivity.getInstance().battle(speed);
				}
				if (GameTrainActivity.isActive) {
					GameTrainActivity.getInstance().train(speed);
				}
				if (smallGameRunning && isNavigation) {
					updateSmallGameSpeed(speed);
				}
				if (isNavigation) {

					runNavigationRoute(wheel, speed);
				}
				// Double.toString always contains a dot, so dotpos is found. Example: for
				// "12.5km/h", "12" is set at 32 px, ".5km/" at 24 px, and the final "h" is left
				// unstyled.
				String text = speed + "km/h";
				SpannableString ss = new SpannableString(text);
				int dotpos = text.lastIndexOf(".");
				ss.setSpan(new AbsoluteSizeSpan(32), 0, dotpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(24), dotpos, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				speedText.setText(ss);
				// Keeps the highest reading for the session.
				if (speed > maxSpeed) {
					maxSpeed = speed;
				}
				if (speed == 0) {
					// A stop while resumed clears any pending idle prompt.
					if (idleTimer != null && pageState == 2) {
						idleTimer.cancel();
						idleTimer = null;
					}
					// 导航中停止10分钟则取消导航
					if (isNavigation && stopTimer == null) {
						// Duration and interval are both 10 minutes, so the timer only finishes.
						stopTimer = new TickTimer(10 * 60 * 1000, 10 * 60 * 1000) {

							@Override
							public void onTick(long millisUntilFinished) {

							}

							@Override
							public void onFinish() {
								stopTimer = null;
								cancelNavigation();
							}
						};
						stopTimer.start();
					}
				} else {
					// Riding while not navigating and resumed arms the idle prompt once; it stays
					// armed until it fires.
					if (!isNavigation && pageState == 2 && speed > 0 && idleTimer == null) {
						startIdleTimer();
					}
					if (isNavigation && stopTimer != null) {
						stopTimer.cancel();
						stopTimer = null;
					}
				}
			}
		});
	}

	/**
	 * Fires once after 10 s, since the interval equals the duration, and toasts only if still not
	 * navigating, loading is over and the screen is in front.
	 */
	private void startIdleTimer() {
		idleTimer = new TickTimer(10 * 1000, 10 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (!isNavigation && gameLoadingView.getVisibility() == View.GONE && pageState == 2) {
					gameToast(AppUtils.getStringById(R.string.open_navigation_just_move));
				}
				idleTimer = null;
			}
		};
		idleTimer.start();
	}

	private ServiceConnection earphoneConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// From here the service's readings arrive in onSportData.
			earphoneService = ((EarphoneSpeedService.LocalBinder) binder).getService();
			earphoneService.setSportDataListener(SportGameActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			earphoneService.setSportDataListener(null);
		}
	};

	@Override
	public void onResume() {
		// 2 marks the screen as in front; the idle prompt and fight_error act only in this state.
		pageState = 2;
		isAlive = true;
		// A wake lock is taken on every resume and released once in onDestroy.
		AppUtils.acquireWakeLock(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 3 marks the screen as paused.
		pageState = 3;
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Another screen can start navigation here with an "endNavigation" extra;
		// click_what_navigation keeps its earlier value and decides what arrival does.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().getParcelable("endNavigation") != null) {
			endNavigation = intent.getExtras().getParcelable("endNavigation");
			sendStartNavigationRequest();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Requests for the audio service are answered from the application context, so the
		// AudioManager here is not bound to this activity's context.
		super.attachBaseContext(new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name))
					return getApplicationContext().getSystemService(name);
				return super.getSystemService(name);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 4 marks the screen as destroyed.
		isActive = false;
		pageState = 4;
		stopService(checkMusicIntent);
		super.onDestroy();
		// The socket listener and the bindings are dropped before audio and map are released.
		destortyWebSocket();
		soundPlayer.restoreAudioMode();
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		audioManager.abandonAudioFocus(audioFocusListener);
		if (mapView != null) {
			mapView.onDestroy();
		}
		// A reconnect starts the next game screen before this one is destroyed; its flag stays.
		if (instance == this || instance == null) {
			// isAlive is cleared only when no newer game screen has replaced this one.
			isAlive = false;
		}
		recycleyBitmapDescription();
		if (null != routeSearch) {
			routeSearch.destroy();
		}
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		// Every pending timer is cancelled, so none calls back into the destroyed screen.
		AppUtils.cancelTimer(navigationTimer);
		AppUtils.cancelTimer(idleTimer);
		AppUtils.cancelTimer(stopTimer);
		if (headSetReceiver != null) {
			unregisterReceiver(headSetReceiver);
		}
		cancelSimulateTimer();
		AppUtils.releaseWakeLock();
	}

	/**
	 * Starts the countdown, the wheel and the speed strip for the mini game in smallGame.
	 */
	public void startSmallGame() {
		AppUtils.cancelTimer(smallGameTimer);
		if (skillTimer != null) {
			skillTimer.cancel();
			// A hold still running from an earlier game is dropped back to idle.
			skillState = 0;
		}
		smallGameRunning = true;
		smallGameLayout.setVisibility(View.VISIBLE);
		// Runs for the config's countdown seconds and updates the text once a second.
		smallGameTimer = new TickTimer(smallGame.getGame().getCountDown() * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				long second = millisUntilFinished / 1000;
				smallGameCountdownText.setText("" + second);
			}

			@Override
			public void onFinish() {
				handleSmallGameState(false);
			}
		};
		setSkillTouchBlocked(false);
		wheelAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		wheelAnimation.setRepeatMode(Animation.RESTART);
		wheelAnimation.setDuration(1000);
		wheelAnimation.setRepeatCount(Animation.INFINITE);
		wheelAnimation.setInterpolator(new LinearInterpolator());
		wheelImage.startAnimation(wheelAnimation);
		smallGameTimer.start();
		energyText.setText("" + AppUtils.oneDecimalFormat.format(smallGame.getGame().getEnergy()));
		SkillBean startSkill = new SkillBean(0, "");
		// The two middle marks come from the config's speed range, which must have at least two
		// entries.
		SkillBean firstSkill = new SkillBean(smallGame.getGame().getSpeedRanges().get(0), "");
		SkillBean secondSkill = new SkillBean(smallGame.getGame().getSpeedRanges().get(1), "");
		SkillBean lastSkill = new SkillBean(100, "");
		skillBeans.clear();
		skillBeans.add(startSkill);
		skillBeans.add(firstSkill);
		skillBeans.add(secondSkill);
		skillBeans.add(lastSkill);
		skillContainer.removeAllViews();

		// The first item is only a spacer and the last is hidden, so only the two range marks show
		// speed and name.
		for (int i = 0; i < skillBeans.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.small_game_skill, null);
			View viewPosition = view.findViewById(R.id.view_position);
			SkillView item = view.findViewById(R.id.skil_item);
			SkillBean bean = skillBeans.get(i);
			if (i == 0) {
				viewPosition.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
			} else if (i == skillBeans.size() - 1) {
				viewPosition.setVisibility(View.GONE);
				item.setVisibility(View.GONE);
			} else {
				viewPosition.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
				item.setSpeed(bean.getNeedSpeed().get(0), 0);
				item.setSkillName(bean.getName());
			}
			skillContainer.addView(view);
		}
	}

	/**
	 * 结束小游戏
	 * 
	 * @param finish
	 *            是否立即关闭小游戏界面，否则延迟2秒关闭
	 */
	public void handleSmallGameState(final boolean finish) {
		// The game's result is taken before its state is cleared: a hold running when it ends is a
		// loss, a completed hold (skillState 2) a win.
		final boolean lost = smallGameRunning && skillState == 1;
		// gameIndex is taken before smallGame is cleared at the end, because the delayed success
		// report needs it.
		final boolean won = smallGameRunning && skillState == 2;
		final String gameIndex = smallGame != null ? smallGame.getGameIndex() : null;
		if (won) {
			smallGameDisplayText.setTextColor(getResources().getColor(R.color.skill_speed3));
			smallGameDisplayText.setText(AppUtils.getStringById(R.string.configuration_get_global));
		}
		smallGameRunning = false;
		if (smallGameTimer != null) {
			smallGameTimer.cancel();

		}

		if (skillTimer != null) {
			skillTimer.cancel();
			skillState = 0;
		}
		// Closing at once reports only a loss; the delayed path reports a loss or a win after 2 s
		// and clears the energy text.
		if (finish) {
			if (lost) {
				RequestParam param = GameRequests.finishUserMoveFailed();
				sendWebSocketRequest(param);
			}
			if (smallGameLayout.getVisibility() == View.VISIBLE) {
				smallGameLayout.setVisibility(View.GONE);
				wheelImage.clearAnimation();
			}
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (lost) {
						RequestParam param = GameRequests.finishUserMoveFailed();
						sendWebSocketRequest(param);
					}
					if (won) {
						RequestParam param = GameRequests.finishUserMoveSuccess(gameIndex);
						sendWebSocketRequest(param);
					}
					if (smallGameLayout.getVisibility() == View.VISIBLE) {
						smallGameLayout.setVisibility(View.GONE);
						wheelImage.clearAnimation();
					}
					energyText.setText("");
				}
			}, 2000);
		}
		smallGame = null;
	}

	/**
	 * Moves the strip, shows the speed and range, and starts or resets the hold from the reading.
	 */
	private void updateSmallGameSpeed(double speed) {
		try {
			scrollSkillTo(speed);
			smallSpeedText.setText("" + speed);
			smallGameDisplayText.setTextColor(getResources().getColor(R.color.white_text));
			smallGameDisplayText.setText(getString(R.string.speed_keep_on) + smallGame.getGame().getSpeedRanges().get(0)
					+ "-" + smallGame.getGame().getSpeedRanges().get(1));
			// 速度小于最低速度
			if (speed < smallGame.getGame().getSpeedRanges().get(0)) {
				// A reading below the lower bound resets the square and ends a running hold, so
				// the rider must start the hold again.
				squareView.stopTimer();
				squareView.setCurrentProgress(0);
				// 注意重置技能计时器，不过要确定计时器在处于技能开启阶段
				if (skillTimer != null && skillState == 1) {
					skillTimer.cancel();
					skillState = 0;
				}
			}
			// 开始技能计时
			else if (skillState == 0) {
				// Only the lower bound starts or breaks a hold; the hold lasts keepSecond seconds
				// from the config.
				startSkillTimer(smallGame.getGame().getKeepSecond() * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据当前速度把技能条滚动到对应的位置
	 */
	private void scrollSkillTo(double speed) {
		// Finds which pair of marks the speed falls between and scrolls the strip in proportion
		// inside that gap.
		GameBean.SkillBean aSkill = null;
		GameBean.SkillBean bSkill = null;
		int position = 0;
		boolean isNormaSkill = false;
		setSkillTouchBlocked(false);
		try {
			if (speed > 0) {
				// Only the two range marks are tested. For example, with bounds 15 and 25 and item
				// width W, speed 20 falls between them, giving (20-15)/(25-15) × W = 0.5W, and the
				// strip scrolls to 0.5W + 20. Speed 10 matches nothing, leaves position 0 and
				// scrolls to 0.
				for (int i = 1; i < skillBeans.size() - 1; i++) {
					GameBean.SkillBean currentSkill = skillBeans.get(i);
					bSkill = skillBeans.get(i + 1);
					if (speed == 0) {
						position = 1;
						bSkill = null;
						isNormaSkill = false;
						break;
					}
					if (speed > skillBeans.get(skillBeans.size() - 2).getNeedSpeed().get(0)) {
						position = skillBeans.size() - 2;
						aSkill = skillBeans.get(position);
						bSkill = null;
						isNormaSkill = false;
						break;
					}
					if (speed == currentSkill.getNeedSpeed().get(0)) {
						isNormaSkill = true;
						bSkill = null;
						aSkill = currentSkill;
						position = i;
						break;
					}
					if (speed == bSkill.getNeedSpeed().get(0)) {
						isNormaSkill = true;
						position = i;
						aSkill = bSkill;
						bSkill = null;
						break;
					}
					if ((speed > currentSkill.getNeedSpeed().get(0)) && (speed < bSkill.getNeedSpeed().get(0))) {
						aSkill = currentSkill;
						isNormaSkill = false;
						position = i;
						break;
					}
					// 没有找到对应的技能时不保留下一个技能
					bSkill = null;
				}

				// Position 0, the last range mark or an exact match scroll by whole item widths,
				// adjusted by aSkill when one was found.
				if (position == 0 || position == (skillBeans.size() - 2) || isNormaSkill) {
					int width = skillContainer.getChildAt(0).getWidth();
					int scrollX = width * position;
					if (aSkill != null) {
						scrollX = (int) ((speed - aSkill.getNeedSpeed().get(0))
								/ (aSkill.getNeedSpeed().get(1) - aSkill.getNeedSpeed().get(0)) * width
								+ (position - 1) * width);
					}
					skillScroll.smoothScrollTo(scrollX + 0, 0);
				} else {
					if (aSkill != null && bSkill != null) {
						int width = skillContainer.getChildAt(0).getWidth();
						int scrollX = (int) ((speed - aSkill.getNeedSpeed().get(0))
								/ (bSkill.getNeedSpeed().get(0) - aSkill.getNeedSpeed().get(0)) * width
								+ (position - 1) * width);
						skillScroll.smoothScrollTo(scrollX + 20, 0);
					}

				}
			} else {
				// Zero speed puts the strip back near the start.
				skillScroll.smoothScrollTo(20, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After scrolling, touch is blocked so the rider cannot move the strip by hand.
		setSkillTouchBlocked(true);

	}

	/**
	 * A listener that returns true consumes every touch, so the strip does not scroll by hand.
	 */
	private void setSkillTouchBlocked(final boolean blocked) {
		skillScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blocked;
			}
		});
	}

	/**
	 * 开启检测是否成功的技能计时器，启动成功计时器，否则重置技能按钮
	 * 
	 * @param durationMs
	 *            计时时长，单位为毫秒
	 */
	private void startSkillTimer(final int durationMs) {
		// The square restarts from empty for the same duration as the hold timer.
		squareView.stopTimer();
		squareView.setCurrentProgress(0);
		squareView.setStart(durationMs);
		skillTimer = new TickTimer(durationMs, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Every tick marks the hold as in progress, so a drop below the range now ends it.
				skillState = 1;
			}

			@Override
			public void onFinish() {
				// A finished hold counts as a win and ends the game after the usual delay.
				skillState = 2;
				handleSmallGameState(false);
			}
		};
		skillTimer.start();
	}

	/**
	 * 当且仅当导航时开始小游戏
	 */
	@Override
	public void moveGame(GameBean.SmallGame game) {
		smallGame = game;
		if (isNavigation) {
			startSmallGame();
		}
	}

	/**
	 * 进入游戏的加载完成后播放退出动画
	 */
	public void gameDisplayProgress() {
		// Loading is done, so the simulation and any timeout or reconnect dialogs go away.
		cancelSimulateTimer();
		AppUtils.dismissDialog(reconnectDialog);
		AppUtils.dismissDialog(mService.dialog);
		loadingText.setText(R.string.enter_tiandi);
		// The exit animation runs only while the entry loading view is still showing.
		if (hpv_loading.getCurrentBleed() != 100 && gameLoadingView.getVisibility() == View.VISIBLE) {
			final Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.translate_out);
			outAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					showGameGuide();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					gameLoadingView.setVisibility(View.GONE);
					// After the loading view goes, runtime-permission devices ask for audio
					// recording if not granted; older devices only check the recording state and
					// warn.
					if (PermissionHelper.isRuntimePermissionSupported()) {
						if (!PermissionHelper.getInstance(getApplicationContext())
								.hasPermission(Manifest.permission.RECORD_AUDIO)) {
							PermissionHelper.getInstance(getApplicationContext())
									.requestPermission(SportGameActivity.this, Manifest.permission.RECORD_AUDIO);
						}
					} else if (DeviceUtils.getRecordAudioState() != 1) {
						gameToast(AppUtils.getStringById(R.string.no_get_audio_permission));
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			if (hpv_loading.getCurrentBleed() < 90) {
				// 剩余的进度在2秒内走完
				loadingProgress = hpv_loading.getCurrentBleed();
				// The rest of the bar is filled in about 2 s: for example, if the bar reports 40,
				// 60 steps run every 2000/60 = 33 ms.
				int remain = 100 - hpv_loading.getCurrentBleed();
				loadingTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingProgress++;
								hpv_loading.setCurrentBleed(loadingProgress / 100.0f);
								// At full the bar is set to 1, the exit animation starts and the
								// timer stops.
								if (hpv_loading.getCurrentBleed() >= 100) {
									hpv_loading.setCurrentBleed(1.0f);
									gameLoadingView.startAnimation(outAnimation);
									loadingTimer.cancel();
								}
							}
						});
					}
				}, 0L, 2000 / remain);
			} else {
				hpv_loading.setCurrentBleed(1.0f);
				gameLoadingView.startAnimation(outAnimation);
			}
		}
	}

	private void showGameGuide() {
		// The guide opens only when the stored flag is the string "true".
		if (AppPrefs.getInstance().getGameGuideDisplay() != null
				&& "true".equals(AppPrefs.getInstance().getGameGuideDisplay())) {
			startActivity(new Intent(this, GameGuideActivity.class));
		}
	}

	/**
	 * 展开或收起通知面板
	 */
	private void animateNoticePanel(boolean expand) {
		noticeLayoutParams = (RelativeLayout.LayoutParams) notificationLayout.getLayoutParams();
		noticeTextLayoutParams = (RelativeLayout.LayoutParams) exploreNotificationText.getLayoutParams();
		// Both animators start from the current size; the notice text keeps the panel's width.
		ValueAnimator widthAnimator = ValueAnimator.ofInt(notificationLayout.getWidth(),
				expand ? DensityUtils.dpToPx(getApplicationContext(), 241)
						: DensityUtils.dpToPx(getApplicationContext(), 166));
		widthAnimator.setDuration(200L);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = Integer.parseInt(animator.getAnimatedValue().toString());
				noticeLayoutParams.width = value;
				noticeTextLayoutParams.width = value;
				notificationLayout.setLayoutParams(noticeLayoutParams);
				exploreNotificationText.setLayoutParams(noticeTextLayoutParams);
			}
		});
		widthAnimator.start();
		ValueAnimator heightAnimator = ValueAnimator.ofInt(notificationLayout.getHeight(),
				expand ? DensityUtils.dpToPx(getApplicationContext(), 201)
						: DensityUtils.dpToPx(getApplicationContext(), 66));
		heightAnimator.setDuration(200L);
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = Integer.parseInt(animator.getAnimatedValue().toString());
				noticeLayoutParams.height = value;
				notificationLayout.setLayoutParams(noticeLayoutParams);
			}
		});
		heightAnimator.start();
	}

	@Override
	public void OnColorChanged(int color) {
	}

	@Override
	public void notificationForflightResultByHolder(String info) {
		showNotification(info);
	}

	/**
	 * New notices go to the top; at 500 the oldest, the last entry, is dropped first.
	 */
	private void showNotification(String notification) {
		GameBean.NotificationBean bean = new GameBean.NotificationBean();
		bean.setMessage(notification);
		if (notifications.size() >= 500) {
			notifications.remove(notifications.size() - 1);
		}
		notifications.add(0, bean);
		notificationAdapter.notifyDataSetChanged();
	}

	@Override
	public void startBattle(int type, String info) {
		// The fight type picks the battle screen later in enterBattleOrTrain.
		battleType = type;
		if (!GameBattleActivity.isActive) {
			trianOrFlightDisplay(2, type);
		}
	}

	@Override
	public void startTrain(String info) {
		// Training loading starts only if the training screen is not already open.
		if (!GameTrainActivity.isActive) {
			trianOrFlightDisplay(3, 3);
		}
	}

	/**
	 * 显示战斗或训练的加载进度，完成后进入对应界面
	 *
	 * @param type
	 *            2为战斗，其它为训练
	 */
	public void trianOrFlightDisplay(final int type, int callType) {
		cancelSimulateTimer();
		loadingType = type;
		trainFlightLoadText.setText(type == 2 ? R.string.now_loading_flight : R.string.now_loading_trian);
		if (hpv_trainflight_load.getCurrentBleed() != 100) {
			if (trainFlightLoadView.getVisibility() == View.VISIBLE) {
				if (hpv_trainflight_load.getCurrentBleed() < 90) {
					final float hasBleed = hpv_trainflight_load.getCurrentBleed() / 100f;
					final float empty = 1f - hasBleed;
					// Fills the remaining fraction over 2 s. For example, if the bar reports 30,
					// it starts at 0.3, stands at 0.65 after 1 s and reaches 1 at the end.
					trainTimer = new TickTimer(2000, 50) {
						@Override
						public void onTick(long millisUntilFinished) {
							float surplus = (2000 - millisUntilFinished) / 1000f / 2f;
							float current = hasBleed + surplus * empty;
							hpv_trainflight_load.setCurrentBleed(current);
						}

						@Override
						public void onFinish() {
							hpv_trainflight_load.setCurrentBleed(1);
							enterBattleOrTrain(type);
						}
					};
					trainTimer.start();
				} else {
					hpv_trainflight_load.setCurrentBleed(1);
					enterBattleOrTrain(type);
				}
			}

		}
	}

	/**
	 * 进入战斗或者训练界面
	 * 
	 * @param type
	 *            2为战斗，其它为训练
	 */
	private void enterBattleOrTrain(int type) {
		// Fresh counters and a start time mark the start of the fight or training.
		if (earphoneService != null) {
			earphoneService.resetCounters();
		}
		sportStartTime = DateUtils.getCurrentDateTimeString();
		// Nothing opens if the loading view was closed meanwhile; otherwise the view is hidden 2 s
		// after the screen is launched.
		if (trainFlightLoadView.getVisibility() == View.VISIBLE) {
			if (type == 2) {
				soundPlayer.playEffect(soundPlayer.getBattlerEnterSoundId());
				if (battleType == 0) {
					Intent battle = new Intent(SportGameActivity.this, GameBattleActivity.class);
					battle.putExtra("imageUrl", myInfo.getImageUrl());
					battle.putExtra("fight", "user_fight_with_stronghold");
					startActivity(battle);
				} else {
					Intent battle = new Intent(SportGameActivity.this, GameBattleActivity.class);
					battle.putExtra("imageUrl", myInfo.getImageUrl());
					battle.putExtra("fight", "user_fight_with_chest");
					startActivity(battle);
				}

			} else {
				soundPlayer.playEffect(soundPlayer.getTrainStartSoundId());
				Intent train = new Intent(SportGameActivity.this, GameTrainActivity.class);
				train.putExtra("imageUrl", myInfo.getImageUrl());
				train.putExtra("isTrainOnline", isLineTrain);
				startActivity(train);
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					trainFlightLoadView.setVisibility(View.GONE);
				}
			}, 2000);
		}
	}

	@Override
	public void notificationFornearUsertOnLine(String info) {
		showNotification(info);
	}

	@Override
	public void updateNearUserInfo(List<GameUserInfo> data, boolean refresh) {
		// Only players with no marker yet are added.
		for (GameUserInfo info : data) {
			if (!allMarkerList.containsKey(info.get_id())) {
				addMarksByNetWorkImage(info, false);
			}
		}
	}

	@Override
	public void updateNearUserInfo(GameUserInfo data, boolean refresh) {
		// A known player is redrawn only if the new data is newer, when compareDates returns 1;
		// unknown players are added.
		Marker marker = allMarkerList.get(data.get_id());
		if (marker != null) {
			if (marker.getExtraInfo().getSerializable("mapInfo") instanceof GameUserInfo) {
				GameUserInfo stored = (GameUserInfo) marker.getExtraInfo().getSerializable("mapInfo");
				if (AppUtils.compareDates(data.getUpdateAt(), stored.getUpdateAt()) == 1) {
					addMarksByNetWorkImage(data, false);
				}
			}
		} else {
			addMarksByNetWorkImage(data, false);
		}
	}

	// 更新自己的属性和等级
	@Override
	public void updateMyInfo(GameUserInfo data, boolean defaultLoad, String type) {
		// A move that changes energy or blood shows a floating "+N" just above the player's marker
		// for 2 s; a blood gain is shown in place of energy.
		if (type.equals("user_move_to")
				&& (data.getEnergy() != myInfo.getEnergy() || data.getBlood() != myInfo.getBlood())) {
			soundPlayer.playEffect(soundPlayer.getBackBleed1SoundId());
			FrameLayout.LayoutParams tvLayoutParams = (FrameLayout.LayoutParams) energyFloatText.getLayoutParams();
			Point point = baiduMap.getProjection().toScreenLocation(myLocation);
			tvLayoutParams.leftMargin = point.x - 10;
			tvLayoutParams.topMargin = point.y - 190;
			energyFloatText.setLayoutParams(tvLayoutParams);
			energyFloatText.setVisibility(View.VISIBLE);
			if (data.getBlood() - myInfo.getBlood() <= 0) {
				energyFloatText.setTextColor(getResources().getColor(R.color.energey_color));
				energyFloatText.setText("+" + (int) ((data.getEnergy() - myInfo.getEnergy())));
			} else {
				energyFloatText.setTextColor(getResources().getColor(R.color.point_list_head_color));
				energyFloatText.setText("+" + (int) ((data.getBlood() - myInfo.getBlood())));
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					energyFloatText.setVisibility(View.GONE);
				}
			}, 2000);
		}

		myInfo = data;
		// The first full load also sets the location, avatar and level, centres the map, draws
		// strongholds that came before this info, places the player's own marker and checks the
		// entry-loading gates.
		if (defaultLoad) {
			myLocation = new LatLng(myInfo.getLoc().getCoordinates().get(1), myInfo.getLoc().getCoordinates().get(0));
			ImageLoader2.loadAvatar(this, myInfo.getImageUrl(), avatarImage);
			gradeText.setText("" + myInfo.getGrade());
			// Energy above its top is shown as energy/energy.
			if (myInfo.getEnergy() <= myInfo.getEnergyTop()) {
				myPowerText.setText(AppUtils.integerFormat.format(myInfo.getEnergy()) + "/"
						+ AppUtils.integerFormat.format(myInfo.getEnergyTop()));
			} else {
				myPowerText.setText(AppUtils.integerFormat.format(myInfo.getEnergy()) + "/"
						+ AppUtils.integerFormat.format(myInfo.getEnergy()));
			}

			if (TextUtils.isEmpty(myInfo.getName())) {
				nickNameText.setText(R.string.new_user);
			} else {
				nickNameText.setText(myInfo.getName());
			}

			myBleedView.setCurrentBleed(myInfo.getBlood() / myInfo.getBloodTop());
			if (myBleedOpen == false) {
				if (myInfo.getBlood() / myInfo.getBloodTop() <= 0.5) {
					myBleedText.setVisibility(View.VISIBLE);
				} else {
					myBleedText.setVisibility(View.GONE);
				}
			}
			myBleedText.setText(AppUtils.integerFormat.format(myInfo.getBlood()) + "/"
					+ AppUtils.integerFormat.format(myInfo.getBloodTop()));
			float energyRatio = (float) (myInfo.getEnergy() / myInfo.getEnergyTop());
			energyBleedView.setCurrentBleed(energyRatio);
			if (myBleedOpen == false) {
				if (energyRatio <= 0.5) {
					myPowerText.setVisibility(View.VISIBLE);
				} else {
					myPowerText.setVisibility(View.GONE);
				}
			}

			translateMap(myLocation);
			if (strongholds.size() > 0) {
				redrawStrongholds(strongholds);
			}
			addMarksByNetWorkImage(myInfo, true);
			if (mapLoaded && configLoaded && !loadingFinished) {
				gameDisplayProgress();
			}
		} else {
			if (myInfo.getEnergy() <= myInfo.getEnergyTop()) {
				myPowerText.setText(AppUtils.integerFormat.format(myInfo.getEnergy()) + "/"
						+ AppUtils.integerFormat.format(myInfo.getEnergyTop()));
			} else {
				myPowerText.setText(AppUtils.integerFormat.format(myInfo.getEnergy()) + "/"
						+ AppUtils.integerFormat.format(myInfo.getEnergy()));
			}

			if (TextUtils.isEmpty(myInfo.getName())) {
				nickNameText.setText(R.string.new_user);
			} else {
				nickNameText.setText(myInfo.getName());
			}

			myBleedView.setCurrentBleed(myInfo.getBlood() / myInfo.getBloodTop());

			float rate = myInfo.getBlood() / myInfo.getBloodTop();
			if (myBleedOpen == false) {
				if (rate <= 0.5) {
					myBleedText.setVisibility(View.VISIBLE);
				} else {
					myBleedText.setVisibility(View.GONE);
				}
			}
			myBleedText.setText(AppUtils.integerFormat.format(myInfo.getBlood()) + "/"
					+ AppUtils.integerFormat.format(myInfo.getBloodTop()));

			float energeyRate = (float) (myInfo.getEnergy() / myInfo.getEnergyTop());
			energyBleedView.setCurrentBleed(energeyRate);
			if (myBleedOpen == false) {
				if (energeyRate <= 0.5) {
					myPowerText.setVisibility(View.VISIBLE);
				} else {
					myPowerText.setVisibility(View.GONE);
				}
			}
		}
		// A training update is passed on to the open training screen.
		if (type.equals("stronghold_guardian_beast_training") && GameTrainActivity.isActive) {
			GameTrainActivity.getInstance().updateUserInfo(myInfo);
		}
	}

	private void showUserInfo(final GameUserInfo mapInfo) {
		otherGradeText.setText("" + mapInfo.getGrade());
		ImageLoader2.loadAvatar(this, mapInfo.getImageUrl(), otherAvatarImage);
		if (TextUtils.isEmpty(mapInfo.getName())) {
			otherNickNameText.setText(R.string.new_user);
		} else {
			otherNickNameText.setText(mapInfo.getName());
		}
		// The fraction drives the panel bar and the visibility of the value text.
		if (mapInfo.getBloodTop() != 0) {
			strongholdBloodRatio = mapInfo.getBlood() / mapInfo.getBloodTop();
		} else {
			if (mapInfo.getBlood() / mapInfo.getBloodTop() > 1) {
				strongholdBloodRatio = 1;
			} else {
				strongholdBloodRatio = mapInfo.getBlood() / mapInfo.getBloodTop();
			}
		}

		otherBleedView.setCurrentBleed(strongholdBloodRatio);
		if (mapInfo.getBlood() > mapInfo.getBloodTop()) {
			otherPowerText.setText("" + AppUtils.integerFormat.format(mapInfo.getBlood()));
		} else {
			otherPowerText.setText(AppUtils.integerFormat.format(mapInfo.getBlood()) + "/"
					+ AppUtils.integerFormat.format(mapInfo.getBloodTop()));
		}
		if (strongholdBloodRatio <= 0.5) {
			otherPowerText.setVisibility(View.VISIBLE);
		} else {
			otherPowerText.setVisibility(View.GONE);
		}

		// The avatar opens the player's profile unless navigation is running.
		otherAvatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigation) {
					gameToast(AppUtils.getStringById(R.string.navigation_no_look));
				} else {
					dialogUserInfo(mapInfo);
				}
			}
		});

		if (otherBleedOpen == false) {
			if (strongholdBloodRatio <= 0.5) {
				otherPowerText.setVisibility(View.VISIBLE);
			} else {
				otherPowerText.setVisibility(View.GONE);
			}
		}
		otherBleedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				otherBleedOpen = !otherBleedOpen;
				if (otherBleedOpen) {
					otherColorBleedView.setVisibility(View.VISIBLE);
					otherPowerText.setVisibility(View.VISIBLE);
				} else {
					if (strongholdBloodRatio <= 0.5) {
						otherPowerText.setVisibility(View.VISIBLE);
					} else {
						otherPowerText.setVisibility(View.GONE);
					}
					otherColorBleedView.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 在地图上添加或更新用户的Marker
	 * 
	 * @param data
	 */
	public void addMarksByNetWorkImage(final GameUserInfo data, final boolean isMe) {
		// Sets the background of the shared marker view before its avatar is filled in.
		if (isMe) {
			myPositionBg.setBackgroundResource(R.drawable.players_head);
		} else {
			myPositionBg.setBackgroundResource(R.drawable.other_players_head);
		}
		final LatLng ltg = new LatLng(data.getLoc().getCoordinates().get(1), data.getLoc().getCoordinates().get(0));
		final Bundle extras = new Bundle();
		extras.putSerializable("mapInfo", data);
		// With an image URL, Glide loads the avatar and the marker is built in its callback,
		// replacing any marker with the same id. The background is set again inside the callback,
		// since other calls may change the shared view while the image loads.
		if (!TextUtils.isEmpty(data.getImageUrl())) {
			com.bumptech.glide.Glide.with(this).load(data.getImageUrl()).asBitmap()
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
							myPositionBg.setBackgroundResource(isMe ? R.drawable.players_head : R.drawable.other_players_head);
							if (bitmap != null) {
								myAvatarImage.setImageBitmap(bitmap);
							} else {
								myAvatarImage.setImageResource(R.drawable.default_avatar);
							}
							if (allMarkerList.get(data.get_id()) != null) {
								allMarkerList.get(data.get_id()).remove();
							}
							recycleBitmapDescroption(userMarkerIcon);
							userMarkerIcon = BitmapDescriptorFactory.fromView(myPositionView);

							MarkerOptions markerOptions = new MarkerOptions().icon(userMarkerIcon).position(ltg)
									.extraInfo(extras).perspective(perspective).zIndex(9);
							allMarkerList.put(data.get_id(), (Marker) baiduMap.addOverlay(markerOptions));
						}
					});
		} else {
			// Without a URL, the default avatar is used at once; the player's own marker goes
			// above other players.
			myAvatarImage.setImageResource(R.drawable.default_avatar);
			recycleBitmapDescroption(userMarkerIcon);
			if (allMarkerList.get(data.get_id()) != null) {
				allMarkerList.get(data.get_id()).remove();
			}
			userMarkerIcon = BitmapDescriptorFactory.fromView(myPositionView);
			MarkerOptions markerOptions = new MarkerOptions().icon(userMarkerIcon).position(ltg).extraInfo(extras)
					.perspective(perspective).zIndex(isMe ? 10 : 9);
			allMarkerList.put(data.get_id(), (Marker) baiduMap.addOverlay(markerOptions));
		}
	}

	@Override
	public void updateNearChests(List<NearChests> data, boolean refresh) {
		for (NearChests chest : data) {
			// Only chests with no marker yet are added.
			if (!allMarkerList.containsKey(chest.get_id())) {
				addNearChestMark(chest);
			}
		}
	}

	@Override
	public void updateNearChests(NearChests data, boolean refresh) {
		// A newer opened chest loses its marker, and the explore notice is hidden if it names that
		// chest; a newer closed chest is redrawn. An unknown chest is added only while closed.
		Marker marker = allMarkerList.get(data.get_id());
		if (marker != null) {
			NearChests stored = (NearChests) marker.getExtraInfo().getSerializable("mapInfo");
			if (AppUtils.compareDates(data.getUpdateAt(), stored.getUpdateAt()) == 1) {
				if (data.isOpen()) {
					if (exploreChest != null && exploreChest.get_id().equals(data.get_id())) {
						exploreNotificationText.setVisibility(View.GONE);
					}
					marker.remove();
					allMarkerList.remove(data.get_id());
				} else {
					addNearChestMark(data);
				}
			}
		} else if (!data.isOpen()) {
			addNearChestMark(data);
		}
	}

	@Override
	public void updateNearStrongholds(List<NearStrongholds> data, boolean refreshNear) {
		// A refresh appends the whole batch; it is drawn now only if myInfo exists, and otherwise
		// the first full updateMyInfo draws it.
		if (refreshNear) {
			strongholds.addAll(data);
			if (myInfo != null) {
				redrawStrongholds(strongholds);
			}
		} else {
			List<NearStrongholds> addData = new ArrayList<NearStrongholds>();

			// Without refresh, only ids not already kept are stored and drawn.
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					boolean isExist = false;
					for (int k = 0; k < strongholds.size(); k++) {
						if (data.get(i).get_id().equals(strongholds.get(k).get_id())) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						strongholds.add(data.get(i));
						addData.add(data.get(i));
					}
				}
			}
			if (addData.size() > 0) {
				redrawStrongholds(addData);
			}
		}
	}

	@Override
	public void updateMyStrongHoldes(List<NearStrongholds> data, boolean refresh) {
		// Same merge as nearby strongholds, but a refresh draws at once without waiting for
		// myInfo.
		if (refresh) {
			strongholds.addAll(data);
			redrawStrongholds(strongholds);
		} else {
			List<NearStrongholds> addData = new ArrayList<NearStrongholds>();
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					boolean isExist = false;
					for (int k = 0; k < strongholds.size(); k++) {
						if (data.get(i).get_id().equals(strongholds.get(k).get_id())) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						strongholds.add(data.get(i));
						addData.add(data.get(i));
					}
				}
			}
			if (addData.size() > 0) {
				redrawStrongholds(addData);
			}
		}
	}

	@Override
	public void updateNearStrongholds(NearStrongholds data, String fight) {
		// A stronghold that comes from a fight becomes transHolder when it is first added.
		boolean isFight = fight.equals("user_fight_with_stronghold");
		Marker marker = allMarkerList.get(data.get_id());
		if (marker != null) {
			Serializable ser = marker.getExtraInfo().getSerializable("mapInfo");
			if (ser instanceof NearStrongholds) {
				if (marker != null) {
					NearStrongholds stored = (NearStrongholds) ser;
					// A known stronghold is replaced on the map and in the list only if the new
					// data is newer.
					if (AppUtils.compareDates(data.getUpdateAt(), stored.getUpdateAt()) == 1) {
						redrawStronghold(data);
						for (int i = 0; i < strongholds.size(); i++) {
							if (strongholds.get(i).get_id().equals(stored.get_id())) {
								strongholds.set(i, data);
								break;
							}
						}
					}
				}
			} else {
				// A marker under this id that holds another kind of bean is replaced by the
				// stronghold.
				redrawStronghold(data);
				strongholds.add(data);
				if (isFight) {
					transHolder = data;
				}
			}
			if (fight.equals("stronghold_guardian_beast_training") && GameTrainActivity.isActive) {
				GameTrainActivity.getInstance().updateStrongholdData(data);
			}
		} else {
			redrawStronghold(data);
			strongholds.add(data);
			if (isFight) {
				transHolder = data;
			}
		}
	}

	/**
	 * Each stronghold's old marker is removed before a new one is added.
	 */
	private void redrawStrongholds(List<NearStrongholds> holders) {
		for (int i = 0; i < holders.size(); i++) {
			NearStrongholds data = holders.get(i);
			if (allMarkerList.get(data.get_id()) != null) {
				allMarkerList.get(data.get_id()).remove();
			}
			addHolderToMap(data);
		}
	}

	private void redrawStronghold(NearStrongholds data) {
		if (allMarkerList.get(data.get_id()) != null) {
			allMarkerList.get(data.get_id()).remove();
		}
		addHolderToMap(data);
	}

	public void addNearChestMark(NearChests data) {
		// Removes any existing marker for the chest, then draws a 75 by 75 sampled icon at zIndex
		// 5, below strongholds and players.
		Marker openMarker = allMarkerList.get(data.get_id());
		if (openMarker != null) {
			openMarker.remove();
			allMarkerList.remove(data.get_id());
		}
		recycleBitmapDescroption(chestIcon);
		chestIcon = BitmapDescriptorFactory.fromBitmap(AppUtils
				.decodeSampledResource(getApplication().getResources(), data.getChestImage(), 75, 75));
		LatLng ltg = new LatLng(data.getLoc().getCoordinates().get(1), data.getLoc().getCoordinates().get(0));
		Bundle extras = new Bundle();
		extras.putSerializable("mapInfo", data);
		MarkerOptions markerOptions = new MarkerOptions().icon(chestIcon).position(ltg).extraInfo(extras)
				.perspective(perspective).zIndex(5);
		allMarkerList.put(data.get_id(), (Marker) baiduMap.addOverlay(markerOptions));
	}

	public void updateChestBleedInfo(NearChests data) {
		nowChest = data;
	}

	/**
	 * 在地图上添加遗迹的Marker
	 * 
	 * @param data
	 */
	public void addHolderToMap(NearStrongholds data) {
		// The previous stronghold icon descriptor is recycled before a new one is decoded;
		// strongholds sit at zIndex 7.
		recycleBitmapDescroption(holderIcon);
		holderIcon = BitmapDescriptorFactory.fromBitmap(AppUtils
				.decodeSampledResource(getApplication().getResources(), data.getHolderStateImage(), 75, 75));
		LatLng ltg = new LatLng(data.getLoc().getCoordinates().get(1), data.getLoc().getCoordinates().get(0));
		Bundle extras = new Bundle();
		extras.putSerializable("mapInfo", data);
		MarkerOptions markerOptions = new MarkerOptions().icon(holderIcon).position(ltg).extraInfo(extras)
				.anchor(0.5f, 0.45f).perspective(perspective).zIndex(7);
		allMarkerList.put(data.get_id(), (Marker) baiduMap.addOverlay(markerOptions));
	}

	@Override
	public void battleChangeChest(NearChests data) {
		nowChest = data;
		Marker openMarker = allMarkerList.get(data.get_id());
		if (openMarker != null) {
			if (data.isOpen()) {
				openMarker.remove();
				allMarkerList.remove(data.get_id());
			} else {
				addNearChestMark(data);
			}
		} else {
			if (!data.isOpen()) {
				addNearChestMark(data);
			}
		}
	}

	@Override
	public void battleChangeStrongHolder(NearStrongholds data) {
		transHolder = data;
		redrawStronghold(transHolder);
	}

	public void updateHolderBleedInfo(NearStrongholds data) {
		transHolder = data;
	}

	@Override
	public void warnError(RequestError error) {

		// The offline code opens the reconnect dialog; the listed warn codes stop the battle/train
		// loading with the server's message.
		if (error.getErrorCode() == GameErrorCode.warnErrorCode_8001) {
			userOffLine("");
			soundPlayer.playEffect(soundPlayer.getErrorDisplaySoundId());
		}
		if (error.getErrorCode() == GameErrorCode.warnErrorCode_2002
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_2003
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_2004
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_2005
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_1001
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_1002
				|| error.getErrorCode() == GameErrorCode.warnErrorCode_1003) {
			trainOrFLightDialog(error.getMessage());
			trainFlightLoadText.setText(error.getMessage());
			cancelSimulateTimer();
			soundPlayer.playEffect(soundPlayer.getErrorDisplaySoundId());
		}
	}

	@Override
	public void trainError(RequestError error) {
		// With the training screen closed, either code still goes on into the training loading.
		if (!GameTrainActivity.isActive) {
			if (error.getErrorCode() == GameErrorCode.userErrorCode_307
					|| error.getErrorCode() == GameErrorCode.warnErrorCode_3001) {
				trianOrFlightDisplay(3, 2);
			}
		}
	}

	public void trainOrFLightDialog(String info) {
		trainDialog = new GameModelDialog(SportGameActivity.this, R.style.customWidthDialog, info);
		trainDialog.setMessage(info);
		trainDialog.setOkText(R.string.ok);
		trainDialog.setCloseVisible(false);
		trainDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trainDialog.dismiss();
				trainFlightLoadView.setVisibility(View.GONE);
			}
		});
		trainDialog.show();
	}

	@Override
	public void userError(RequestError error) {
		// This code ends the move on the server with no end point.
		if (error.getErrorCode() == GameErrorCode.userErrorCode_609) {
			sendNavigationTarget(null);
			soundPlayer.playEffect(soundPlayer.getErrorDisplaySoundId());
		}
		if (error.getErrorCode() == GameErrorCode.userErrorCode_211
				|| error.getErrorCode() == GameErrorCode.userErrorCode_316) {
			trainOrFLightDialog(error.getMessage());
			trainFlightLoadText.setText(error.getMessage());
			cancelSimulateTimer();
			soundPlayer.playEffect(soundPlayer.getErrorDisplaySoundId());
		}
	}

	@Override
	public void fight_error(RequestError error) {
		// Acts only while in front: two codes go on into battle loading and any other code is
		// toasted.
		if (pageState == 2) {
			if (error.getErrorCode() == GameErrorCode.userErrorCode_204) {
				trianOrFlightDisplay(2, 0);
			} else if (error.getErrorCode() == GameErrorCode.userErrorCode_104) {
				trianOrFlightDisplay(2, 1);
			} else {
				gameToast(error.getMessage());
			}
		}
	}

	/**
	 * Null-safe recycle used before each shared icon descriptor is replaced.
	 */
	public void recycleBitmapDescroption(BitmapDescriptor bitmapDescriptor) {
		if (bitmapDescriptor != null) {
			bitmapDescriptor.recycle();
		}
	}

	/**
	 * Releases the stronghold, navigation and chest icons when the screen is destroyed.
	 */
	public void recycleyBitmapDescription() {
		if (holderIcon != null) {
			holderIcon.recycle();
		}
		if (navigationIcon != null) {
			navigationIcon.recycle();
		}
		if (chestIcon != null) {
			chestIcon.recycle();
		}
	}

	// 退出游戏回到主界面
	private OnClickListener exitClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Finishes the top activity and then opens the main screen from the activity that is
			// on top after it.
			connectDialog.dismiss();
			ActivityStack.top().finish();
			Intent intent = new Intent(ActivityStack.top(), MainActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void connectSuccess() {
		// A new connection clears all markers, kept strongholds and navigation state before data
		// arrives again.
		baiduMap.clear();
		allMarkerList.clear();
		strongholds.clear();
		isNavigation = false;
		if (navigationTimer != null) {
			navigationTimer.cancel();
		}
		rightMenu.setVisibility(View.VISIBLE);
		navigationButton.setImageResource(R.drawable.navigation_bg);
		navigationButton.setVisibility(View.INVISIBLE);
		loadingText.setText(R.string.now_loaidng_webscoket);
		// userBoot is sent only when the guide flag has never been stored.
		if (TextUtils.isEmpty(AppPrefs.getInstance().getGameGuideDisplay())) {
			sendWebSocketRequest(GameRequests.userBoot());
		}
	}

	@Override
	public void loadSuccesGameConfig() {
		// Config loaded is an entry gate; the exit animation starts only once the map and myInfo
		// are ready too.
		configLoaded = true;
		if (mapLoaded && myInfo != null) {
			if (!loadingFinished) {
				gameDisplayProgress();
			}
		}
		if (PushService.gameConfig != null && PushService.gameConfig.getUser() != null
				&& PushService.gameConfig.getUser().getNavigation() != null) {
			speedMultiple = PushService.gameConfig.getUser().getNavigation().getRateOfSpeed();
		}
		if (PushService.gameConfig != null && PushService.gameConfig.getUser() != null) {
			// A config distance of 0 falls back to 3000 m.
			nearDistance = PushService.gameConfig.getUser().getNearDistance() == 0 ? 3000
					: PushService.gameConfig.getUser().getNearDistance();
		}
	}

	@Override
	public void connectError() {
		if (!HttpClientManager.isNetworkAvailable(getApplicationContext())) {
			loadingText.setText(R.string.network_error_please_check);
		}
		// A failure while entry loading is on screen also stops the simulation, so the timeout
		// dialog does not follow.
		if (gameLoadingView.getVisibility() == View.VISIBLE) {
			cancelSimulateTimer();
		}
		errorDialog();
	}

	// 用户离线
	@Override
	public void userOffLine(String info) {
		// Reuses the shared dialog with the listeners from initDialogs.
		connectDialog.setMessage(AppUtils.getStringById(R.string.connected_off_line));
		connectDialog.setOkText(R.string.again_connect);
		connectDialog.setCancelText(R.string.exit_game);
		connectDialog.setCloseVisible(false);
		connectDialog.show();
	}

	public void errorDialog() {
		String content = "";
		// The message says the server failed when the network is up, or asks to check the network
		// when it is not.
		if (HttpClientManager.isNetworkAvailable(getApplicationContext())) {
			content = AppUtils.getStringById(R.string.service_is_error);
		} else {
			content = AppUtils.getStringById(R.string.network_error_please_check);
		}
		connectDialog.setMessage(content);
		connectDialog.setOkText(R.string.again_connect);
		connectDialog.setCancelText(R.string.exit_game);
		connectDialog.setCloseVisible(false);
		connectDialog.setOkListener(restartClickListener);
		connectDialog.setCancelListener(exitClickListener);
		connectDialog.show();
	}

	@Override
	public void notificationFornearUserTrianBeastGrade(String info) {
		showNotification(info);
	}

	@Override
	public void notificationFornearExploreStrgonHolder(String info) {
		showNotification(info);
	}

	@Override
	public void notificationFornearExploreChest(String info) {
		showNotification(info);
	}

	@Override
	public void notificationForexploreNotificationChest(NearChests data) {
		exploreNotificationThings(null, data);
	}

	@Override
	public void notificationForFlightResultByChest(String info) {
		showNotification(info);
	}

	/**
	 * Shows a recent-find notice; tapping it pans to the find. With both arguments given, the
	 * chest's name wins.
	 */
	public void exploreNotificationThings(final NearStrongholds data, final NearChests chest) {
		exploreNotificationText.setVisibility(View.VISIBLE);
		String holderName = "";
		if (data != null) {
			holderName = getString(R.string.find_one) + data.getName();
		}
		if (chest != null) {
			exploreChest = chest;
			holderName = getString(R.string.find_one) + chest.getName();
		}
		String info = getString(R.string.recently) + holderName + getString(R.string.go_look);
		exploreNotificationText.setText(info);
		exploreNotificationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					LatLng latLng = new LatLng(data.getLoc().getCoordinates().get(1),
							data.getLoc().getCoordinates().get(0));
					translateMap(latLng);
				}
				if (chest != null) {
					LatLng latLng = new LatLng(chest.getLoc().getCoordinates().get(1),
							chest.getLoc().getCoordinates().get(0));
					translateMap(latLng);
				}
			}
		});
	}

	@Override
	public void notificationForexploreNotificationHolder(NearStrongholds data) {
		exploreNotificationThings(data, null);
	}

	private void expandMenu() {

		// The toggle turns 45 degrees while each button slides up from the menu height below into
		// place and stays there.
		menuExpanded = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(menuStateButton, "rotation", 0, 45);
		animator.setDuration(animateTime).start();
		for (animIndex = 0; animIndex < menuButtons.size(); animIndex++) {
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, menuLayout.getHeight(),
					Animation.RELATIVE_TO_SELF, 0.0f);

			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(animateTime);
			translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

			menuButtons.get(animIndex).startAnimation(translateAnimation);
			if (animIndex == menuButtons.size() - 1) {
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menuLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

		}

	}

	private void collapseMenu() {
		// Buttons slide down by the menu height and stay; the layout is hidden when the last one
		// ends.
		menuExpanded = false;
		ObjectAnimator animator = ObjectAnimator.ofFloat(menuStateButton, "rotation", 45, 0);
		animator.setDuration(animateTime).start();
		for (animIndex = 0; animIndex < menuButtons.size(); animIndex++) {
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, menuLayout.getHeight());
			translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			translateAnimation.setDuration(animateTime);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillAfter(true);
			menuButtons.get(animIndex).startAnimation(translateAnimation);
			if (animIndex == menuButtons.size() - 1) {
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menuLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		}
	}

	/**
	 * 取消模拟加载进度的计时
	 */
	public void cancelSimulateTimer() {
		AppUtils.cancelTimer(simulationTimer);
	}

	public void showConnectTimeoutDialog() {
		// 连接对话框已经显示时不再弹出超时对话框，防止两次dialog
		if (connectDialog == null || !connectDialog.isShowing()) {
			// The socket is torn down first; retry restarts this screen and exit opens the main
			// screen.
			destortyWebSocket();
			reconnectDialog = new GameModelDialog(ActivityStack.top(), R.style.customWidthDialog,
					AppUtils.getStringById(R.string.webscoket_is_overtime), R.string.again_connect, R.string.exit_game,

					new OnClickListener() {
						@Override
						public void onClick(final View v) {
							reconnectDialog.dismiss();
							ActivityStack.getInstance();
							ActivityStack.finishTracked();
							Intent intent = new Intent(ActivityStack.top(), SportGameActivity.class);
							startActivity(intent);
						}
					}, new OnClickListener() {
				@Override
				public void onClick(final View v) {
					ActivityStack.getInstance();
					ActivityStack.finishTracked();
					Intent intent = new Intent(ActivityStack.top(), MainActivity.class);
					startActivity(intent);
				}
			}, false);

			reconnectDialog.show();
		}
	}

	/**
	 * Lets other screens check whether a ride is in progress.
	 */
	public boolean getNavigationState() {
		return isNavigation;
	}

	// 通过WebSocket服务发送请求
	public void sendWebSocketRequest(RequestParam param) {
		// Requests made before the push service binds are dropped.
		if (mService != null) {
			mService.sendRequest(param);
		}
	}

	public void gameToast(String message) {
		GameToast.showToast(message);
	}

	public double getDistance(LatLng source, LatLng target) {
		double lat1 = (Math.PI / 180) * source.latitude;
		double lat2 = (Math.PI / 180) * target.latitude;

		double lon1 = (Math.PI / 180) * source.longitude;
		double lon2 = (Math.PI / 180) * target.longitude;

		// For example, two points 0.01 degrees of latitude apart on one meridian give about 1112
		// m.
		double sinProduct = Math.sin(lat1) * Math.sin(lat2);
		// 球面余弦公式，地球半径6371千米，结果为米
		return Math.acos(Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1) + sinProduct) * 6371 * 1000;
	}

	/**
	 * Screen pixel of a map point under the current projection.
	 */
	public Point getPointFromLatlng(LatLng location) {
		Projection projection = baiduMap.getProjection();
		Point point = projection.toScreenLocation(location);
		return point;
	}

	/**
	 * Asks for nearby strongholds, own strongholds, nearby users and chests around the map centre,
	 * in that order.
	 */
	public void moveMapRequestData() {
		sendWebSocketRequest(GameRequests.gatherNearStrongholds(mapCenter));
		sendWebSocketRequest(GameRequests.gatherMeStrongholds(mapCenter));
		sendWebSocketRequest(GameRequests.gatherNearUsers(mapCenter));
		sendWebSocketRequest(GameRequests.gatherNearChests(mapCenter));

	}

	public void startChestNavigation() {
		// Without an earphone only the no-earphone dialog shows; otherwise a ride to the chest
		// starts unless already there, ends with the chest dialog, and closes the recent list.
		if (HeadSetPlugListenner.connected) {
			if (!isNavigation) {
				if (myLocation.latitude != endNavigation.latitude || myLocation.longitude != endNavigation.longitude) {
					click_what_navigation = 2;
					sendStartNavigationRequest();
					if (GameRecentlyActivity.isActive) {
						GameRecentlyActivity.getInstance().finish();
					}
				}
			}
		} else {
			displayNoEarphoneDialog();
		}
	}

	public void displayNoEarphoneDialog() {
		new GameModelDialog(ActivityStack.top(), R.style.customWidthDialog,
				AppUtils.getStringById(R.string.please_insert_earphone)).show();
	}

	public void destortyWebSocket() {
		// After a reconnect the next game screen shares the service; its listener stays.
		if (mService != null && (instance == this || instance == null)) {
			// The listener is removed only when no newer game screen has replaced this one.
			mService.setGameListener(null);
		}
		// Each unbind has its own try, so a failure unbinding the push service does not skip the
		// earphone unbind.
		try {
			// Unbinding the push service also stops it.
			if (pushConnection != null) {
				unbindService(pushConnection);
				stopService(PushService.newIntent(getApplicationContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (earphoneConnection != null) {
				unbindService(earphoneConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loading dialog stays until routeOperate or a route error dismisses it; the server
	 * answers through beginNavigation.
	 */
	public void sendStartNavigationRequest() {
		loadingDialog = AppUtils.showLoadingDialog(this, true, null, null);
		sendWebSocketRequest(GameRequests.beginUserMove(routeDistance));
	}

	// 调整地图中心，旋转并倾斜地图
	public void rotateAndZoomMap(float mapAngle, LatLng latLng) {
		// The camera centres on the point at zoom 20, turned to the heading and tilted by -45.
		MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).rotate(mapAngle).zoom(20).target(latLng)
				.zoom(20).overlook(-45).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

	}

	public void translateMap(LatLng ltg) {
		MapStatus.Builder builder = new MapStatus.Builder();
		// Flat, north-up view at zoom 20, which undoes any navigation tilt.
		builder.target(ltg).overlook(0).zoom(20).rotate(0);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGame();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exitGame() {
		// A visible battle/train loading view overrides the navigation message, and the loading
		// type picks the fight or training text.
		exitMessage = AppUtils.getStringById(R.string.whether_back_game);
		if (isNavigation) {
			exitMessage = AppUtils.getStringById(R.string.whether_back_navigation);
		}
		if (trainFlightLoadView.getVisibility() == View.VISIBLE) {
			if (loadingType == 2) {
				exitMessage = AppUtils.getStringById(R.string.whether_back_fight);
			} else {
				exitMessage = AppUtils.getStringById(R.string.whether_back_trian);
			}
		}
		exitDialog.setMessage(exitMessage);
		exitDialog.show();
	}

}
