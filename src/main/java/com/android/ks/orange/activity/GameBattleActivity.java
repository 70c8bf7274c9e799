/*
 * Runs one real-time battle between the user and a guardian beast at either a chest or a
 * stronghold, driven by speed readings passed to battle(). Each reading picks a skill by its speed
 * range and scrolls the skill bar. While the speed stays in one range for that skill's keep time,
 * a progress square fills; then a firing request goes out over SportGameActivity's websocket and a
 * chain of animations plays, coordinated through animationHandler messages 0 to 7. Server replies
 * arrive through the FightListener callbacks and wait in pendingAttaches until the matching hit
 * animation applies them to the blood and energy bars. Alongside this, a repeating Timer gives the
 * beast a chance to fire a random ready skill every ten seconds, and a battle countdown, per-skill
 * cooldowns and an escape cooldown run until onDestroy cancels them.
 */
package com.android.ks.orange.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.AttachBean;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.SkillBean;
import com.android.ks.orange.bean.GameConfig;
import com.android.ks.orange.bean.GameErrorCode;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.dialog.LostConnectionDialog;
import com.android.ks.orange.dialog.VictoryDialog;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.SoundPlayer;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.views.BleedView;
import com.android.ks.orange.views.GifView;
import com.android.ks.orange.views.SkillView;
import com.android.ks.orange.views.SquareView;
import com.android.ks.orange.web.GameCallbacks;
import com.android.ks.orange.websocket.PushService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏战斗页面
 */

public class GameBattleActivity extends BaseActivity  implements GameCallbacks.FightListener{

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no battle
	 * screen exists and callers must check before use.
	 */
	private static GameBattleActivity gameBattleActivity;
	//遗迹/神殿
	private ImageView strongholdImage;
	//兽王攻击图片
	private ImageView beastAttackImage;
	//人物外层
	private ImageView avatarOutImage;
	//基础层动画
	private ImageView avatarBaseImage;
	//基础层动画
	private ImageView avatarBaseAnimImage;
	//人物内层
	private ImageView avatarInImage;
	//技能气流图片
	private ImageView skillAirImage;
	//人物图片
	private ImageView avatarImage;
	// 当前速度
	private double speed;
	//次层技能动画
	AnimationSet skillSlotAnimation;
	//技能滚动条动画
	TranslateAnimation slotAnimation;
	//技能图标 
	private ImageView skill1NoImage;
	private ImageView skill1Icon;
	private ImageView skill1NameImage;
	private ImageView skillBase1Image;
	private ImageView skill2NoImage;
	private ImageView skill2Icon;
	private ImageView skill2NameImage;
	private ImageView skillBase2Image;
	private ImageView skill3NoImage;
	private ImageView skill3Icon;
	private ImageView skill3NameImage;
	private ImageView skillBase3Image;
	private ImageView skill4NoImage;
	private ImageView skill4Icon;
	private ImageView skill4NameImage;
	private ImageView skillBase4Image;
	//技能线条图片
	private ImageView skill0Image;
	private ImageView skill1LineImage;
	private ImageView skill2LineImage;
	private ImageView skill3LineImage;
	private ImageView skill4LineImage;
	//兽王被攻击动画
	private ImageView beastAttackedImage;
	//人物 
	private ImageView attachUserImage;
	private AnimationDrawable attachUserFrames;
	private ImageView deadUserImage;
	private AnimationDrawable deadUserFrames;
	// 兽王受到的伤害
	private TextView beastDamageText;
	//我受到的伤害
	private TextView myDamageText;
	// 兽王动图
	private GifView beastGif;
	/**
	 * Full width, in dp, of every blood and energy bar; each bar is drawn as its current ratio of
	 * this width after conversion through DensityUtils.dpToPx.
	 */
	public static final int BATTLE_BLEED_WIDTH = 115;
	// 速度显示
	private TextView speedText;
	//底部返回按钮
	private Button escapeButton;
	//技能条内容
	private LinearLayout skillLine;
	//技能条滚动视图
	private HorizontalScrollView skillScroll;
	//技能的进度动画
	private SquareView skillProgressView;
	//技能的父容器
	private RelativeLayout skillLayout;
	//战斗页面头部
	private RelativeLayout headLayout;
	//动画旋转
	AnimationSet skillFlyAnimation;
	//动画线的图片
	ImageView currentSkillSlotImage;
	//用户信息
	GameBean.GameUserInfo userInfo;
	//倒计时
	private TickTimer skillCountdown;
	// 技能倒计时是否在进行
	private boolean skillActive;
		//技能动画
	private TranslateAnimation avatarSkillAnimation;
	//技能动画
	private ImageView avatarSkillImage; 
	/**
	 * battleState takes one of these three values. It leaves STATE_ONGOING only through fight_fail
	 * or fight_success. The escape button, the back key and the beast timer all check for
	 * STATE_ONGOING, and battle() returns early on any other state.
	 */
	private static final int STATE_ONGOING = 0;
	private static final int STATE_LOST = 1;
	private static final int STATE_WON = 2;
	//技能气流动画
	private TranslateAnimation avatarAirAnimation;
	/**
	 * Gate for new skill casts. battle() skips checkSkillTriggers while this is SKILL_SENDING,
	 * which startSkillCast's finish step sets; the end of the damage-number animation in message 5
	 * resets it to SKILL_CANCEL.
	 */
	private int attackState;
	/**
	 * Values written to attackState: SKILL_START when a pending cast is replaced by another,
	 * SKILL_CANCEL when a cast is dropped or the hit animation has ended.
	 */
	private static final int SKILL_CANCEL = 0;
	private static final int SKILL_START = 1; 
	private static final int SKILL_SENDING = 3;
	/**
	 * Results reported by sendSkillSuccess wait here until the matching hit animation ends;
	 * applyAttachResults then applies and removes the entries of one attack type, 1 for the user's
	 * hits and 2 for the beast's.
	 */
	private List<AttachBean> pendingAttaches = new ArrayList<AttachBean>();
	/**
	 * One cooldown timer per skill name, created on first use by startSkillCooldown and reused for
	 * every later firing of the same skill, so a name never gets a second timer.
	 */
	private HashMap<String, TickTimer> skillCooldowns = new HashMap<String, TickTimer>();
	/**
	 * Set once a defeat or victory sequence has started; showResultTask checks it so that the
	 * delayed fallback does not play the result a second time.
	 */
	private boolean battleOver = false;
	/**
	 * True once the battle countdown ran out or the server reported certain errors; battle() then
	 * ignores all further speed readings.
	 */
	private boolean timedOut = false;
	/**
	 * Both the first delay and the repeat period of pushTimer, giving the beast one attack chance
	 * every ten seconds.
	 */
	private static final int TIMER_PERIOD_MS = 10000;
	private Timer pushTimer;
	private static final int RESULT_LOST_CODE = 1;
	//胜利标识
	private static final int RESULT_WON_CODE = 2;
	/**
	 * How long fight_fail and fight_success wait before showResultTask forces the result screen in
	 * case the hit animations have not already shown it.
	 */
	private static final int RESULT_DELAY_MS = 20000;
	private double damageDealt;
	private double energyCost;
	private double beastDamage;
	private double beastEnergyCost;
	private int beastSkillIndex;
	private String battleResult;
	// 警告弹窗
	private GameModelDialog timeoutDialog;
	/**
	 * Stored as the escape state in onDestroy; becomes true on a successful escape and on either
	 * final fight result.
	 */
	private boolean battleEnded = false;
	/**
	 * Follows the resume and destroy calls; the delayed victory dialog is only shown while this is
	 * true.
	 */
	public static boolean isActive;
	private int battleState = STATE_ONGOING;
	private GameConfig.UserBean.FightIncreasedBean fightIncreased; 
	private boolean isChestFight;
	private String imageUrl; 
	private static final int TIMER_INTERVAL_MS = 1000;
	// 开始战斗的倒计时
	private TickTimer battleCountdown;
	// 兽王技能冷却倒计时
	private TickTimer beastSkillCooldown;
	// 所有已启动的兽王技能冷却倒计时
	private List<TickTimer> beastSkillCooldowns = new ArrayList<TickTimer>();
	// battle stats
	private double energyMax;
	private double bloodMax;
	private double guardianBloodMax;
	
	//用户充能值的显示
	private TextView myEnergyText;
	private TextView myBleedText;
	// 用户代表兽王的血量的显示
	private TextView enemyBleedText;
	//背景动画
	private AnimationDrawable avatarBaseFrames;
	//用户名
	private TextView userNameText;
	private TextView enemyNameText;
	//逃跑按钮是否在冷却
	private boolean escapeCooling;
	//逃跑冷却倒计时
	private TickTimer escapeCountdown; 
	//技能详情
	private PopupWindow skillDetailPopup;
	private BleedView myBleedView;
	private BleedView myEnergyView;
	private BleedView enemyBleedView;

	//战斗倒计时文字
	private TextView headTimeText;
	private TextView skill1CountText;
	private TextView skill2CountText;
	private TextView skill3CountText;
	private TextView skill4CountText;
	private AnimationDrawable strongHoldFrames;

	
	/**
	 * Replaced in initBattleData by the guardian beast's own skill list; sendBeastRequest sets and
	 * clears the cool flag of entries here, and triggerBeastAttack skips entries that are cooling.
	 */
	private List<GameBean.SkillBean> beastSkills = new ArrayList<GameBean.SkillBean>();
	//音效播放
	private SoundPlayer soundPlayer;
	//用户信息
	private GameBean.GameUserInfo myInfo; 
	//代表当前遗迹的信息
	private GameBean.NearStrongholds transHolder;
	private GameBean.NearChests nowChest;
	//当前技能的图片
	ImageView currentSkillNameImage = null;
	// 当前选中的技能编号（0:词条，1:拳头，2:匕首，3:双匕首）
	int  selectedSkill=0;
	
	//进度值
	int skillProgress =0;
	
	//战斗错误弹窗
	private GameModelDialog fightErrorDialog; 
	//技能数据
	private List<SkillBean> skills =new  ArrayList<SkillBean>();
	/**
	 * May return null before onCreate or after onDestroy of the current screen.
	 */
	public static  GameBattleActivity getInstance(){
		return gameBattleActivity;				
	}


	Typeface digitalFont;

    /**
     * The setup steps must run in this order: initBattleData reads isChestFight, imageUrl and the
     * views bound by initViews, and initListeners uses escapeButton. Registration as fight
     * listener comes last and is wrapped, so any exception from SportGameActivity is printed, the
     * registration is skipped and the screen still opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        ActivityStack.trackActivity(this);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //应用运行时，保持屏幕高亮，不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_filght);
        gameBattleActivity=this;
        initViews();
        initBattleData();
        initListeners();
        //向sportgameActivity 注册fightListener
        try {
			if (SportGameActivity.getInstance().mService != null) {
				SportGameActivity.getInstance().mService.setFightListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

    /**
     * Marks the screen live for the delayed victory dialog and keeps the device awake through
     * AppUtils for the length of the battle; onDestroy releases the lock.
     */
    @Override
    protected void onResume() {
    	isActive = true;
        AppUtils.acquireWakeLock(this);
        super.onResume();
    }

    /**
     * Cancels the timers this screen keeps references to: the current skill cast (only while
     * skillActive), the battle countdown, the beast timer, each beast cooldown, the escape
     * cooldown and each skill cooldown. It then unregisters from the push service and removes the
     * pending fallback result task.
     */
    @Override
    protected void onDestroy() {
    	//保存逃跑状态
    	AppPrefs.getInstance().setEscapeState(battleEnded);
    	SportGameActivity.sportEndTime=DateUtils.getCurrentDateTimeString();
    	isActive = false;
        super.onDestroy();
        AppUtils.releaseWakeLock();
        if (skillCountdown != null) {
        	if (skillActive) {
                skillCountdown.cancel();
			}
            
        }
        if (battleCountdown != null) {
        	battleCountdown.cancel();
        }
        if (pushTimer != null) {
        	pushTimer.cancel();
        }
        if (beastSkillCooldown != null) {
        	beastSkillCooldown.cancel();
        }
        for (TickTimer beastTimer : beastSkillCooldowns) {
        	beastTimer.cancel();
        }
        if (escapeCountdown != null) {
        	escapeCountdown.cancel();
        }
        Iterator<Entry<String, TickTimer>> entry = skillCooldowns.entrySet().iterator();
        while (entry.hasNext()) {
        	Entry<String, TickTimer> iteratorEntry=entry.next();
        	
     		TickTimer timer = iteratorEntry.getValue();
     		if (timer != null) {
     			timer.cancel();
     		}
 		}
        
        gameBattleActivity = null;
        // This call has no try block, so SportGameActivity.getInstance() must be non-null at this
        // point.
        if (SportGameActivity.getInstance().mService != null) {
			SportGameActivity.getInstance().mService.setFightListener(null);
		}
        timerHandler.removeCallbacks(showResultTask);
    }

	/**
	 * 点击技能 显示技能弹出框
	 * @param skill
	 */
	private void showSkillDetail(final GameBean.SkillBean skill) {
		// Builds a fresh popup on every tap, sized to three fifths of the screen width, showing
		// both ends of the skill's speed range, its keep time in seconds and its energy cost.
		LayoutInflater inflater = getLayoutInflater();  
		View pop_skill = inflater.inflate(R.layout.skill_detail, null);
		skillDetailPopup = new PopupWindow(pop_skill,AppUtils.getScreenWidth(this)*3/5,LayoutParams.WRAP_CONTENT);
		//设置动画
		skillDetailPopup.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable together with outside-touchable and focusable lets taps outside
		// the popup dismiss it as well as the back key.
		skillDetailPopup.setBackgroundDrawable(new BitmapDrawable()); //能返回退出 
		skillDetailPopup.setOutsideTouchable(true); 
		skillDetailPopup.setFocusable(true); 
		
		TextView tv_continue_time=pop_skill.findViewById(R.id.tv_con_time);
		ImageView iv_cancel=pop_skill.findViewById(R.id.iv_cancel);
		TextView tv_consume=pop_skill.findViewById(R.id.tv_con_energey);
		TextView tv_speed=pop_skill.findViewById(R.id.tv_con_speed);
		
		tv_speed.setText(getString(R.string.speed1)+String.valueOf(skill.getNeedSpeed().get(0))+"-"+String.valueOf(skill.getNeedSpeed().get(1)));
		tv_continue_time.setText(getString(R.string.continue_time)+skill.getNeedKeepTime()+getString(R.string.second));
		tv_consume.setText(getString(R.string.consume)+(skill.getNeedEnergy())+AppUtils.getStringById(R.string.dot));
		
		skillDetailPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, -160);
       //2秒后自动关闭
		final Handler handler=new Handler();
	    final Runnable r =new Runnable() {
	    public void run(){ 
	    	skillDetailPopup.dismiss();
	    }
	   };
	   handler.postDelayed(r,2000);
	     skillDetailPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					handler.removeCallbacks(r);
				}
			});
	    
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skillDetailPopup.dismiss();
			}
		});
	}

	
	//准备 基地 动画的播放
	
	public void readyAvatarBase() {
		// Six frames of 400 ms make a one-shot run of 2400 ms; startAvatarBase plays it only when
		// it is not already running, and message 4 stops it early through stopAvatarBase.
		avatarBaseFrames = new AnimationDrawable();
		Drawable d = getResources().getDrawable(R.drawable.skill_base1);
		avatarBaseFrames.addFrame(d, 400);
		d = getResources().getDrawable(R.drawable.skill_base2);
		avatarBaseFrames.addFrame(d, 400);
		d = getResources().getDrawable(R.drawable.skill_base3);
		avatarBaseFrames.addFrame(d, 400);
		d = getResources().getDrawable(R.drawable.skill_base4);
		avatarBaseFrames.addFrame(d, 400);
		d = getResources().getDrawable(R.drawable.skill_base5);
		avatarBaseFrames.addFrame(d, 400);
		d = getResources().getDrawable(R.drawable.skill_base6);
		avatarBaseFrames.addFrame(d, 400);
		avatarBaseFrames.setOneShot(true);
	}


	/**
	 * The number image and the icon of each slot open the same details. Slot n maps to
	 * skills.get(n) because index 0 of skills is the placeholder added in initBattleData, so these
	 * taps need the list to hold at least five entries.
	 */
	private void initListeners() {
		skill1NoImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(1));
			}
		});
		
		
		skill2NoImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(2));
			}
		});
		
		skill3NoImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(3));
			}
		});
		
		skill4NoImage.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					//显示技能详情
					showSkillDetail(skills.get(4));
				}
			});
		
		skill1Icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(1));
			}
		});
		
		skill2Icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(2));
			}
		});
		
		skill3Icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(3));
			}
		});
		
		skill4Icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示技能详情
				showSkillDetail(skills.get(4));
			}
		});
		
		// 初始化逃跑的倒计时
		escapeCountdown = new TickTimer( 6000,TIMER_INTERVAL_MS) {

			// While counting, escapeCooling is true and the button is disabled and shows the whole
			// seconds left, e.g. 4999 ms remaining shows 4; onFinish restores the normal look and
			// clears the flag that onBackPressed checks.
			@Override
			public void onTick(long millisUntilFinished) {
				escapeCooling = true;
				escapeButton.setEnabled(false);
				escapeButton.setText((millisUntilFinished / 1000) + "");
				escapeButton.setBackgroundResource(R.drawable.icon_flight_back_time);
			}

			@Override
			public void onFinish() {
				escapeCooling = false;
				escapeButton.setText("");
				escapeButton.setEnabled(true);
				escapeButton.setBackgroundResource(R.drawable.escape_bg);
			}
		};

	
		// Taps are ignored once a result has arrived; repeat taps during the cooldown are blocked
		// by the disabled state the countdown's onTick sets.
		escapeButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (battleState == STATE_ONGOING) {
					escape();
				}
			}
		});
	}

	/**
	 * 向服务器发送逃跑请求
	 */
	public void  escape(){ 
		//逃跑时的音效
		soundPlayer.playEffect(soundPlayer.getTryEscapeSoundId());
		// 向服务器设置逃亡的命令

		GameBean.RequestParam requestParam = isChestFight 
				? GameRequests.userEscapeFromChest(SportGameActivity.getInstance().nowChest.get_id())
				: GameRequests.userEscapeFromStronghold(SportGameActivity.getInstance().transHolder.get_id());
			// 发送逃跑请求
			SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
			//逃跑倒计时
			escapeCountdown.start();
	}
	

	/**
	 * Returns {screen x, screen y, measured width, measured height}. The size comes from
	 * re-measuring the view with UNSPECIFIED specs, i.e. the size its content asks for rather than
	 * its laid-out size, and that measure call replaces the view's stored measured size.
	 */
	public static int[] getLocation(View v) {
		int location[] = new int[4];
		int xy[] = new int[2];
		v.getLocationOnScreen(xy);
		location[0] = xy[0];
		location[1] = xy[1];
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		location[2] = v.getMeasuredWidth();
		location[3] = v.getMeasuredHeight();
		return location;
	}

	
	/**
	 * Slides view over 200 ms so that its right and bottom edges land 10 px short of the target's
	 * right and bottom edges. Example: view at x 100 with width 40 and target at x 300 with width
	 * 60 gives 300 - 100 + 60 - 40 - 10 = 210 px. The end listener chains the line images one slot
	 * at a time, from skill0 through skill4, and only after the last hop starts
	 * animateAvatarSkill.
	 */
	private void animateSkillToSlot(View view,final View target) {
		int[] viewLocation = getLocation(view);
		int[] targetLocation = getLocation(target);
		float fromXoffset = (targetLocation[0]- viewLocation[0] + targetLocation[2]- viewLocation[2])- 10;
		float fromYoffset = (targetLocation[1]- viewLocation[1] + targetLocation[3]- viewLocation[3])- 10;
		slotAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromXoffset,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromYoffset);
		
		slotAnimation.setDuration(200);
		slotAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(slotAnimation);
		slotAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// 开始人物和技能动画（当技能动画达到目标位置）
				if (target.getId() == R.id.iv_skill4) {
					animateAvatarSkill();
				}
				else if (target.getId() == R.id.iv_skill3) {
					animateSkillToSlot(skill3LineImage, skill4LineImage);
				}
				else if (target.getId() == R.id.iv_skill2) {
					animateSkillToSlot(skill2LineImage, skill3LineImage);
				}
				else if (target.getId() == R.id.iv_skill1) {
					animateSkillToSlot(skill1LineImage, skill2LineImage);
				}
			}
		});
	}

	/**
	 * Enlarges the current slot image to 1.4 times about its centre while moving it toward
	 * skillLayout over 350 ms, using the same edge-alignment offset as animateSkillToSlot. It is
	 * called from startSkillCast, and both are synchronized together with checkSkillTriggers and
	 * cancelSkillCast.
	 */
	private synchronized void startSkillFly() {
		// 显示当前技能图标
		currentSkillSlotImage.setVisibility(View.VISIBLE);
		//显示技能容器
		skillLayout.setVisibility(View.VISIBLE);
		
		// selectedSkill is copied now because translateBaseBySpeed may change it on the next speed
		// reading before this animation ends; the end callback must pick the line drawable of the
		// skill that started the fly.
		final int slot=selectedSkill;
		
		int[] viewLocation = GameBattleActivity.getLocation(currentSkillSlotImage);
		//线条
		int[] targetLocation = GameBattleActivity.getLocation(skillLayout);
		
		float fromXoffset = (targetLocation[0]
				- viewLocation[0] + targetLocation[2]- viewLocation[2]) - 10;
		//上面的y轴
		float fromYoffset = (targetLocation[1]- viewLocation[1] + targetLocation[3]- viewLocation[3])- 10;
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromXoffset,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromYoffset);
		//缩放
		ScaleAnimation   scaleAnimation = new ScaleAnimation(1.0f,
				1.4f, 1.0f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// A new set is built on each call; clearAnimation drops any earlier animation still
		// running on currentSkillSlotImage before the new one starts.
		skillSlotAnimation = new AnimationSet(true);
		skillSlotAnimation.cancel();
		currentSkillSlotImage.clearAnimation();
		skillSlotAnimation.addAnimation(scaleAnimation);
		skillSlotAnimation.addAnimation(translateAnimation);
		skillSlotAnimation.setDuration(350);
		currentSkillSlotImage.startAnimation(skillSlotAnimation);
		skillSlotAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {	
				// starts skill slot animation
				skill0Image.setVisibility(View.VISIBLE);
				if (slot == 0) {
					skill0Image.setImageResource(R.drawable.skill_no_line0);
				} else if (slot == 1) {
					skill0Image.setImageResource(R.drawable.skill_no_line1);
				} else if (slot == 2) {
					skill0Image.setImageResource(R.drawable.skill_no_line2);
				} else if (slot == 3) {
					skill0Image.setImageResource(R.drawable.skill_no_line3);
				}
			}
		});
	}

	/**
	 * 根据用户的速度来转换不同的技能底座的状态
	 */

	public void translateBaseBySpeed() {
	   //遍历技能 从第一个开始算
		for(int i=1;i<this.skills.size()-1;i++){
          // Only real skills are visited, indexes 1 to size-2. For skills 1 to 3 the range is
          // [min, max); skill 4 has no upper bound, so any speed at or above its minimum selects
          // it. Example: with skill 2 needing [10, 20), speed 12 shows base 2, hides the other
          // bases and sets selectedSkill to 1. A speed below skill 1's minimum matches nothing and
          // leaves the previous selection in place.
          SkillBean skillBean = this.skills.get(i);
			
			//这是词条
			if(i==1&&speed>=skillBean.getNeedSpeed().get(0)&&speed<skillBean.getNeedSpeed().get(1)){
				skillBase1Image.setVisibility(View.VISIBLE);
				currentSkillSlotImage = skill1NoImage;  
				selectedSkill = 0; 
				currentSkillNameImage = skill1NameImage;
				skillBase2Image.setVisibility(View.GONE);
				skillBase3Image.setVisibility(View.GONE);
				skillBase4Image.setVisibility(View.GONE);
				
			}
			//这是拳头
			if(i==2&&speed>=skillBean.getNeedSpeed().get(0)&&speed<skillBean.getNeedSpeed().get(1)){
				skillBase2Image.setVisibility(View.VISIBLE);
				currentSkillSlotImage = skill2NoImage;
				currentSkillNameImage = skill2NameImage;
				selectedSkill = 1;
				skillBase1Image.setVisibility(View.GONE);
				skillBase3Image.setVisibility(View.GONE);
				skillBase4Image.setVisibility(View.GONE);
				
			} 
			
			//这是匕首
			if(i==3&&speed>=skillBean.getNeedSpeed().get(0)&&speed<skillBean.getNeedSpeed().get(1)){
				skillBase3Image.setVisibility(View.VISIBLE);
				currentSkillNameImage = skill3NameImage;
				currentSkillSlotImage = skill3NoImage;
				selectedSkill = 2;
				skillBase1Image.setVisibility(View.GONE);
				skillBase2Image.setVisibility(View.GONE);
				skillBase4Image.setVisibility(View.GONE); 
			}
			//双匕首
			if(i==4&&speed>=skillBean.getNeedSpeed().get(0)){
				skillBase4Image.setVisibility(View.VISIBLE);
				currentSkillSlotImage = skill4NoImage;
				selectedSkill = 3;
				currentSkillNameImage = skill4NameImage; 
				skillBase1Image.setVisibility(View.GONE);
				skillBase2Image.setVisibility(View.GONE);
				skillBase3Image.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Moves the last line image onto avatarSkillImage, offset by 2 dp and 1 dp, shrinking it to
	 * 0.85 and rotating it 45 degrees in the first 340 ms, then rotating it by degree in a second
	 * 340 ms step. The inner avatar ring turns by the same degree in step, and fillAfter keeps the
	 * line image at its end pose until its end callback clears it.
	 */
	private void animateAvatarSkill() {	
		int[] skill4ImageLocation = getLocation(skill4LineImage);
		int[] avatarSkillImageLocation = getLocation(avatarSkillImage);

		float fromXoffset = (avatarSkillImageLocation[0]- skill4ImageLocation[0]) + DensityUtils.dpToPx(this, 2);
		float fromYoffset = (avatarSkillImageLocation[1]- skill4ImageLocation[1]) + DensityUtils.dpToPx(this, 1);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromXoffset,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromYoffset);
		
		ScaleAnimation   scaleAnimation = new ScaleAnimation(1.0f,
				0.85f, 1.0f, 0.85f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		RotateAnimation anim1 = new RotateAnimation(0, 45,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		// Only selectedSkill 2 turns by -45 degrees; skills 0, 1 and 3 turn by -90.
		int degree = -45;
		if (selectedSkill == 0 || selectedSkill == 1 || selectedSkill ==  3) {
			degree=-90 ;
		}
		RotateAnimation anim2 = new RotateAnimation(0, degree,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim2.setStartOffset(340);
		anim2.setDuration(340);
		scaleAnimation.setDuration(340);
		translateAnimation.setDuration(340);
		anim1.setDuration(340);
		skillFlyAnimation = new AnimationSet(true);
		skillFlyAnimation.addAnimation(anim2);
		skillFlyAnimation.addAnimation(scaleAnimation);
		skillFlyAnimation.addAnimation(anim1);
		skillFlyAnimation.addAnimation(translateAnimation);
		skillFlyAnimation.setFillAfter(true);
		skillFlyAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		
		skill4LineImage.startAnimation(skillFlyAnimation);
		final RotateAnimation qRotate = new RotateAnimation(0, degree,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		qRotate.setStartOffset(340);
		qRotate.setDuration(340);
		avatarInImage.startAnimation(qRotate);
		qRotate.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//让旋转的动画清理
				avatarInImage.clearAnimation();
				qRotate.cancel();
			}
		});
		// The avatar is hidden when the fly begins and reappears only when avatarAirAnimation ends
		// in animateAvatarAttack; message 1, sent at the end, starts the airflow fade.
		skillFlyAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 隐藏人物图片
				avatarImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				avatarSkillImage.setVisibility(View.VISIBLE);
				animationHandler.sendEmptyMessage(1);
				skill4LineImage.clearAnimation();
			
				if (selectedSkill == 0) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig1);
				} else if (selectedSkill == 1) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig2);
				} else if (selectedSkill == 2) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig3);
				} else if (selectedSkill == 3) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig4);
				}
			}
		});
		// The base frame animation starts here together with the fly, not after it.
		startAvatarBase();
	}
	
	/**
	 * Created on the main thread, so code 291, posted from pushTimer's background thread, runs
	 * triggerBeastAttack on the UI thread; no other code is acted on.
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 291) {
				triggerBeastAttack();
			}
		}
	};
	//启动底部动画
	public void startAvatarBase() {
		// Swaps the static base image for the frame animation; the running check keeps a second
		// call from restarting it.
		if (avatarBaseFrames != null && !avatarBaseFrames.isRunning()) {
			avatarBaseImage.setVisibility(View.INVISIBLE);
			avatarBaseAnimImage.setVisibility(View.VISIBLE);
			avatarBaseAnimImage.setBackgroundDrawable(avatarBaseFrames);
			avatarBaseFrames.start();
		}
	}
	
	/**
	 * Drives the user's attack as a message chain. Message 0 paints the line images and starts the
	 * slot hops; 1 fades the avatar rings out and the airflow in; 2 shows the skill image 100 ms
	 * later; 3 launches it at the beast a second after that; 4 stops the base frames; 5 plays the
	 * hit and the damage number; 6 stops the hit frames; 7 hides the airflow. Messages 1 and 5 are
	 * sent from animation callbacks outside this handler.
	 */
	private Handler animationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// All five line images get the drawable of the skill being fired, so the hop chain
				// shows one colour throughout.
				skill0Image.setVisibility(View.GONE);
				skillLayout.setVisibility(View.GONE);
				if (selectedSkill == 0) {
					skill0Image.setImageResource(R.drawable.skill1_line);
					skill1LineImage.setImageResource(R.drawable.skill1_line);
					skill2LineImage.setImageResource(R.drawable.skill1_line);
					skill3LineImage.setImageResource(R.drawable.skill1_line);
					skill4LineImage.setImageResource(R.drawable.skill1_line);
				} else if (selectedSkill == 1) {
					skill0Image.setImageResource(R.drawable.skill2_line);
					skill1LineImage.setImageResource(R.drawable.skill2_line);
					skill2LineImage.setImageResource(R.drawable.skill2_line);
					skill3LineImage.setImageResource(R.drawable.skill2_line);
					skill4LineImage.setImageResource(R.drawable.skill2_line);
				} else if (selectedSkill == 2) {
					skill0Image.setImageResource(R.drawable.skill3_line);
					skill1LineImage.setImageResource(R.drawable.skill3_line);
					skill2LineImage.setImageResource(R.drawable.skill3_line);
					skill3LineImage.setImageResource(R.drawable.skill3_line);
					skill4LineImage.setImageResource(R.drawable.skill3_line);
				} else if (selectedSkill == 3) {
					skill0Image.setImageResource(R.drawable.skill4_line);
					skill1LineImage.setImageResource(R.drawable.skill4_line);
					skill2LineImage.setImageResource(R.drawable.skill4_line);
					skill3LineImage.setImageResource(R.drawable.skill4_line);
					skill4LineImage.setImageResource(R.drawable.skill4_line);
				}

				// Starts the hop chain that ends in animateAvatarSkill.
				animateSkillToSlot(skill0Image, skill1LineImage);
				break; 
			case 1:
				// 动画空气层
				skillAirImage.clearAnimation();
				skillAirImage.setVisibility(View.VISIBLE);

				// One fade-out instance runs on both rings; its end callback hides them and queues
				// message 2 after 100 ms.
				AlphaAnimation anim1 = new AlphaAnimation(1, 0);
				anim1.setDuration(340);
				anim1.setInterpolator(new LinearInterpolator());

				AlphaAnimation anim2 = new AlphaAnimation(0, 1);
				anim2.setDuration(340);
				anim2.setInterpolator(new LinearInterpolator());

				avatarOutImage.startAnimation(anim1);
				avatarInImage.startAnimation(anim1);
				skillAirImage.startAnimation(anim2);
				anim1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						avatarOutImage.setVisibility(View.INVISIBLE);
						avatarInImage.setVisibility(View.INVISIBLE);
						animationHandler.sendEmptyMessageDelayed(2, 100);
					}
				});
				break;
			case 2:
				avatarSkillImage.clearAnimation();
				// 人物动画
				if (selectedSkill == 0) {
					avatarSkillImage .setImageResource(R.drawable.skill_to_trig1);
				} else if (selectedSkill == 1) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig2);
				} else if (selectedSkill == 2) {
					avatarSkillImage.setImageResource(R.drawable.skill_to_trig3);
				} else if (selectedSkill == 3) {
					avatarSkillImage .setImageResource(R.drawable.skill_to_trig4);
				}
				avatarSkillImage.setVisibility(View.VISIBLE);
				// Keeps the skill image shown for one second before message 3 launches it.
				animationHandler.sendEmptyMessageDelayed(3, 1000);
				break;
			case 3:
				skill4LineImage.clearAnimation();
				//开始发射动画
				animationHandler.sendEmptyMessageDelayed(4, 100);
				animateAvatarAttack();
				break;
			case 4: 
				// stop base animations
				stopAvatarBase();
				break;
			case 5:
				// The hit frames are stopped by message 6 one second later; message 7 is queued at
				// once to hide the airflow.
				startStrongHoldAttacked();
				animationHandler.sendEmptyMessageDelayed(7, 0);
				beastDamageText.setVisibility(View.VISIBLE);
				// Shows the sum of the user-type hits the server has reported so far, or 1 when
				// none has arrived yet, as computed by getHurtBleed.
				beastDamageText.setText("-" + getHurtBleed(1));
				TranslateAnimation anim = new TranslateAnimation(0,
						DensityUtils.dpToPx(GameBattleActivity.this, 10), 0,
						DensityUtils.dpToPx(GameBattleActivity.this, -10));
				anim.setDuration(1000);
				beastDamageText.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						beastDamageText.setVisibility(View.INVISIBLE);
						
						// Clearing attackState here, at the end of the damage number, is what lets
						// battle() start another cast. Queued user hits are applied only now, so
						// the beast's bar drops together with the number. If the win has already
						// arrived, the defeat sequence runs from here instead of waiting for
						// showResultTask.
						attackState = SKILL_CANCEL;
						if (pendingAttaches.size() > 0) {
							applyAttachResults(1);
						}
						if (battleState == STATE_WON) {
							showBeastDefeated();
						}
					}
				});
				break;
			case 6:
				stopStrongHoldAttacked();
				break;
			case 7:
				// A 1 ms animation with no movement serves as a short delay whose end callback
				// hides the airflow image.
				TranslateAnimation anim11 = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				anim11.setDuration(1);
				headTimeText.startAnimation(anim11);
				anim11.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						skillAirImage.setVisibility(View.INVISIBLE);
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Entry point for each speed reading, also called with 0 by disconnectEarphone. A zero speed
	 * hides the first line image even after the battle is over; apart from that, readings are
	 * ignored once a result is set or the battle has timed out. The speed text, skill base, bar
	 * scroll and skill triggers are updated in that order, the triggers only while no skill is
	 * being sent.
	 */
	public synchronized void battle(double speedValue) {
		//隐藏第一个缓冲条
		if(speedValue==0.0){
			skill0Image.setVisibility(View.INVISIBLE);
				}
		if (battleState != STATE_ONGOING || timedOut) {
			return;
		}
		
		//获取用户的speed
		speed = speedValue;
		setSpeedText(speedValue+"");
	    //变换用户技能图标
		translateBaseBySpeed();
		//滚动头部技能栏
		scrollSkillBar();
		//  上一个技能不在发送中
		if (attackState != SKILL_SENDING) {
			// userInfo is refreshed from SportGameActivity before each check because
			// startSkillCast's finish step reads its energy; any exception in the check is printed
			// and that reading is dropped.
			try { 
				//获取用户个人信息
				userInfo = SportGameActivity.getInstance().myInfo;
				 //判断速度更新状态
				checkSkillTriggers();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 根据当前速度判断是否开始或取消技能
     */
	private synchronized void checkSkillTriggers() {
		// 第一个技能
		GameBean. SkillBean skill1 = skills.get(1);

		// 最后一个技能
		GameBean. SkillBean skill4 = skills.get(4);

		// Three bands. Below skill 1's minimum any cast is cancelled; at or above skill 4's
		// maximum, skill 4 is cast; in between, the real skill whose [min, max) range holds the
		// speed is cast. A cast already pending for that same skill keeps running, so holding the
		// speed in one range lets the keep-time countdown finish, while moving to another range
		// restarts with the new skill. Example: ranges [5,10) and [10,15), speed 12 with skill 1
		// pending cancels it with SKILL_START and starts skill 2.
		if (speed < skill1.getNeedSpeed().get(0)) {
			cancelSkillCast(SKILL_CANCEL);
		} else if (speed >= skill4.getNeedSpeed().get(1)) {
			
			// skill4 is read from index 4 of skills, so this method needs at least four real
			// skills after the placeholder.
			if(pendingSkill == null && !skill4.isCool())
			{
				cancelSkillCast(SKILL_START);
				startSkillCast(skill4);
			}
			if(pendingSkill!=null&&!pendingSkill.getName().equals(skill4.getName())&&!skill4.isCool()){
				cancelSkillCast(SKILL_START);
				startSkillCast(skill4);
			}
			//如果处于冷却时间
			if (skill4.isCool()) {
				//cancel technology
				cancelSkillCast(SKILL_CANCEL);
				// While skill 4 cools down, the first line image that startSkillFly showed is
				// hidden.
				skill0Image.setVisibility(View.INVISIBLE);
			}
		} else { 
			
			for (int i = 1; i < skills.size() - 1; i++) {
				GameBean. SkillBean skill = skills.get(i);
				//是否处于技能开启的能量区间
				if (speed >= skill.getNeedSpeed().get(0) && speed < skill.getNeedSpeed().get(1)) {
					//当前技能不在冷却时间
					if(pendingSkill != null&&!pendingSkill.getName().equals(skill.getName())&&!skill.isCool()){
						cancelSkillCast(SKILL_START);
						startSkillCast(skill);
					}
					if (pendingSkill == null&&!skill.isCool()) {
						//开始发动技能
						cancelSkillCast(SKILL_START);
						startSkillCast(skill);
					}
					//如果处于冷却时间
					if (skill.isCool()) {
						// A range whose skill is cooling cancels any pending cast, and a speed in
						// that range starts nothing until the cooldown timer clears the flag.
						cancelSkillCast(SKILL_CANCEL);
					}
				}
			}
		}
	}

	/**
	 * 开始发动技能，保持时间结束后发送技能请求
	 * @param skill
	 */
	private synchronized void startSkillCast(final GameBean.SkillBean skill) {
		// Resets the progress counter and records the skill as pending before the fly animation,
		// so checkSkillTriggers treats it as the current cast on the next reading.
		skillProgress = 0;
		pendingSkill = skill;
		skillActive = true;
		startSkillFly();
		// Runs for the keep time in seconds, in steps of one hundredth of that time, so
		// skillProgress climbs toward 100; e.g. a 3 s keep time ticks every 30 ms for 3000 ms.
		// onFinish then sets the square to exactly 100.
		skillCountdown = new TickTimer(skill.getNeedKeepTime() * 1000, skill.getNeedKeepTime() * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				skillProgress++;
				skillProgressView.setCurrentProgress(skillProgress);
			}

			@Override
			public void onFinish() {
				skillProgressView.setCurrentProgress(100f);
				//能量不足时不能发动技能
				if (userInfo.getEnergy() < skill.getNeedEnergy()) {
					GameToast.showToast(AppUtils.getStringById(R.string.energey_no_enough_no_attachh));
					cancelSkillCast(SKILL_CANCEL);
				} else {
					skillActive = false;
					attackState = SKILL_SENDING;
					animationHandler.obtainMessage(0, Integer.valueOf(selectedSkill)).sendToTarget();
					sendBattleRequest(skill);
				}
			}
		};
		skillCountdown.start();
	}

	/**
	 * 取消正在发动的技能
	 * @param state 取消后的技能状态
	 */
	private synchronized void cancelSkillCast(int state) {
		// pendingSkill and the progress square are always reset, but the timer is cancelled and
		// the state written only while a countdown is active. With no active cast attackState
		// keeps its value, so a SKILL_SENDING state set after skillActive was cleared is not
		// overwritten.
		pendingSkill = null;
		skillProgressView.setCurrentProgress(0f);
		if (skillCountdown != null && skillActive) {
			skillCountdown.cancel();
			attackState = state;
		}
	}
	
	
	/**
	 * Plays the eight-frame hit animation once and schedules message 6 to stop it after 1000 ms; a
	 * second call while it runs does nothing.
	 */
	public void startStrongHoldAttacked() {
		if (strongHoldFrames != null && !strongHoldFrames.isRunning()) {
			beastAttackedImage.setVisibility(View.VISIBLE);
			beastAttackedImage.setBackgroundDrawable(strongHoldFrames);
			strongHoldFrames.start();

			animationHandler.sendEmptyMessageDelayed(6, 1000);
		}
	}

	public void stopStrongHoldAttacked() {
		if (strongHoldFrames != null && strongHoldFrames.isRunning()) {
			strongHoldFrames.stop();
			beastAttackedImage.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 根据速度滚动技能条
	 */
	private void scrollSkillBar() {
		// Maps the speed to a horizontal scroll position on the skill bar, where each child of
		// skillLine is one slot of equal width and slot i belongs to skills.get(i). The loop finds
		// the slot index and the skill the speed falls in; between two skill starts the position
		// is interpolated toward the next start, otherwise it uses the skill's own [min, max]
		// span.
		GameBean. SkillBean skill = null;
		int index = 1;
		// The listener is set to pass touches through during the calculation and to consume them
		// again at the end; if the calculation throws, the pass-through listener stays.
		setTouchEnabled(false);
		try {
			if (speed>0) {
				int i = 0;
				GameBean. SkillBean nextSkill;
				//速度是否正好等于某个技能的起始值
				boolean speedOnSkillStart;
				//遍历技能条
				while (true) {
					if (i >= skills.size() - 1) {
						speedOnSkillStart = false;
						index = 0;
						nextSkill = null;
						break;
					}
					GameBean. SkillBean currentSkill = skills.get(i);
					nextSkill = skills.get(i + 1);
                     //当速度==0的情况
					if (speed == 0) {
						speedOnSkillStart = false;
						nextSkill = null;
						break;
					}
					//当速度超出了最后一个技能的起始值，则定位到最后一个技能
					if (speed > skills.get(skills.size() - 2).getNeedSpeed().get(0)) {
						index = skills.size() - 2;
						skill = skills.get(index);
						nextSkill = null;
						speedOnSkillStart = false;
						break;
					}
					//如果速度正好等于当前技能的起始值
					if (speed == currentSkill.getNeedSpeed().get(0)) {
						nextSkill = null;
						skill = currentSkill;
						speedOnSkillStart = true;
						index = i;
						break;
					}
					//速度正好等于下一个技能的起始值
					if (speed == nextSkill.getNeedSpeed().get(0)) {
						speedOnSkillStart = true;
						index = i;
						skill = nextSkill;
						nextSkill = null;
						break;
					} 
					//当前速度处于两个技能之间
					if (speed > currentSkill.getNeedSpeed().get(0)&& speed < nextSkill.getNeedSpeed().get(0)) {
						index = i;
						skill = currentSkill;
						speedOnSkillStart = false;
						break;
					}
					i++;
				}
				// Between two skill starts. Example: slot width 100 px, skill 1 starting at 5 and
				// skill 2 at 10, speed 7.5 gives (7.5 - 5) / (10 - 5) * 100 + 0 * 100 = 50,
				// scrolled to 70 with the extra 20 px.
				if (index != 0 && index != skills.size() - 2 && !speedOnSkillStart) {
					// 获取技能行中单个槽宽度
					int skillWidth = skillLine.getChildAt(0).getWidth();
					if (skill != null && nextSkill != null) {
						int x = (int) ((speed - skill.getNeedSpeed().get(0))  / (nextSkill.getNeedSpeed().get(0)
								- skill.getNeedSpeed().get(0)) * skillWidth+ (index - 1) * skillWidth);
						skillScroll.smoothScrollTo(x + 20, 0);
					}
				} else {
					// At a skill's exact start, in the last slot or at index 0, the position uses
					// the skill's own [min, max] span; with no skill found it is simply index
					// times the slot width.
					int skillWidth = skillLine.getChildAt(0).getWidth();
					int x = skill != null
							? (int) ((speed- skill.getNeedSpeed().get(0)) /(skill.getNeedSpeed().get(1)- skill.getNeedSpeed().get(0)) * skillWidth+ (index - 1)* skillWidth)
							: skillWidth * index;
					skillScroll.smoothScrollTo(x, 0);
				}
			}
			//当速度==0 回到起始位置
			else{ 
				// A zero or negative speed returns the bar to 20 px, the same offset added in the
				// interpolated case.
				skillScroll.smoothScrollTo(20, 0);
			}
			setTouchEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads what the battle needs from PushService and SportGameActivity, and finishes the screen
	 * at once when PushService.meAlliance is null. The user's skills are framed by two placeholder
	 * entries, so real skills sit at indexes 1 to size-2, matching both the skill bar children and
	 * the four fixed slot views. It then fills names, bars and stronghold art, builds the timeout
	 * dialog, and starts the battle countdown and the beast's attack timer.
	 */
	private void initBattleData() {
		//获取游戏配置信息
		if (PushService.gameConfig != null && PushService.gameConfig.getUser()!= null) {
			fightIncreased = PushService.gameConfig.getUser().getFightIncreased(); 
		}
		soundPlayer = SoundPlayer.getInstance(this.getApplicationContext());

		Glide.with(this) //动态加载图片
        .load(imageUrl)
        .asBitmap()
        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,  GlideAnimation<? super Bitmap>  anim) {
                    	if (bitmap != null) {
                    		avatarImage.setImageBitmap(bitmap);
						}
                    }
		});
		//初始化技能的数据
		GameBean.SkillBean initSkill = new GameBean.SkillBean(0,"");
		if (PushService.meAlliance != null) {
			List<GameBean.SkillBean> listSkills = PushService.meAlliance.getSkill();
			GameBean.SkillBean lastSkill =  new GameBean.SkillBean(100,"");
			skills.add(initSkill);
			skills.addAll(listSkills);
			skills.add(lastSkill);
			// Every entry, placeholders included, starts not cooling; the set call writes the same
			// object back.
			for (int i = 0; i < skills.size(); i++) {
				GameBean.SkillBean skillTmp = skills.get(i);
				skillTmp.setCool(false);
				//重置冷却状态
				skills.set(i, skillTmp);
			}
			//生成技能条
			for (int i = 0; i < skills.size(); i++) {
				// One inflated item per entry: the two placeholders show only an empty spacer,
				// while real skills show their starting speed, their name and a line colour fixed
				// by position 1 to 4.
				View  skillView = getLayoutInflater().inflate(R.layout.skill_item_new, null);
				// XML中定义技能视图，以显示在技能条上
				View viewPosition = skillView.findViewById(R.id.view_position);
				SkillView skillItem = skillView.findViewById(R.id.skil_item);
				GameBean.SkillBean skill = skills.get(i);
				if (i == 0) {
					viewPosition.setVisibility(View.VISIBLE);
					skillItem.setVisibility(View.GONE);
				} else if (i == skills.size() - 1) {
					viewPosition.setVisibility(View.VISIBLE);
					skillItem.setVisibility(View.GONE);
				} else {
					viewPosition.setVisibility(View.GONE);
					skillItem.setVisibility(View.VISIBLE);
					//获取所需要的速度
					skillItem.setSpeed(skill.getNeedSpeed().get(0), 1);
					//设置技能名称
					skillItem.setSkillName(skill.getName());
					skillItem.setDisplayLine(i != 0);
					if (i == 1) { 
						skillItem.setLineColor(getResources().getColor(R.color.white_text));
					} else if (i == 2) {
						skillItem.setLineColor(getResources().getColor(R.color.skill2color));
					}
					else if (i == 3) {
						skillItem.setLineColor(getResources().getColor(R.color.energey_color));
					}
					else if (i == 4) {
						skillItem.setLineColor(getResources().getColor(R.color.skill_speed4));
					}
				}
				skillLine.addView(skillView);
			}
			//宝箱战斗
			int battleTimeMs;
			// Chest and stronghold battles differ only in their data source, duration config and
			// header background. The blood text is shown once the ratio is at most one half, e.g.
			// 40 of 100 gives 0.4 and the text 40/100.
			if (isChestFight) {
				nowChest = SportGameActivity.getInstance().nowChest;
				guardianBloodMax = nowChest.getGuardianBeast().getBloodTop();
				battleTimeMs = PushService.gameConfig.getChest().getFightCountDown() * 1000;
				enemyNameText.setText(nowChest.getName());
				enemyBleedView.animateWidthRange((float) (nowChest.getGuardianBeast() .getBlood() / guardianBloodMax),
						enemyBleedView.getMeasuredWidth(),
						DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
				if (nowChest.getGuardianBeast().getBlood() / guardianBloodMax <= .5f) {
					enemyBleedText.setVisibility(View.VISIBLE);
					enemyBleedText.setText(nowChest.getGuardianBeast().getBlood()+ "/" + (int)(guardianBloodMax));
				} else {
					enemyBleedText.setVisibility(View.GONE);
				}//加载遗迹图片
				strongholdImage.setImageBitmap(AppUtils.decodeSampledResource(getResources(), nowChest.getGradeImage(), 120, 120));
				//兽王的技能
				beastSkills = nowChest.getGuardianBeast().getSkills();
				headLayout.setBackgroundResource(R.drawable.relic_head_bg);
			} else {
				transHolder = SportGameActivity.getInstance().transHolder;
				guardianBloodMax = transHolder.getGuardianBeast() .getBloodTop();
				battleTimeMs = PushService.gameConfig.getStronghold().getFightCountDown() * 1000;
				enemyNameText.setText(transHolder.getName());
				enemyBleedView.animateWidthRange((float) (transHolder.getGuardianBeast().getBlood() / guardianBloodMax),
						enemyBleedView.getMeasuredWidth(),
						DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
				if (transHolder.getGuardianBeast().getBlood() / guardianBloodMax <= .5f) {
					enemyBleedText.setVisibility(View.VISIBLE);
					enemyBleedText.setText(transHolder.getGuardianBeast().getBlood() + "/" + (int)(guardianBloodMax));
				} else {
					enemyBleedText.setVisibility(View.GONE);
				}
				strongholdImage.setImageBitmap(AppUtils.decodeSampledResource(getResources(), transHolder.getGradeImage(), 120, 120));
				beastSkills = transHolder.getGuardianBeast().getSkills();
			}
			//判断用户的状态
			myInfo = SportGameActivity.getInstance().myInfo;
			// bloodMax and energyMax are read once here and used as denominators by every later
			// bar update.
			bloodMax = myInfo.getBloodTop();
			energyMax = myInfo.getEnergyTop();
			if (!TextUtils.isEmpty(myInfo.getName())) {
				userNameText.setText(myInfo.getName());
			} else {
				userNameText.setText(R.string.new_user);
			}
			if (myInfo.getBlood() / bloodMax <= .5f) {
				myBleedText.setVisibility(View.VISIBLE);
				myBleedText.setText(((int) myInfo.getBlood()) + "/" + ((int) bloodMax));
			} else {
				myBleedText.setVisibility(View.GONE);
			}
			myBleedView.animateWidthRange((float) (myInfo.getBlood() / bloodMax), myBleedView.getMeasuredWidth(), DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
			myEnergyView.animateWidthRange((float)(myInfo.getEnergy() / energyMax), myEnergyView.getMeasuredWidth(), DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
			if (myInfo.getEnergy() / energyMax <= .5f) {
				myEnergyText.setVisibility(View.VISIBLE);
				myEnergyText.setText(((int) myInfo.getEnergy()) + "/" + ((int) energyMax));
			} else {
				myEnergyText.setVisibility(View.GONE);
			}
			timeoutDialog = new GameModelDialog(this,R.style.customWidthDialog);
			timeoutDialog.setMessage(AppUtils
							.getStringById(R.string.battle_timer_finish));
			timeoutDialog.setOkText(R.string.ok);
			timeoutDialog.setCloseVisible(false);
			timeoutDialog.setOkListener(new OnClickListener() { 
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			//设置开始战斗的倒计时
			battleCountdown = new TickTimer(battleTimeMs,
					TIMER_INTERVAL_MS) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows one less than the whole seconds left, e.g. 59400 ms gives 59 and
					// displays 58.
					int secondsUntilFinished = (int) (millisUntilFinished / 1000);
					headTimeText.setText(""+(secondsUntilFinished-1));
				}

				@Override
				public void onFinish() {
					// On expiry the beast timer stops. If no result has arrived, timedOut freezes
					// input and the dialog offers only to leave the screen.
					pushTimer.cancel();
					if (battleState == STATE_ONGOING) {
						timedOut = true;
						if (timeoutDialog != null
								&& !timeoutDialog.isShowing()) {
							timeoutDialog.show();
						}
					}
				}
			};
			battleCountdown.start();
			
			pushTimer = new Timer();
			// Runs on a background Timer thread, so it only posts code 291 to timerHandler; the
			// first attack chance comes after one full period, not at start.
			pushTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (battleState == STATE_ONGOING) {
								timerHandler.sendEmptyMessage(291);
							}
						}
					}, TIMER_PERIOD_MS, TIMER_PERIOD_MS);

			// Both frame animations are prepared last; until then startAvatarBase and
			// startStrongHoldAttacked see null and do nothing.
			readyAvatarBase();
			readyStrongHoldAttacked();
		} else {
			finish();
		}
	}
	/**
	 * Eight frames of 166 ms make a one-shot run of 1328 ms, which message 6 stops after 1000 ms.
	 */
	public void readyStrongHoldAttacked() {
		strongHoldFrames = new AnimationDrawable();
		Drawable d = getResources().getDrawable(R.drawable.stronghold_attacked1);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked2);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked3);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked4);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked5);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked6);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked7);
		strongHoldFrames.addFrame(d, 166);
		d = getResources().getDrawable(R.drawable.stronghold_attacked8);
		strongHoldFrames.addFrame(d, 166);
		strongHoldFrames.setOneShot(true);
	}  
	
	/**
	 * Moves both the skill image and the airflow image vertically toward the stronghold image over
	 * 1340 ms, aligning their bottom edges less 40 dp and 5 dp. The airflow's start callback
	 * schedules message 5 for the same 1340 ms, so the hit plays as the flight lands, and its end
	 * callback restores the avatar and its rings.
	 */
	private void animateAvatarAttack() { 
		avatarImage.setVisibility(View.INVISIBLE);
		int[] skillViewLocation = getLocation(avatarSkillImage);
		int[] skillAirLocation = getLocation(skillAirImage);
		int[] guardianBeastLocation = getLocation(strongholdImage);

		float fromYoffset = (guardianBeastLocation[1] - skillViewLocation[1]
				+ guardianBeastLocation[3] - skillViewLocation[3]) - DensityUtils.dpToPx(this, 40);
		avatarSkillAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromYoffset);
		avatarSkillAnimation.setDuration(1340);
		avatarSkillAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		
		avatarSkillImage.startAnimation(avatarSkillAnimation);
		fromYoffset = (guardianBeastLocation[1] - skillAirLocation[1]
				+ guardianBeastLocation[3] - skillAirLocation[3])
				- DensityUtils.dpToPx(this, 5);

		avatarAirAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, fromYoffset);
		avatarAirAnimation.setDuration(1340);
		avatarAirAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		skillAirImage.startAnimation(avatarAirAnimation);
		avatarAirAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 开始层动画
				animationHandler.sendEmptyMessageDelayed(5, 1340);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				avatarInImage.clearAnimation();
				avatarOutImage.clearAnimation();
				avatarInImage.setVisibility(View.VISIBLE);
				avatarOutImage.setVisibility(View.VISIBLE);
				avatarImage.setVisibility(View.VISIBLE);
				avatarSkillImage.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Puts the static base image back only if the frames are still running.
	 */
	public void stopAvatarBase() {
		if (avatarBaseFrames != null && avatarBaseFrames.isRunning()) {
			avatarBaseFrames.stop();
			avatarBaseImage.setVisibility(View.VISIBLE);
			avatarBaseAnimImage.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The listener returns the given flag: true consumes every touch so the user cannot drag the
	 * skill bar, false passes touches on to the scroll view.
	 */
	private void setTouchEnabled(final boolean enabled) {
		skillScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return enabled;
			}
		});
	}
	
	// 设置速度文字，小数部分缩小显示
	private void setSpeedText(String text) {
		 // Only the part from the decimal point on is drawn at 75 % size, e.g. 12.5 keeps 12 at
		 // full size and shrinks .5.
		 SpannableString msp = new SpannableString(text);
              if(text.contains("."))msp.setSpan(new RelativeSizeSpan(0.75f),text.indexOf("."),text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         speedText.setText(msp);
	}
	/**
	 * Must run first in onCreate: it reads the intent and binds every view the later setup steps
	 * use. The intent has to carry the fight extra, since equals is called on it directly; any
	 * value other than the chest tag makes this a stronghold battle.
	 */
	private void initViews() {
		//数字字体
		headTimeText = findViewById(R.id.tv_head_time);
		//加载数字的字体
		digitalFont =Typeface.createFromAsset(getAssets(), "fonts/dsdigi.ttf");
		headTimeText.setTypeface(digitalFont); 
		isChestFight = getIntent().getStringExtra("fight").equals(
				"user_fight_with_chest");
		imageUrl = getIntent().getStringExtra("imageUrl");
		strongholdImage = findViewById(R.id.img_stronghold);
		beastDamageText = findViewById(R.id.tv_exper);
		beastGif = findViewById(R.id.gif_beast_fly);
		beastGif.setMovieResource(R.raw.beast_filing1);//兽王正在待机的状态
		beastAttackImage = findViewById(R.id.img_beast_attack);
		avatarOutImage = findViewById(R.id.img_avatar_out);
		avatarBaseImage = findViewById(R.id.img_avatar_base);
		avatarInImage = findViewById(R.id.img_avatar_in);
		skillAirImage = findViewById(R.id.img_skill_air);
		avatarImage = findViewById(R.id.img_avatar);
		myDamageText = findViewById(R.id.tv_my_exper);

		skill1NoImage = findViewById(R.id.img_skill1_no);
		skill1Icon = findViewById(R.id.img_skill1);
		skill1NameImage = findViewById(R.id.img_skill1_name);
		skillBase1Image = findViewById(R.id.img_skill_base1);
		skill2NoImage = findViewById(R.id.img_skill2_no);
		skill2Icon = findViewById(R.id.img_skill2);
		skill2NameImage = findViewById(R.id.img_skill2_name);
		skillBase2Image = findViewById(R.id.img_skill_base2);
		skill3NoImage = findViewById(R.id.img_skill3_no);
		skill3Icon = findViewById(R.id.img_skill3);
		skill3NameImage = findViewById(R.id.img_skill3_name);
		skillBase3Image = findViewById(R.id.img_skill_base3);
		skill4NoImage = findViewById(R.id.img_skill4_no);
		skill4Icon = findViewById(R.id.img_skill4);
		skill4NameImage = findViewById(R.id.img_skill4_name);
		skillBase4Image = findViewById(R.id.img_skill_base4);

		attachUserImage = findViewById(R.id.img_attach_user);
		// The layout must give these image views AnimationDrawable sources, or these casts fail.
		attachUserFrames = (AnimationDrawable) attachUserImage.getDrawable();
		deadUserImage = findViewById(R.id.img_dead_user);
		deadUserFrames = (AnimationDrawable) deadUserImage.getDrawable();
		escapeButton = findViewById(R.id.btn_escape);
		escapeButton.setTypeface(digitalFont);
		headLayout = findViewById(R.id.rv_head);
		skillLayout = findViewById(R.id.relate_skill);
		skillProgressView = findViewById(R.id.squareView);
		skill0Image = findViewById(R.id.iv_skill0);
		skill1LineImage = findViewById(R.id.iv_skill1);
		skill2LineImage = findViewById(R.id.iv_skill2);
		skill3LineImage = findViewById(R.id.iv_skill3);
		skill4LineImage = findViewById(R.id.iv_skill4);
		skillScroll = findViewById(R.id.hscroll_skill);
		skillLine = findViewById(R.id.line_content);

		beastAttackedImage = findViewById(R.id.img_beast_attacked);
		avatarSkillImage = findViewById(R.id.img_avatar_skill);
		avatarBaseAnimImage = findViewById(R.id.img_avatar_base_anim);
		// Starts with the listener consuming touches, so the skill bar moves only through
		// scrollSkillBar.
		setTouchEnabled(true);
		speedText = findViewById(R.id.tv_speed);
		setSpeedText("0.0");
		//用户名称
		userNameText = findViewById(R.id.tv_userName); 
		//用户的能量
		myEnergyText = findViewById(R.id.tv_my_power);
		myBleedText = findViewById(R.id.tv_my_bleed);
		//对手名称
		enemyNameText = findViewById(R.id.tv_other_name);
		//血量和能量条
		myBleedView = findViewById(R.id.bv_my_bleed);
		myEnergyView = findViewById(R.id.bv_emergey);
		enemyBleedView= findViewById(R.id.bv_other_bleed);
		enemyBleedText = findViewById(R.id.tv_other_bleed);
		//技能冷却的时间显示
		
		skill1CountText = findViewById(R.id.tv_skill1_count);
		skill2CountText = findViewById(R.id.tv_skill2_count);
		skill3CountText = findViewById(R.id.tv_skill3_count);
		skill4CountText = findViewById(R.id.tv_skill4_count);
		
		//加载数字字体
		skill1CountText.setTypeface(digitalFont);
		skill2CountText.setTypeface(digitalFont);
		skill3CountText.setTypeface(digitalFont);
		skill4CountText.setTypeface(digitalFont);
	}

	/**
	 * Called for each fired skill the server confirms, for the user (type 1) or the beast (type
	 * 2). The type string must parse as an integer. Both known types copy the consumed energy and
	 * the damage into the bean, and any other type is queued with neither. Nothing is applied
	 * here: the bean waits in pendingAttaches for the matching hit animation.
	 */
	@Override
	public void sendSkillSuccess(String attachObject, GameBean.AttachData attachData) {
		int attackType = Integer.parseInt(attachData.getAttackType());
		AttachBean bean = new AttachBean();
		bean.setAttachObject(attachObject);
		bean.setAttackType(attackType);
		if (attackType == 1) {
			bean.setCosumeEnergey(attachData.getConsumeAmount());
			bean.setAttachBlood(attachData.getAttackAmount());
		}
		
		if (attackType == 2) {
			bean.setCosumeEnergey(attachData.getConsumeAmount());
			bean.setAttachBlood(attachData.getAttackAmount());
		}
		pendingAttaches.add(bean);
	}
	/**
	 * Applies every queued entry of the given type, then removes those entries, walking their
	 * indexes from the end so earlier removals do not shift later ones. Type 1 lowers the beast's
	 * blood and the user's energy; type 2 lowers the beast's energy and the user's blood. Each
	 * value is clamped at 0 and the beast data is passed back through SportGameActivity's update
	 * methods.
	 */
	private void applyAttachResults(int atkType) {
		for (int i=0; i< pendingAttaches.size(); i++) {
			AttachBean bean = pendingAttaches.get(i);
			if (atkType == 1) {
				if (bean.getAttackType() == 1) { // user attach
					if (bean.getAttachObject().equals(
							"user_fight_with_stronghold")) {
						transHolder = SportGameActivity.getInstance().transHolder;
						// The new blood is cast to int, so a fraction is dropped: blood 50 minus
						// 12.7 damage stores 37.
						transHolder.getGuardianBeast().setBlood(
								(int) (transHolder.getGuardianBeast().getBlood() - bean.getAttachBlood()));
						if (transHolder.getGuardianBeast().getBlood() < 0) {
							transHolder.getGuardianBeast().setBlood(0);
						}
						SportGameActivity.getInstance().updateHolderBleedInfo(transHolder);
						enemyBleedView.animateWidthRange((float) (transHolder.getGuardianBeast().getBlood() / guardianBloodMax),
								enemyBleedView.getMeasuredWidth(),DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
						if (transHolder.getGuardianBeast().getBlood() / guardianBloodMax <= .5f) {
							enemyBleedText.setVisibility(View.VISIBLE);
							enemyBleedText.setText(transHolder.getGuardianBeast().getBlood() + "/" + (int)(guardianBloodMax));
						} else {
							enemyBleedText.setVisibility(View.GONE);
						}
					}
					if (bean.getAttachObject().equals("user_fight_with_chest")) {
						nowChest = SportGameActivity.getInstance().nowChest;
						nowChest.getGuardianBeast().setBlood(
								(int) (nowChest.getGuardianBeast().getBlood() - bean.getAttachBlood()));
						if (nowChest.getGuardianBeast().getBlood() < 0) {
							nowChest.getGuardianBeast().setBlood(0);
						}
						SportGameActivity.getInstance().updateChestBleedInfo(nowChest);
						enemyBleedView.animateWidthRange((float) (nowChest.getGuardianBeast().getBlood()/ guardianBloodMax),
								enemyBleedView.getMeasuredWidth(),DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
						if (nowChest.getGuardianBeast().getBlood() / guardianBloodMax <= .5f) {
							enemyBleedText.setVisibility(View.VISIBLE);
							enemyBleedText.setText(nowChest.getGuardianBeast().getBlood() + "/" + (int)(guardianBloodMax));
						} else {
							enemyBleedText.setVisibility(View.GONE);
						}
					}
					// user energey
					GameBean. GameUserInfo userInfo = SportGameActivity.getInstance().myInfo;
					userInfo.setEnergy(userInfo.getEnergy() - bean.getCosumeEnergey());
					if (userInfo.getEnergy() < 0) {
						userInfo.setEnergy(0);
					}
					myEnergyView.animateWidthRange((float) (userInfo.getEnergy() / energyMax),
							myEnergyView.getMeasuredWidth(),
							DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
					if (userInfo.getEnergy() / energyMax <= .5f) {
						myEnergyText.setVisibility(View.VISIBLE);
						myEnergyText.setText(((int) userInfo.getEnergy()) + "/" + ((int) energyMax));
					} else {
						myEnergyText.setVisibility(View.GONE);
					}
					if (userInfo.getBlood() / bloodMax <= .5f) {
						myBleedText.setVisibility(View.VISIBLE);
						myBleedText.setText(((int) userInfo.getBlood()) + "/" + ((int) bloodMax));
					} else {
						myBleedText.setVisibility(View.GONE);
					}
				}
			} else {
				if (bean.getAttackType() == 2) { // beast attach
					if (bean.getAttachObject().equals(
							"user_fight_with_stronghold")) {
						GameBean. NearStrongholds transHolder = SportGameActivity.getInstance().transHolder;
						transHolder.setEnergy(transHolder.getEnergy() - bean.getCosumeEnergey());
						if (transHolder.getEnergy() < 0) {
							transHolder.setEnergy(0);
						}
						SportGameActivity.getInstance().updateHolderBleedInfo(transHolder);
					}
					if (bean.getAttachObject().equals("user_fight_with_chest")) {
						GameBean. NearChests nowChest = SportGameActivity.getInstance().nowChest;
						nowChest.setEnergy((int) (nowChest.getEnergy() - bean.getCosumeEnergey()));
						if (nowChest.getEnergy() < 0) {
							nowChest.setEnergy(0);
						}
						SportGameActivity.getInstance().updateChestBleedInfo(nowChest);
					}
					GameBean. GameUserInfo userInfo = SportGameActivity.getInstance().myInfo;
					userInfo.setBlood((float) (userInfo.getBlood() - bean.getAttachBlood()));
					if (userInfo.getBlood() < 0) {
						userInfo.setBlood(0);
					}
					myBleedView.animateWidthRange((float) (userInfo.getBlood() / bloodMax),
							myBleedView.getMeasuredWidth(),
							DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
					if (userInfo.getBlood() / bloodMax <= .5f) {
						myBleedText.setVisibility(View.VISIBLE);
						myBleedText.setText((int) userInfo.getBlood() + "/" + ((int) bloodMax));
					} else {
						myBleedText.setVisibility(View.GONE);
					}
					if (userInfo.getEnergy() / energyMax <= .5f) {
						myEnergyText.setVisibility(View.VISIBLE); 
						myEnergyText.setText(((int) userInfo.getEnergy()) + "/" + ((int) energyMax));
					} else {
						myEnergyText.setVisibility(View.GONE); 
					}
				}
			}
		} 
		List<Integer> removedIndexs = new ArrayList<Integer>();
		for (int i = 0; i < pendingAttaches.size(); i++) {
			AttachBean attachUnit = pendingAttaches.get(i);
			if (attachUnit.getAttackType() == atkType) {
				removedIndexs.add(i);
			}
		}
		// 从后往前删除，避免下标错位
		for (int i = removedIndexs.size() - 1; i >= 0; i--) {
			int index = removedIndexs.get(i);
			if (index <= pendingAttaches.size() -1) {
			  pendingAttaches.remove(index);
			}
		}
	}
	
	/**
	 * Sums the damage of the queued entries of one type for the floating number, e.g. two user
	 * hits of 12 and 8 give 20. It never returns 0 and reports 1 when nothing has arrived yet.
	 */
	public int getHurtBleed(int atkType) {
		int hurtBleed = 0;
		for (int i=0; i < pendingAttaches.size(); i ++) {
			AttachBean bean = pendingAttaches.get(i);
			if (bean.getAttackType() == atkType) {
				hurtBleed += bean.getAttachBlood();
			}
		}
		if (hurtBleed == 0) {
			hurtBleed = 1;
		}
		return hurtBleed;
	}
	/**
	 * Plays the failure sound and tells the user to keep fighting; the escape cooldown started in
	 * escape() keeps running.
	 */
	@Override
	public void escapeFailed(String msg) {
		soundPlayer.playEffect(soundPlayer.getEscapeFailSoundId());
		GameToast.showToast(AppUtils
				.getStringById(R.string.leave_fail_please_continue_battle));
	} 
	//逃跑成功执行的操作
	@Override
	public void escapeSuccess(String msg) {
		// A confirmed escape marks the battle ended, which onDestroy saves as the escape state,
		// and closes the screen.
		soundPlayer.playEffect(soundPlayer.getEscapeSuccess1SoundId());
		GameToast.showToast(msg);
		battleEnded = true;
		finish();
	}
	/**
	 * Both results only record the state here. The hit animations show the result when they end,
	 * and showResultTask is the fallback after 20 seconds.
	 */
	@Override
	public void fight_fail(String msg) {
		battleState = STATE_LOST;
		battleEnded = true;
		timerHandler.postDelayed(showResultTask, RESULT_DELAY_MS);
	}
	@Override
	public void fight_success(String msg) {
		battleState = STATE_WON;
		battleEnded = true;
		battleResult = msg;
		timerHandler.postDelayed(showResultTask, RESULT_DELAY_MS);
	}
	/**
	 * Shows the result only if neither defeat sequence has started yet, since each of them sets
	 * battleOver.
	 */
	private Runnable showResultTask = new Runnable() {
		@Override
		public void run() {
		    if (!battleOver) {
		    	if (battleState == STATE_LOST) {
			    	showAvatarDefeat();
	    		} else if (battleState == STATE_WON) {
	    	    	showBeastDefeated();
	    		}
		    }
		}
	};
	/**
	 * Stops the battle countdown, zeroes the beast's bar, plays the death animation and, two
	 * seconds later, shows the victory dialog with the server's result message if the screen is
	 * still active. It can be reached both from message 5's animation end and from showResultTask.
	 */
	private void showBeastDefeated() {
		// 游戏胜利时的音频
		soundPlayer.playEffect(soundPlayer.getVictoryDialogSoundId());
		battleCountdown.cancel();
		battleOver = true; 
		//设置兽王状态
		enemyBleedView.setCurrentBleed(0f);
		enemyBleedText.setVisibility(View.VISIBLE);
		enemyBleedText.setText("0/"+(int)guardianBloodMax);
		//兽王死亡动画
		beastGif.setMovieResource(R.raw.beast_died);
		beastGif.setMovieTime(2000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isActive) {
					beastGif.setVisibility(View.GONE);
					final VictoryDialog dialog = new VictoryDialog(GameBattleActivity.this,
							R.style.customWidthDialog_fullscreenAndWhite,
							new OnClickListener() { 
								@Override
								public void onClick(View v) {
									finish();
								}
							},
							battleResult);
					dialog.show();
				}
			}
		}, 2000);
	}
	/**
	 * Empties the user's bar, stops the battle countdown, plays the death frames and after 1200 ms
	 * shows the lost dialog, whose button closes the screen.
	 */
	private void showAvatarDefeat() {
		// 游戏失败的声音
		soundPlayer.playEffect(soundPlayer.getLostDialogSoundId());
		myBleedView.animateWidthRange(0,
				myBleedView.getMeasuredWidth(),
				DensityUtils.dpToPx(this, BATTLE_BLEED_WIDTH));
		myBleedText.setText("0" + "/" + ((int) bloodMax));
		
		battleCountdown.cancel();
		battleOver = true; 
		myBleedView.setVisibility(View.INVISIBLE);
		deadUserFrames.start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				deadUserImage.setVisibility(View.GONE);
				deadUserFrames.stop();
				//战斗失败弹窗
				LostConnectionDialog dialog = new LostConnectionDialog(GameBattleActivity.this,
								R.style.customWidthDialog_fullscreenAndWhiteAnimationAlpha,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();										
									}
								});
				dialog.show(); 
			}
		}, 1200);
	}
	

	/**
	 * Picks a random beast skill with Math.round, so each index from 0 to size can come up, with
	 * the two end values half as likely; the value equal to the size matches no skill and that
	 * tick passes without an attack. Example: three skills give 0 to 3, with 0 and 3 each about
	 * one sixth. A picked skill fires only if it is not cooling and the beast's current energy
	 * covers its cost.
	 */
	private void triggerBeastAttack() {
		int skillIndex = (int) Math.round(Math.random() * beastSkills.size());
		if (skillIndex <= beastSkills.size() - 1) {
			GameBean. SkillBean beastSkill = beastSkills.get(skillIndex);
			
			if (!beastSkill.isCool()) {
				if (isChestFight) {
					double guardianBeastEnergey = SportGameActivity.getInstance().nowChest.getEnergy();// 兽王的充能值
					if (guardianBeastEnergey >= beastSkill.getNeedEnergy()) {
						sendBeastRequest(beastSkill); // 释放技能
						beastAttachAnimation(skillIndex);
					}
				} else {
					double guardianBeastEnergey = SportGameActivity.getInstance().transHolder.getEnergy();// 兽王的充能值
					if (guardianBeastEnergey >= beastSkill.getNeedEnergy()) {
						sendBeastRequest(beastSkill); // 释放技能
						beastAttachAnimation(skillIndex);
					}
				}
			}
		}
	}
	/**
	 *
	 * @param skill
	 * 发动技能的一瞬间
	 */
     public  void sendBattleRequest(GameBean.SkillBean skill){
    	 
    	 //传入技能对象
 		startSkillCooldown(skill);
 		// startSkillCooldown must run first: it sets mySkillIndex, the skill's position in skills,
 		// which the request below sends as its index.
 		energyCost = skill.getNeedEnergy();
 		// 计算技能的实际伤害值
 		damageDealt = calcDamage(myInfo.getGrade(), pendingSkill);
 		// Damage uses pendingSkill, which startSkillCast set to the skill being fired. The request
 		// goes out only while the battle is ongoing, with attack type 1 for the user, while the
 		// cooldown above has already started either way. pendingSkill is cleared afterwards so the
 		// next reading can start a new cast.
 		if (battleState == STATE_ONGOING) {
 			if (isChestFight) {
 			GameBean.RequestParam requestParam = GameRequests.userFiringSkillsOnChest(SportGameActivity.getInstance().nowChest.get_id(),""+mySkillIndex,1,damageDealt,energyCost); 
 		    	SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
 			}else {
 				GameBean.RequestParam requestParam = GameRequests.userFiringSkillsOnStronghold(SportGameActivity.getInstance().transHolder.get_id(),""+mySkillIndex,1,damageDealt,energyCost);
 				SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
			}
 		}
 		pendingSkill = null;
	}
     
     
    /**
     *
     * @param grade  等级
     * @param skillBean  当前的技能
     * @return
     */
	private int calcDamage(int grade, SkillBean skillBean) {
		// Takes the midpoint of the skill's attack range, computed with integer division, times a
		// grade factor and a random factor, and clamps the result back into the range. Defaults
		// are 0.6 + 0.01 per grade and a random 0.5 to 1.4 in steps of 0.1; a fight config, when
		// present, replaces the grade factor and draws the random one from its range. Example:
		// range 10 to 15, grade 20, random 1.0: (25 / 2 = 12) * 0.8 * 1.0 = 9.6, clamped up to 10.
		int baseDamage = skillBean.getAttackBonus().get(0);
		
		float avgDamage = (skillBean.getAttackBonus().get(1) + baseDamage) / 2;

		double gradeFactor = 0.6f + grade * 0.01f;
		double randomFactor = (new Random().nextInt(10) + 5) / 10.0f;
		if (fightIncreased != null) {
			gradeFactor = fightIncreased.getGInitRatio() * grade + fightIncreased.getGBaseRatio();
			// If reading the configured range fails, the default random factor stays, while the
			// configured grade factor is still used.
			try {
				randomFactor = AppUtils.randomDouble(fightIncreased.getKRationRanges().get(0), fightIncreased.getKRationRanges().get(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		double damage = avgDamage * gradeFactor * 1 * randomFactor;
		int result = (int) (damage < skillBean.getAttackBonus().get(0) ? skillBean.getAttackBonus().get(0)
				: (damage > skillBean.getAttackBonus().get(1) ? skillBean.getAttackBonus().get(1) : damage));
		return result;
	}
	
	/**
	 * 兽王释放技能，并开始该技能的冷却计时
	 */
	public void sendBeastRequest(final GameBean. SkillBean skill) {
		// Marks the fired skill as cooling, sends it as a type 2 attack with a 1-based skill index
		// and damage computed from the beast's grade, and starts a cooldown of its countdown
		// seconds that clears the flag. Each call creates a new timer, and all of them are kept in
		// beastSkillCooldowns so onDestroy can cancel them.
		beastEnergyCost = skill.getNeedEnergy();
		//遍历技能
		for (int i = 0; i < beastSkills.size(); i++) {
			GameBean. SkillBean skillTmp = beastSkills.get(i);
			if (skillTmp .getName().equals(skill.getName())) {
				// Indexes sent to the server start at 1, the same as mySkillIndex for the user,
				// whose list holds the placeholder at 0.
				beastSkillIndex = i + 1;
				skill.setCool(true);
				beastSkills.set(i, skill); 
				break;
			} 
		}
		if (battleState == STATE_ONGOING) {
			if (isChestFight) {
				beastDamage = calcDamage(nowChest.getGrade(),skill);
				GameBean.RequestParam requestParam = GameRequests.userFiringSkillsOnChest(SportGameActivity.getInstance().nowChest.get_id(),""+beastSkillIndex,2,beastDamage,beastEnergyCost);
				SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
			}else {
				beastDamage = calcDamage(transHolder.getGrade(),skill);
				GameBean.RequestParam requestParam = GameRequests.userFiringSkillsOnStronghold(SportGameActivity.getInstance().transHolder.get_id(),""+beastSkillIndex,2,beastDamage,beastEnergyCost);
				SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
			}
		}
		// beastSkillCooldown refers only to the latest timer; earlier ones are reached through the
		// list.
		beastSkillCooldown = new TickTimer(skill.getCountdown() * 1000,TIMER_INTERVAL_MS) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				for (int i = 0; i < beastSkills.size(); i++) {
					GameBean. SkillBean beastSkill = beastSkills.get(i);
					if (beastSkill.getName().equals(skill.getName())) {
						beastSkillIndex = i + 1;
						skill.setCool(false);
						beastSkills.set(i, skill);
						break;
					}
				}
			}
		};
		beastSkillCooldown.start();
		beastSkillCooldowns.add(beastSkillCooldown);
	}
	//记录当前技能
	private GameBean.SkillBean pendingSkill;
	
    /**
     *
     * @param skill       获取技能的对象
     * 
               设置不同技能的状态
     */
	public void  startSkillCooldown(GameBean.SkillBean skill){
		
		// The slot is chosen by comparing the name with four string resources, so a skill whose
		// name matches none of them sets no icon, sound or selectedSkill, but still gets its
		// cooldown timer below.
		if (skill.getName() .equals(AppUtils.getStringById(R.string.mode_attach))) {
			//技能的音频
			soundPlayer.playEffect(soundPlayer.getSkill1SoundId());
			skill1NoImage.setImageResource(R.drawable.enable_img_one);
			skill1NameImage.setImageResource(R.drawable.enable_tv_one);
			selectedSkill=0; 
		}
		if (skill.getName() .equals(AppUtils.getStringById(R.string.fist_attach))) {
			//技能的音频
			soundPlayer.playEffect(soundPlayer.getSkill2SoundId());
			skill2NoImage.setImageResource(R.drawable.enable_img_two);
			skill2NameImage.setImageResource(R.drawable.enable_tv_two);
			selectedSkill=1; 
	    }
		if (skill.getName() .equals(AppUtils.getStringById(R.string.knife_attach))) {
			//技能的音频
			soundPlayer.playEffect(soundPlayer.getSkill3SoundId());
			skill3NoImage.setImageResource(R.drawable.enable_img_three);
			skill3NameImage.setImageResource(R.drawable.enable_tv_three);
			selectedSkill=2;
        }
		if (skill.getName() .equals(AppUtils.getStringById(R.string.kinfe_two))) {
			//技能的音频
			soundPlayer.playEffect(soundPlayer.getSkill4SoundId());
			skill4NoImage.setImageResource(R.drawable.enable_img_four);
			skill4NameImage.setImageResource(R.drawable.enable_four_tv);
			selectedSkill=3;
		}
		

		// Finds the skill's position among the real skills for mySkillIndex and flags it cooling,
		// which makes checkSkillTriggers cancel instead of start while the speed stays in its
		// range.
		for (int i = 1; i < skills.size() - 1; i++) {
			GameBean. SkillBean skillTmp = skills.get(i);
			if (skillTmp.getName().equals(skill.getName())) {
				mySkillIndex = i;
				skillTmp.setCool(true);
				skills.set(i, skillTmp);
				break;
			}
		}
		
		// Timers are cached by name and reused for every later firing of the same skill.
		if (!skillCooldowns.containsKey(skill.getName())) {
			skillCooldowns.put(skill.getName(), createCooldownTimer(skill));
		}
		skillCooldowns.get(skill.getName()).start();
		
	}

	/**
	 * 技能冷却倒计时，显示剩余冷却时间，计时结束后去除该技能的冷却状态
	 * @param skill
	 * @return
	 */
	private TickTimer createCooldownTimer(final GameBean.SkillBean skill) {
		// Lasts the skill's countdown in seconds with one-second ticks. Each tick shows the whole
		// seconds left on the matching slot's counter, e.g. 7400 ms shows 7. onFinish clears the
		// cool flag in skills and restores the slot's idle icon, its name image and the hidden
		// counter. The slot is again picked by name against the four string resources.
		return new TickTimer(skill.getCountdown() * 1000, TIMER_INTERVAL_MS) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 显示冷却时间(加载时间/1000)
				
				if (skill.getName().equals(AppUtils.getStringById(R.string.mode_attach))) {
					if (skill1CountText.getVisibility() == View.INVISIBLE) {
						skill1CountText.setVisibility(View.VISIBLE);
					}
					int cooldown = (int) (millisUntilFinished / 1000);
					skill1CountText.setText(""+cooldown);
				}
				
				if (skill.getName() .equals(AppUtils.getStringById(R.string.fist_attach))) {
					if (skill2CountText.getVisibility() == View.INVISIBLE) {
						skill2CountText.setVisibility(View.VISIBLE);
					}

                  //获取秒数
					int cooldown = (int) (millisUntilFinished / 1000);
					skill2CountText.setText(""+cooldown);
				}
				
				if (skill.getName().equals(AppUtils.getStringById(R.string.knife_attach))) {
					if (skill3CountText.getVisibility() == View.INVISIBLE) {
						skill3CountText.setVisibility(View.VISIBLE);
					}
					int cooldown = (int) (millisUntilFinished / 1000);
					skill3CountText.setText(""+cooldown);
				}
				
				if (skill.getName() .equals(AppUtils.getStringById(R.string.kinfe_two))) {
					if (skill4CountText.getVisibility() == View.INVISIBLE) {
						skill4CountText.setVisibility(View.VISIBLE);
					}
					int cooldown = (int) (millisUntilFinished / 1000);
					skill4CountText.setText(""+cooldown);
				}
			}

			@Override
			public void onFinish() {
				for (int i = 1; i < skills.size() - 1; i++) {
					GameBean. SkillBean skillTmp = skills.get(i);
					if (skillTmp.getName().equals(skill.getName())) {
						skillTmp.setCool(false);// 不占用中
						skills.set(i, skillTmp);
						break;
					}
				}
				
				if (skill.getName() .equals(AppUtils.getStringById(R.string.mode_attach))) {
					skill1NoImage.setImageResource(R.drawable.skill_no_line0);
					skill1NameImage.setImageResource(R.drawable.skill_text0);
					skill1CountText.setVisibility(View.INVISIBLE);
				}
				
				if (skill.getName().equals(AppUtils.getStringById(R.string.fist_attach))) {
					skill2NoImage.setImageResource(R.drawable.skill_no_line1);
					skill2NameImage.setImageResource(R.drawable.skill_text1);
					skill2CountText.setVisibility(View.INVISIBLE);
				}
				
				if (skill.getName() .equals(AppUtils.getStringById(R.string.knife_attach))) {
					skill3NoImage.setImageResource(R.drawable.skill_no_line2);
					skill3NameImage.setImageResource(R.drawable.skill_text2);
			
					skill3CountText.setVisibility(View.INVISIBLE);
				}
				//双匕首
				if (skill.getName() .equals(AppUtils.getStringById(R.string.kinfe_two))){
					
					skill4NoImage.setImageResource(R.drawable.skill_no_line3);
					skill4NameImage.setImageResource(R.drawable.skill_text3);
					skill4CountText.setVisibility(View.INVISIBLE);
				}

			}
		};
	}

	/**
	 * Required by the listener interface; the battle screen does nothing on colour changes.
	 */
	@Override
	public void OnColorChanged(int color) {

		
	}

	/**
	 * 1-based position of the last fired user skill in skills, written by startSkillCooldown and
	 * sent by sendBattleRequest.
	 */
	private int mySkillIndex;
	
	//释放动画
	public void beastAttachAnimation(final int attackIndex) {
		// Switches the beast to its attack movie, then after 3000 ms drops the attack image chosen
		// by skill index 0 to 3 by 200 px over a second while the damage number floats up. When
		// the drop ends the user's hit frames play for a second; then queued beast hits are
		// applied and, if the loss has already arrived, the defeat sequence starts.
		beastGif.setMovieResource(R.raw.beast_filing);
		beastGif.setMovieTime(3000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (attackIndex ==  0) {
					beastAttackImage.setImageResource(R.drawable.beast_attack1);
				}else if (attackIndex ==  1) {
					beastAttackImage.setImageResource(R.drawable.beast_attack2);
				}else if (attackIndex ==  2) {
					beastAttackImage.setImageResource(R.drawable.beast_attack3);
				}else if (attackIndex ==  3) {
					beastAttackImage.setImageResource(R.drawable.beast_attack4);
				}
				beastAttackImage.setVisibility(View.VISIBLE);

				TranslateAnimation anim2 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.ABSOLUTE, 200);
				anim2.setDuration(1000);

				myDamageText.setVisibility(View.VISIBLE);
				// The number is read when the drop starts, three seconds after the request, so it
				// counts only the beast hits the server has reported by then, and shows 1 if there
				// are none.
				myDamageText.setText("-" + getHurtBleed(2));
				TranslateAnimation anim3 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.ABSOLUTE, 30,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.ABSOLUTE, -30);
				anim3.setDuration(400);
				myDamageText.startAnimation(anim3);
				anim3.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						myDamageText.setVisibility(View.GONE);
					}
				});
				beastAttackImage.startAnimation(anim2);
				anim2.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation  animation) {
						beastAttackImage.setVisibility(View.GONE);
						attachUserImage.setVisibility(View.VISIBLE);
						attachUserFrames.start();
						new Handler().postDelayed(new Runnable() { 
							@Override
							public void run() {
								attachUserImage.setVisibility(View.GONE);
								beastGif.setMovieResource(R.raw.beast_filing1);
								attachUserFrames.stop();
								if (pendingAttaches.size() > 0) {
									applyAttachResults(2);
								}
								if (battleState == STATE_LOST) {
									showAvatarDefeat();
								}
							}
						}, 1000);
					}
				});
			}
		}, 3000);
	}
	
	
	@Override
	public void onBackPressed() {
		// The back key only tries to escape, and only while the battle runs and no escape cooldown
		// is active; it never closes the screen directly.
		if (battleState == STATE_ONGOING && !escapeCooling) {
			escape();
		}
	}
	public void connectEarphone() {
		GameToast.showToast(AppUtils
				.getStringById(R.string.device_insert));
	}
	public void disconnectEarphone() {
		GameToast.showToast(AppUtils
				.getStringById(R.string.device_no_insert));
		// Feeds a zero speed through battle, which hides the first line image and, while the
		// battle is ongoing, scrolls the bar back to its start and runs the trigger check.
		battle(0);
	}


	/**
	 * Two error codes show a dialog whose button leaves the screen, and freeze the battle by
	 * setting timedOut and stopping the beast timer. A third code freezes it without a dialog and
	 * also stops the battle countdown. Other codes are not handled here.
	 */
	@Override
	public void fight_error(GameBean.RequestError error) {
		if (error.getErrorCode() == GameErrorCode.userErrorCode_211
				||error.getErrorCode() == GameErrorCode.userErrorCode_111) {
			fightErrorDialog = new GameModelDialog(this,R.style.customWidthDialog);
			fightErrorDialog.setMessage(error.getMessage());
			fightErrorDialog.setOkText(R.string.back_fight);
			fightErrorDialog.setOkListener(new OnClickListener() { 
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			fightErrorDialog.show();
			timedOut = true;
			if (pushTimer != null) {
				pushTimer.cancel();
			}
		}

		if (error.getErrorCode() == GameErrorCode.userErrorCode_206) {
			timedOut = true;
			battleCountdown.cancel();
			if (pushTimer != null) {
				pushTimer.cancel();
			}
		}

	}
}
