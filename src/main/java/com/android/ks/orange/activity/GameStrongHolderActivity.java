/*
 * Shows a full-screen detail panel for one stronghold picked on the map screen, and lets the user
 * navigate to it, attack it, start training on it, or move energy into or out of it. The panel
 * keeps no stronghold of its own: it reads and writes fields on the SportGameActivity instance
 * (transHolder, endNavigation, nowHolderMarker, myInfo, myLocation) and sends requests through
 * that activity or its service. onCreate binds the views, then loadDetail registers this activity
 * as the service's energy listener and calls updatePointDetail. updatePointDetail fills the views
 * through bindHolder and refreshHolderView, and only then attaches the click and input handlers.
 * Server replies arrive through the listener callbacks at the end, which close the loading dialog
 * and redraw through updateDisplayData.
 */
package com.android.ks.orange.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameErrorCode;
import com.android.ks.orange.dialog.StrongholdUpdateDialog;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.web.GameCallbacks;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.views.BleedView;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.RiseNumberTextView;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

/**
 * 功能：地图之中，显示关于据点的详细信息的界面
 * Activity基础
 * EnergyListener实现游戏相关回调接口
 */
public class GameStrongHolderActivity extends BaseActivity implements GameCallbacks.EnergyListener{
	//本界面的实例
	private static GameStrongHolderActivity instance;
	//该界面相对的地图背景界面
	private SportGameActivity sportActivity;
	//本界面是否存活
	public static boolean isAlive=false;
	//获取界面实例
	public static GameStrongHolderActivity getInstance(){
		// Holds the last created instance; onDestroy sets it back to null, so callers get null
		// once the screen is gone.
		return instance;
	}
	//宣言展开和收缩标识
	boolean expanded=true;
	//据点头像
	BorderImageView avatarView;
	//据点等级
	TextView gradeText;
	//宣言
	private TextView declarationText;
	//血量文字
	RiseNumberTextView bleedText;
	//据点状态图片
	ImageView holderImage;
	//据点名称
	TextView nameText;
	//昵称
	TextView nicknameText;
	//据点当前能量
	private RiseNumberTextView powerText;
	//血量条
	BleedView bleedView;
	//能量条
	BleedView energyView;
	//炼体界面
	LinearLayout exerciseLayout;
	//灌注界面
	LinearLayout editLayout;
	//灌注能量输入
	EditText energyEdit;
	//收缩指示图标
	ImageView scaleImage;
	//编辑图标
	ImageView editImage;
	//进行能量操纵的类别标识
	TextView operateTypeText;
	//周围显示条
	private LinearLayout energyRootLayout;
	//炼体按钮
	Button exerciseButton;
	//查看按钮
	Button lookButton;
	//导航按钮
	Button navigationButton;
	//攻击按钮
	Button attackButton;
	//确定按钮
	Button okButton;
	//取消按钮
	ImageView cancelImage;
	//生命期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登记当前界面
		ActivityStack.getInstance();
		// Registers this screen with ActivityStack; bindHolder later passes ActivityStack.top() as
		// the context for avatar loading.
		ActivityStack.trackActivity(this);
		//记录本对象
		instance=this;
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.point_detail);
		// Views must be bound before loadDetail, because loadDetail may fill them at once through
		// updatePointDetail.
		bindViews();
		loadDetail();
	}
	
	//加载据点详情
	private void loadDetail(){
		//记录对应地图Activity引用
		sportActivity=SportGameActivity.getInstance();
		//获取界面操作code
		operate=getIntent().getIntExtra("operate", 0);
		// The operate extra defaults to 0. When the map activity's service is null, nothing is
		// filled and no handlers are attached, so the panel stays empty. Codes 1 and 3 reuse the
		// stronghold already stored in transHolder; every other code, 0 included, takes it from
		// holderDetailMarker.
		if(SportGameActivity.getInstance().mService!=null){
			// Registering here routes fill, gather and update replies to this class's callbacks;
			// onDestroy removes the registration.
			SportGameActivity.getInstance().mService.setEnergyListener(this);
			//操作码为1或3时使用传递的据点信息
			if(operate==1||operate==3){
				updatePointDetail(null, operate, sportActivity.transHolder);
			}else{
				updatePointDetail(sportActivity.holderDetailMarker, operate,null);
			}
		}
	}
	
	//标记界面存活
	@Override
	protected void onResume() {
		// isAlive becomes true on every resume and is cleared only in onDestroy, so it stays true
		// while the screen is paused or stopped.
		isAlive=true;
		super.onResume();
	}

	//界面关闭
	@Override
	protected void onDestroy() {
		isAlive=false;
		//取消本身的引用
		instance=null;
		//取消绑定游戏监听器
		if(SportGameActivity.getInstance().mService!=null){
			// The listener is cleared only while the service still exists.
			SportGameActivity.getInstance().mService.setEnergyListener(null);
		}
		super.onDestroy();
	}


	//界面元素赋值
	private void bindViews(){
		avatarView=findViewById(R.id.iv_point_avatar);
		holderImage=findViewById(R.id.iv_holder_image);
		gradeText=findViewById(R.id.tv_point_gradle);
		bleedView=findViewById(R.id.bv_holder_bleed);
		energyView=findViewById(R.id.bv_holder_energey);
		exerciseLayout=findViewById(R.id.line_exerice);
		energyEdit=findViewById(R.id.edt_energey);
		editLayout=findViewById(R.id.line_edit);
		cancelImage=findViewById(R.id.iv_cancel);
		scaleImage=findViewById(R.id.iv_scale_instruction);
		editImage=findViewById(R.id.iv_edit);
		nameText=findViewById(R.id.tv_potion_name);
		nicknameText=findViewById(R.id.tv_potion_nickname);
		operateTypeText=findViewById(R.id.tv_energet_operate_type);
		exerciseButton=findViewById(R.id.btn_exerise);
		powerText=findViewById(R.id.tv_potion_power);
		bleedText=findViewById(R.id.tv_bleed);
		declarationText=findViewById(R.id.tv_xuanyan);
		lookButton=findViewById(R.id.btn_look);
		navigationButton=findViewById(R.id.btn_navigation);
		attackButton=findViewById(R.id.btn_attack);
		okButton=findViewById(R.id.btn_real_ok);
		energyRootLayout=findViewById(R.id.line_energey_root);
		operateGroup=findViewById(R.id.rg_operate);
	}
	
	//加载据点详情
	/**
	 * marker 点击的大头针 可为空
	 * operate 界面操作码
	 * holder 指定的holder
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void updatePointDetail(Marker marker,int operate,GameBean.NearStrongholds holder){
		// A marker, when given, takes priority over the holder argument: its position and its
		// serialized mapInfo extra supply the stronghold. Whichever source is used, endNavigation
		// and nowHolderMarker are then overwritten from the stronghold itself.
		GameBean.NearStrongholds transHolder;
		//指定操作的进行
		if(marker!=null){
			sportActivity.endNavigation=marker.getPosition();
			transHolder=(GameBean.NearStrongholds) marker.getExtraInfo().getSerializable("mapInfo");
			sportActivity.nowHolderMarker=marker;
		}else{
			transHolder=holder;
		}
		
		if(transHolder!=null){
			// The coordinates list is read as longitude at index 0 and latitude at index 1,
			// because LatLng takes latitude first; swapping the indexes would move the navigation
			// target.
			sportActivity.endNavigation=new LatLng(transHolder.getLoc().getCoordinates().get(1), transHolder.getLoc().getCoordinates().get(0));
			sportActivity.nowHolderMarker=sportActivity.allMarkerList.get(transHolder.get_id());
			//确定有地图位置
			if(sportActivity.myLocation!=null){
				// Without a known user location, the distance checks in bindHolder cannot run. So
				// binding and listener setup are skipped and the panel keeps its previous content.
				sportActivity.transHolder=transHolder;
				String ownerId;
				// An exception from getOwnerId becomes the marker value -1, which bindHolder
				// treats like an empty owner, so the stronghold shows as unoccupied.
				try {
					ownerId=transHolder.getOwnerId();
				} catch (Exception e) {
					e.printStackTrace();
					ownerId="-1";
				}
				// Listeners are attached after binding because their handlers read
				// sportActivity.transHolder, which was just replaced.
				bindHolder(sportActivity.transHolder, operate,ownerId);
				//导航监听器赋值
				setupNavigationListener();
				//攻击监听器
				setupAttackListener();
				//动功监听器
				setupExerciseListener();
				//能量添加
				setupEnergyInput();
				//其他按钮监听器
				setupButtonListeners();
			}
		}
	}

	//灌注状态标识
	boolean fillMode;
	
	//灌注或添加的大小
	int fillAmount=0;
	
	//界面操作码
	private int operate;
	
	//操作显示的模式
	private int operateMode;
	
	//灌注或添加标识组
	private RadioGroup operateGroup;
	
	
	//绑定界面信息
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindHolder(GameBean.NearStrongholds holder,int operate,String ownerId){
		// Each text shows only the current value when it exceeds its cap, otherwise current/cap:
		// energy 120 with cap 100 prints 120, energy 80 with cap 100 prints 80/100.
		// refreshHolderView sets these texts again and also draws the bars.
		if(holder.getEnergy()>holder.getTopEnergy()){
			powerText.setText(""+AppUtils.integerFormat.format(holder.getEnergy()));
		}else{
			powerText.setText(""+AppUtils.integerFormat.format(holder.getEnergy())+"/"+AppUtils.integerFormat.format(holder.getTopEnergy()));
		}
		if(holder.getGuardianBeast().getBlood()>holder.getGuardianBeast().getBloodTop()){
			bleedText.setText(""+AppUtils.integerFormat.format(holder.getGuardianBeast().getBlood()));
		}else{
			bleedText.setText(""+AppUtils.integerFormat.format(holder.getGuardianBeast().getBlood())+"/"+AppUtils.integerFormat.format(holder.getGuardianBeast().getBloodTop()));
		}
		refreshHolderView(holder);
		//现在距离
		double distance=sportActivity.getDistance(sportActivity.myLocation, sportActivity.endNavigation);
		//导航按钮控制
		if((int)distance==0){
			// Reached when the distance truncates to 0, that is under one unit of getDistance.
			// Operate code 2 also disables navigation, at any distance.
			navigationButton.setEnabled(false);
			navigationButton.setBackground(getResources().getDrawable(R.drawable.btn_sel));
			navigationButton.setTextColor(getResources().getColor(R.color.game_tv_color));
		}else{
			if(operate==2){
				navigationButton.setEnabled(false);
				navigationButton.setBackground(getResources().getDrawable(R.drawable.btn_sel));
				navigationButton.setTextColor(getResources().getColor(R.color.game_tv_color));
			}else{
				navigationButton.setEnabled(true);
				navigationButton.setBackground(getResources().getDrawable(R.drawable.game_btn_bg));
			}
		}
		//操作码为2时距离设置为0
		if(operate==2){
			// Forcing the distance to 0 for code 2 makes the range check below pass for any
			// positive fight distance, so ownership alone decides whether attack opens.
			distance=0;
		}
		//判断主人是不是当前用户
		if(!TextUtils.isEmpty(ownerId)&&!"-1".equals(ownerId)){
			nicknameText.setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.VISIBLE);
			// Only the signed-in owner gets operateMode 1, the edit icon, the mode radio group,
			// the training panel and energyRootLayout. The owner's avatar comes from the cached
			// imageUrl rather than from the stronghold.
			if(sportActivity.myInfo.get_id().equals(ownerId)){
				operateMode=1;
				//本人操作功能显示
				editImage.setVisibility(View.VISIBLE);
				//功能切换更多
				operateGroup.setVisibility(View.VISIBLE);
				exerciseLayout.setVisibility(View.VISIBLE);
				nicknameText.setText(sportActivity.myInfo.getName());
				energyRootLayout.setVisibility(View.VISIBLE);
				ImageLoader2.loadAvatar(ActivityStack.top(), CacheManager.getInstance().getString("imageUrl"), avatarView);
			}else{
				energyRootLayout.setVisibility(View.GONE);
				exerciseLayout.setVisibility(View.GONE);
				//本人功能隐藏
				editImage.setVisibility(View.GONE);
				operateGroup.setVisibility(View.GONE);
				//其他人的据点
				nicknameText.setText(holder.getOwnerName());
				// When the stronghold has no image, the avatar view keeps whatever image it had
				// before.
				if(!TextUtils.isEmpty(holder.getImage())){
					ImageLoader2.loadAvatar(ActivityStack.top(), holder.getImage(), avatarView);					
				}
			}
		}else{
			// An empty or -1 owner means nobody holds the stronghold: the no_occupy text replaces
			// the nickname and every owner control is hidden.
			nicknameText.setVisibility(View.VISIBLE);
			nicknameText.setText(R.string.no_occupy);
			avatarView.setVisibility(View.GONE);
			operateGroup.setVisibility(View.GONE);
			editImage.setVisibility(View.GONE);
			exerciseLayout.setVisibility(View.GONE);
			energyRootLayout.setVisibility(View.GONE);
		}
		//操作用户不为当前用户
		//距据点小于据点计算的初始距离
		boolean isOpen=false;
		// Attack opens only for a non-owner within range. The range is the configured fight
		// distance when PushService.gameConfig and its stronghold section exist, and 100
		// otherwise. For example, a distance of 80 opens attack under the fallback but not under a
		// configured 50.
		if(PushService.gameConfig!=null&&PushService.gameConfig.getStronghold()!=null){
			if(distance<PushService.gameConfig.getStronghold().getFightDistance()&&!sportActivity.myInfo.get_id().equals(ownerId)){
				isOpen=true;
			}
		}else{
			if(distance<100&&!sportActivity.myInfo.get_id().equals(ownerId)){
				isOpen=true;
			}
		}
		if(isOpen){
			attackButton.setEnabled(true);
			attackButton.setBackground(getResources().getDrawable(R.drawable.game_btn_bg));
		}else{
			attackButton.setBackground(getResources().getDrawable(R.drawable.btn_sel));
			attackButton.setEnabled(false);
			attackButton.setTextColor(getResources().getColor(R.color.game_tv_color));
		}		
		
		// Tapping the declaration does the same as tapping scaleImage. Here expanded means the
		// next tap expands: true sets five lines and the up_stop icon, false sets two lines and
		// down_open, and each tap flips the flag.
		declarationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(expanded){
					scaleImage.setImageResource(R.drawable.up_stop);
					declarationText.setMaxLines(5);
				}else{
					scaleImage.setImageResource(R.drawable.down_open);
					declarationText.setMaxLines(2);
				}
				expanded=!expanded;
			}
		});
	}
	
	//更新据点显示信息
	private void refreshHolderView(GameBean.NearStrongholds transHolder){
		// Bar fractions are current divided by cap, clamped to 1 before drawing into a 288dp
		// track, so an over-full holder shows a full bar. When sportActivity.transHolder is null
		// and blood is full, animateWidth is used instead of animating from the measured width.
		gradeText.setText("LV."+transHolder.getGrade());
		nameText.setText(transHolder.getName());
		float blood=transHolder.getGuardianBeast().getBlood()/transHolder.getGuardianBeast().getBloodTop();
		float energy=(float)(transHolder.getEnergy()/transHolder.getTopEnergy());
		if(sportActivity.transHolder!=null){
			if(blood>=1){
				bleedView.animateWidthRange(1, bleedView.getMeasuredWidth(), DensityUtils.dpToPx(this, 288));
			}else{
				bleedView.animateWidthRange(blood, bleedView.getMeasuredWidth(), DensityUtils.dpToPx(this, 288));
			}
		}else{
			if(blood>=1){
				bleedView.animateWidth(1, DensityUtils.dpToPx(this, 288));
			}else{
				bleedView.animateWidthRange(blood, bleedView.getMeasuredWidth(), DensityUtils.dpToPx(this, 288));
			}
		}
		if(energy>=1){
			energyView.animateWidthRange(1, energyView.getMeasuredWidth(), DensityUtils.dpToPx(this, 288));
		}else{
			energyView.animateWidthRange(energy, energyView.getMeasuredWidth(), DensityUtils.dpToPx(this, 288));
		}
		if(transHolder.getEnergy()>transHolder.getTopEnergy()){
			powerText.setText(""+AppUtils.integerFormat.format(transHolder.getEnergy()));
		}else{
			powerText.setText(""+AppUtils.integerFormat.format(transHolder.getEnergy())+"/"+AppUtils.integerFormat.format(transHolder.getTopEnergy()));
		}
		if(transHolder.getGuardianBeast().getBlood()>transHolder.getGuardianBeast().getBloodTop()){
			bleedText.setText(""+AppUtils.integerFormat.format(transHolder.getGuardianBeast().getBlood()));
		}else{
			bleedText.setText(""+AppUtils.integerFormat.format(transHolder.getGuardianBeast().getBlood())+"/"+AppUtils.integerFormat.format(transHolder.getGuardianBeast().getBloodTop()));
		}
		// The state icon resource is supplied by the stronghold object itself.
		holderImage.setImageResource(transHolder.getHolderStateImage());
		
		//设置缩放指示标志(在显示2行)
		declarationText.post(new Runnable() {
			// Posted, so it runs after this method returns and after the declaration text below is
			// set. One line centres the text and two lines left-align it, both without the toggle
			// icon. More than two lines show the icon and set expanded to false, so the next tap
			// collapses the text to two lines.
			public void run() {
				if(declarationText.getLineCount()<=2){
					if(declarationText.getLineCount()==1){
						scaleImage.setVisibility(View.GONE);
						declarationText.setGravity(Gravity.CENTER);
					}else{
						scaleImage.setVisibility(View.GONE);
						declarationText.setGravity(Gravity.LEFT);
					}
				}else{
					scaleImage.setVisibility(View.VISIBLE);
					declarationText.setGravity(Gravity.LEFT);
					scaleImage.setImageResource(R.drawable.up_stop);
					expanded=false;
				}
			}
		});
			
		// An empty declaration falls back to the no_holder_instruction string.
		if(TextUtils.isEmpty(transHolder.getDeclaration())){
			declarationText.setText(R.string.no_holder_instruction);
		}else{
			declarationText.setText(transHolder.getDeclaration());
		}
	}
	
	//为了本界面的其他按钮
	private void setupButtonListeners(){
		//取消
		cancelImage.setOnClickListener(new OnClickListener() {
			// Cancel only finishes this screen; nothing is sent to the map activity.
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//查看
		lookButton.setOnClickListener(new OnClickListener() {
			// Look hides the map's my-position button, brings the map screen forward and pans it
			// to endNavigation, the stronghold location set in updatePointDetail.
			@Override
			public void onClick(View v) {
				//隐藏位置标志
				sportActivity.btn_my_position.setVisibility(View.INVISIBLE);
				//回到地图界面
				startSportActivity();
				//传动地图位置 查看
				sportActivity.translateMap(sportActivity.endNavigation);
			}
		});
		
		//编辑
		editImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in holderDialog and built from the current transHolder, so it
				// edits the stronghold bound last.
				holderDialog = new StrongholdUpdateDialog(GameStrongHolderActivity.this, R.style.customWidthDialog,sportActivity.transHolder);
				holderDialog.show();
			}
		});
		
		//展开指示图标响应
		scaleImage.setOnClickListener(new OnClickListener() {
			// Same toggle as on the declaration text; both handlers share the expanded flag, so
			// either tap keeps them in step.
			@Override
			public void onClick(View v) {
				if(expanded){
					scaleImage.setImageResource(R.drawable.up_stop);
					declarationText.setMaxLines(5);
				}else{
					scaleImage.setImageResource(R.drawable.down_open);
					declarationText.setMaxLines(2);
				}
				expanded=!expanded;
			}
		});
		
	}
		
	//设置灌注或添加输入框
	private void setupEnergyInput(){
		// The watcher clamps the typed amount while typing and enables confirm only for a nonzero
		// number. A setText inside onTextChanged runs this watcher again with the clamped value,
		// which then passes the checks unchanged.
		energyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//灌注
				if(fillMode){
					//有输入
					if(s.length()>0){
						int num=Integer.parseInt(s.toString());
						if(num!=0){
							okButton.setEnabled(true);
							//用户能量小于空能量
							if(sportActivity.myInfo.getEnergy()<=(sportActivity.transHolder.getTopEnergy()-sportActivity.transHolder.getEnergy())){
								if(num>(sportActivity.myInfo.getEnergy()-1)){
									energyEdit.setText(""+(int)(sportActivity.myInfo.getEnergy()-1));
									energyEdit.setSelection(energyEdit.length());
								}
							}else{
								//用户能量大于空能量
								int change=(int)(sportActivity.transHolder.getTopEnergy()-sportActivity.transHolder.getEnergy());
								// Otherwise the free space is the cap: with a holder at 80/100 and
								// user energy 50, typing 35 becomes 20. A full holder (free space
								// 0 or less) clears any nonzero entry, and the emptied field then
								// disables confirm.
								if(change>0){
									if(num>change){
										energyEdit.setText(""+change);
									}
								}else{
									if(num!=0){
										energyEdit.setText("");										
									}
								}
							}
						}else{
							okButton.setEnabled(false);
						}
					}else{
						okButton.setEnabled(false);
					}
				}else{
					//添加
					if(s.length()>0){		
						int number=Integer.parseInt(s.toString());
						if(number!=0){
							okButton.setEnabled(true);
							// Gather mode caps the amount at holder energy minus 1, leaving a
							// point in the stronghold: energy 30 allows up to 29. With energy 0
							// the cap is -1 and the field is cleared. With energy 1 the field
							// becomes 0, which disables confirm on the next pass.
							if(number>sportActivity.transHolder.getEnergy()-1){
								int buttomChange=(int)(sportActivity.transHolder.getEnergy()-1);
								if(buttomChange<0){
									energyEdit.setText("");
								}else{
									energyEdit.setText(""+buttomChange);
									energyEdit.setSelection(energyEdit.length());
								}
							}
						}else{
							okButton.setEnabled(false);
						}
					}else{
						okButton.setEnabled(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable ed) {
			}
		});
		
		//灌注添加提交
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stronghold in a fight refuses both operations with a toast for the current
				// mode. Otherwise the text is parsed as a float and sent as a fill or gather
				// request for the bound stronghold id. The keyboard is then closed, and
				// loadingDialog is kept so the reply callbacks can dismiss it.
				String energyStr=energyEdit.getText().toString();
				//战斗中禁止
				if(sportActivity.transHolder.isFightStatus()){
					if(fillMode){
						GameToast.showToast(AppUtils.getStringById(R.string.holder_flight_no_fill));
					}else{
						GameToast.showToast(AppUtils.getStringById(R.string.holder_flight_no_gather));
					}
				}else{
					//未输入数值时不提交
					if(TextUtils.isEmpty(energyStr)){
						// An empty field returns before any request or dialog, so nothing needs
						// dismissing.
						return;
					}
					float amount=Float.parseFloat(energyStr);
					if(fillMode){
						//发送灌注请求
						GameBean.RequestParam fillEnergeyRequest=GameRequests.strongholdFillEnergy(amount,sportActivity.transHolder.get_id());
						sportActivity.sendWebSocketRequest(fillEnergeyRequest);
					}else{
						//发送添加请求
						GameBean.RequestParam strongholdGatherEnergy = GameRequests.strongholdGatherEnergy(amount, sportActivity.transHolder.get_id());
						sportActivity.sendWebSocketRequest(strongholdGatherEnergy);
					}
					//关闭键盘
					AppUtils.hideSoftKeyboard(GameStrongHolderActivity.this);
					//添加加载效果
					loadingDialog=AppUtils.showNoBgLoadingDialog(GameStrongHolderActivity.this, true, null, null);
				}
			}
		});
				
		//灌注添加切换
		operateGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Three modes share the panel: operateMode 1 shows the training layout, 2 the
				// gather input and 3 the fill input. A branch does nothing when its mode is
				// already active, and slides use the screen width as the off-screen distance.
				if(checkedId==R.id.rb_train){
					//炼体界面
					if(operateMode!=1){
						exerciseLayout.setVisibility(View.VISIBLE);
						editLayout.setVisibility(View.GONE);
						//灌注收回
						TranslateAnimation editSlide=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.ABSOLUTE, AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
						editSlide.setDuration(500);
						editLayout.startAnimation(editSlide);
						//动功盘出来
						TranslateAnimation exerciseSlide=new TranslateAnimation(Animation.ABSOLUTE, -AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
						exerciseSlide.setDuration(500);
						exerciseLayout.startAnimation(exerciseSlide);
						operateMode=1;
					}
				}else if(checkedId==R.id.rb_get){
					//界面切换
					if(operateMode!=2){
						exerciseLayout.setVisibility(View.GONE);
						editLayout.setVisibility(View.VISIBLE);
						// Clearing the field makes the watcher disable confirm. It is then
						// re-enabled unless the holder has no energy, and the confirm handler
						// still ignores an empty field.
						energyEdit.setText("");
						if(sportActivity.transHolder.getEnergy()==0){
							okButton.setEnabled(false);
						}else{
							okButton.setEnabled(true);							
						}
						// fillMode changes only after the field is cleared, so the watcher handles
						// that clearing under the previous mode; for empty text both modes simply
						// disable confirm.
						fillMode=false;
						//添加动画
						if(operateMode==1){
							//动功收回
							TranslateAnimation exerciseSlide=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.ABSOLUTE, -AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							// Coming from training, the training panel slides out left and the
							// label shows the gather limit, holder energy minus 1 floored at 0
							// (energy 30 shows 29). The input panel then slides in from the right.
							exerciseSlide.setDuration(500);
							exerciseLayout.startAnimation(exerciseSlide);
							//值的变换
							operateTypeText.setText(getString(R.string.more_gather)
									+((sportActivity.transHolder.getEnergy()-1)<=0?0:(int)(sportActivity
											.transHolder.getEnergy()-1))+getString(R.string.power));
							okButton.setText(R.string.ok_get);
							//灌注出现
							TranslateAnimation editSlide=new TranslateAnimation(Animation.ABSOLUTE, AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							editSlide.setDuration(500);
							editLayout.startAnimation(editSlide);
						}
						// Coming from fill, the same input panel is reused. It slides out right
						// over 250ms, and when that ends it slides back in from the left with the
						// gather label, so the text changes while it is off screen.
						if(operateMode==3){
							//灌注退出
							TranslateAnimation editSlide=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.ABSOLUTE, AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							editSlide.setDuration(250);
							editLayout.startAnimation(editSlide);
							
							// The listener is attached right after startAnimation; the animation
							// starts on the next drawn frame, so onAnimationEnd still fires.
							editSlide.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									//添加模式出现
									TranslateAnimation gatherSize=new TranslateAnimation(Animation.ABSOLUTE, -AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
									gatherSize.setDuration(250);
									editLayout.startAnimation(gatherSize);
									//值的变换
									operateTypeText.setText(getString(R.string.more_gather)+((sportActivity.transHolder.getEnergy()-1)<=0?0:(int)(sportActivity
											.transHolder.getEnergy()-1))+getString(R.string.power));
									okButton.setText(R.string.ok_get);
								}							
							});							
						}
						// operateMode is set at once, before the delayed half of the animation
						// runs, so a quick second switch already sees the new mode.
						operateMode=2;
					}
				}else{
					//界面动画设置
					if(operateMode!=3){
						//灌注
						//对于最大能量超出限制时，灌注到最大限制
						if(sportActivity.myInfo.getEnergy()>(sportActivity.transHolder.getTopEnergy()-sportActivity.transHolder.getEnergy())){
							// fillAmount is the most the user can pour in. If user energy exceeds
							// the free space, it is the free space minus 1 when the difference is
							// exactly 1, otherwise the free space. For example, with free space
							// 20, user energy 21 gives 19, user energy 50 gives 20, and a full
							// holder gives 0.
							int toppestChange=(int)(sportActivity.transHolder.getTopEnergy()-sportActivity.transHolder.getEnergy());
							if(toppestChange<=0){
								fillAmount=0;
							}else{
								if((sportActivity.myInfo.getEnergy()-toppestChange)==1){
									fillAmount=toppestChange-1;									
								}else{
									fillAmount=toppestChange;									
								}
							}
						}else{
							// When user energy fits into the free space, the limit is user energy
							// minus 1 floored at 0: 10 gives 9.
							fillAmount=((sportActivity.myInfo.getEnergy()-1)<=0?0:(int)(sportActivity.myInfo.getEnergy()-1));									
						}
						// fillAmount is also read later by the delayed label update when switching
						// from gather.
						if(fillAmount==0){
							okButton.setEnabled(false);
						}else{
							okButton.setEnabled(true);
						}
						fillMode=true;
						exerciseLayout.setVisibility(View.GONE);
						editLayout.setVisibility(View.VISIBLE);
						energyEdit.setText("");
						
						//从添加开始切换
						if(operateMode==2){
							//添加隐藏
							TranslateAnimation gatherSize=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.ABSOLUTE, -AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							// From gather, the input panel slides out left over 250ms; when that
							// ends, it slides back in from the right with the fill label built
							// from fillAmount.
							gatherSize.setDuration(250);
							editLayout.startAnimation(gatherSize);
							
							gatherSize.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									TranslateAnimation fillSize=new TranslateAnimation(Animation.ABSOLUTE, AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
									fillSize.setDuration(250);
									editLayout.startAnimation(fillSize);	
									
									//值的变换
									operateTypeText.setText(getString(R.string.more_fill)+fillAmount+getString(R.string.power));
									okButton.setText(R.string.ok_fill);	
								}
								@Override
								public void onAnimationRepeat(Animation animation) {				
								}
							});							
						}
						//动功收回
						if(operateMode==1){
							//动功收回
							TranslateAnimation exerciseSlide=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.ABSOLUTE, -AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							// From training, the label is recomputed with the fillAmount rules,
							// except that a full holder shows the more_fill_zero text instead of
							// 0. The input panel then slides in from the right over 500ms.
							exerciseSlide.setDuration(500);
							exerciseLayout.startAnimation(exerciseSlide);
							
							//灌注复现
							//值的变换
							if(sportActivity.myInfo.getEnergy()>(sportActivity.transHolder
									.getTopEnergy()-sportActivity.transHolder.getEnergy())){
								int topChange=(int)(sportActivity.transHolder
										.getTopEnergy()-sportActivity.transHolder.getEnergy());
								if(topChange<=0){
									operateTypeText.setText(getString(R.string.more_fill_zero));
								}else{
									if((sportActivity.myInfo.getEnergy()-topChange)==1){
										operateTypeText.setText(getString(R.string.more_fill)+(topChange-1)+getString(R.string.power));
									}else{
										operateTypeText.setText(getString(R.string.more_fill)+topChange+getString(R.string.power));
									}
								}
							}else{
								operateTypeText.setText(getString(R.string.more_fill)
										+((sportActivity.myInfo.getEnergy()-1)<=0?0:(int)(sportActivity.myInfo
												.getEnergy()-1))+getString(R.string.power));									
							}
							okButton.setText(R.string.ok_fill);	
							//灌注界面出来
							TranslateAnimation editSlide=new TranslateAnimation(Animation.ABSOLUTE, AppUtils.getScreenWidth(GameStrongHolderActivity.this),Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
							editSlide.setDuration(500);
							editLayout.startAnimation(editSlide);
						}						
						operateMode=3;
					}
				}
			}
		});
	}
	
	//炼体进入游戏
	private void setupExerciseListener(){
		//炼体
		exerciseButton.setOnClickListener(new OnClickListener() {
			// Training is refused while the stronghold fights or when user energy is 0 or less.
			// Otherwise the map screen is brought forward first. The request then goes through the
			// service's sendRequest with the map's isLineTrain flag, and loadingType 3 starts the
			// map's simulated loading.
			@Override
			public void onClick(View v) {
				//判断据点是否在战斗
				if(sportActivity.transHolder.isFightStatus()){
					GameToast.showToast(AppUtils.getStringById(R.string.holder_fighting));
				}else{
					//判断用户能量大于才能开启
					if(sportActivity.myInfo.getEnergy()<=0){
						GameToast.showToast(AppUtils.getStringById(R.string.user_no_enough));
					}else{
						//跳回地图界面
						startSportActivity();
						//炼体通知
						GameBean.RequestParam exerciseParam=GameRequests.beginGuardianBeastTraining(sportActivity.transHolder.get_id(),sportActivity.isLineTrain);
						sportActivity.mService.sendRequest(exerciseParam);
						sportActivity.loadingType=3;
						sportActivity.simulationLoading(3);
					}
				}
			}
		});
	}
	
	//攻击据点
	private void setupAttackListener(){
		// The fight check lets the user who fought last re-enter a stronghold still in battle;
		// anyone else is refused. The remaining checks run in order and stop at the first failure:
		// training, protection, no headset, user energy 1 or less, user blood 0 or less. Passing
		// all of them returns to the map, sends the fight request over the websocket and starts
		// loading type 2.
		attackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!sportActivity.myInfo.get_id().equals(sportActivity.transHolder.getLastFightUserId())&&sportActivity.transHolder.isFightStatus()){
					GameToast.showToast(AppUtils.getStringById(R.string.holder_fighting));
				}else{
					if(sportActivity.transHolder.isTrainStatus()){
						GameToast.showToast(AppUtils.getStringById(R.string.holder_training));
					}else if(sportActivity.transHolder.isProtectStatus()){
						GameToast.showToast(AppUtils.getStringById(R.string.holder_protecting));
					}else if(!HeadSetPlugListenner.connected){
						GameToast.showToast(AppUtils.getStringById(R.string.no_earphone_no_attack));
					} else if(sportActivity.myInfo.getEnergy()<=1){
						GameToast.showToast(AppUtils.getStringById(R.string.no_enough_energey));
					}else if(sportActivity.myInfo.getBlood()<=0){
						GameToast.showToast(AppUtils.getStringById(R.string.no_enough_blood));
					}else{
						//跳回地图界面
						startSportActivity();
						//发送攻击请求
						GameBean.RequestParam attackParam=GameRequests.userFightWithStronghold(sportActivity.transHolder.get_id());
						sportActivity.sendWebSocketRequest(attackParam);
						sportActivity.loadingType=2;
						sportActivity.simulationLoading(2);
					}
				}
			}
		});
	}
	
	//导航按钮监听事件
	private void setupNavigationListener(){
		//导航
		navigationButton.setOnClickListener(new OnClickListener() {
			// The != compares LatLng references, not coordinates. endNavigation is a new object
			// built in updatePointDetail, so the check fails only when both fields hold the same
			// object. Navigation also needs a connected headset; click_what_navigation is set to 0
			// before the start request, and the map is brought forward afterwards.
			@Override
			public void onClick(View v) {
				//目的地非自己所在区
				if(sportActivity.myLocation!=sportActivity.endNavigation){
					if(HeadSetPlugListenner.connected){
						sportActivity.click_what_navigation=0;
						sportActivity.sendStartNavigationRequest();
						
						startSportActivity();

					}else{
						//无法开启导航
						GameToast.showToast(AppUtils.getStringById(R.string.no_earphone_no_navigation));
					}
				}
			}
		});
	}
	
	//跳到地图界面
	private void startSportActivity(){
		// When a map screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every
		// activity above it, this panel included, so the panel closes as the map returns.
		Intent mainIntent=new Intent(this, SportGameActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}	
	
	//加载据点更新后数据
	public void updateDisplayData(GameBean.NearStrongholds strongholds){
		//判断我自己的比较
		sportActivity.transHolder=strongholds;
		// Replaces the shared transHolder with the server's copy, then rewrites the label with the
		// same limits as the mode switch. In fill mode that is the fill limit from user energy and
		// free space; otherwise it is the gather limit of holder energy minus 1, floored at 0.
		// refreshHolderView then redraws the texts and bars.
		if(fillMode){
			if(sportActivity.myInfo.getEnergy()>(sportActivity.transHolder
					.getTopEnergy()-sportActivity.transHolder.getEnergy())){
				int topChange=(int)(sportActivity.transHolder
						.getTopEnergy()-sportActivity.transHolder.getEnergy());
				if(topChange<=0){
					operateTypeText.setText(getString(R.string.more_fill_zero));
				}else{
					if((sportActivity.myInfo.getEnergy()-topChange)==1){
						operateTypeText.setText(getString(R.string.more_fill)+(topChange-1)+getString(R.string.power));
					}else{
						operateTypeText.setText(getString(R.string.more_fill)+topChange+getString(R.string.power));
					}
				}
			}else{
				operateTypeText.setText(getString(R.string.more_fill)
						+((sportActivity.myInfo.getEnergy()-1)<=0?0:(int)(sportActivity.myInfo.getEnergy()-1))+getString(R.string.power));				
			}
		}else{
			operateTypeText.setText(getString(R.string.more_gather)+((sportActivity.transHolder.getEnergy()-1)<=0?0:(int)(sportActivity.transHolder.getEnergy()-1))+getString(R.string.power));
		}
		refreshHolderView(strongholds);		
	}

	//颜色变化回调
	@Override
	public void OnColorChanged(int color) {
	}
	
	//灌注加载框
	public ProgressDialog loadingDialog;
	//据点信息修改对话框
	StrongholdUpdateDialog holderDialog;
	
	//灌注失败
	@Override
	public void fill_energy_error(GameBean.RequestError re) {
		// The loading dialog closes for every error. Only warnErrorCode_5001 through
		// warnErrorCode_5004 show the server's message; any other code closes the dialog silently.
		dismissLoading();
		int errorCode = re.getErrorCode();
		if(errorCode==GameErrorCode.warnErrorCode_5001
				||errorCode==GameErrorCode.warnErrorCode_5002
				||errorCode==GameErrorCode.warnErrorCode_5003
				||errorCode==GameErrorCode.warnErrorCode_5004){
			GameToast.showToast(re.getMessage());
		}
	}

	//灌注成功
	@Override
	public void fill_energy_success(GameBean.NearStrongholds strongholds) {
		// Emptying the field also disables confirm through the watcher; updateDisplayData then
		// redraws from the returned stronghold.
		GameToast.showToast(AppUtils.getStringById(R.string.fill_success));
		energyEdit.setText("");
		dismissLoading();
		updateDisplayData(strongholds);
	}

	//添加失败
	@Override
	public void gather_energy_error(GameBean.RequestError re) {
		// Same handling as a fill error, with warnErrorCode_4001 through warnErrorCode_4004 as the
		// codes that show a message.
		dismissLoading();
		int errorCode = re.getErrorCode();
		if(errorCode==GameErrorCode.warnErrorCode_4001
				||errorCode==GameErrorCode.warnErrorCode_4002
				||errorCode==GameErrorCode.warnErrorCode_4003
				||errorCode==GameErrorCode.warnErrorCode_4004){
			GameToast.showToast(re.getMessage());
		}
	}

	//添加成功
	@Override
	public void gather_energy_success(GameBean.NearStrongholds strongholds) {
		// Same sequence as a successful fill, with the gather message.
		GameToast.showToast(AppUtils.getStringById(R.string.gather_success));
		energyEdit.setText("");
		dismissLoading();
		updateDisplayData(strongholds);
	}
	
    @Override
    public void updateStrongHolderInfoError(String error) {
        // An update failure only closes the dialog; the displayed stronghold stays as it was.
        dismissLoading();
    }
    
    //取消加载框显示
  	private void dismissLoading(){
  		// loadingDialog is null until the first request is sent, so both checks are needed before
  		// dismissing.
  		if(loadingDialog!=null&&loadingDialog.isShowing()){
  			loadingDialog.dismiss();
  		}
  	}
	@Override
	public void updateStrongHolderInfo(GameBean.NearStrongholds strongholds) {
	    // An update reply closes the dialog and redraws through the same path as fill and gather
	    // successes.
	    dismissLoading();
	    updateDisplayData(strongholds);
	}
}
