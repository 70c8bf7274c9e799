/*
 * Runs a guardian-beast training screen: speed values pushed through train drive a scrolling skill
 * bar, a hold timer and a long chain of view animations, and a finished round sends a training
 * request with computed experience. train moves trainState to training and starts the keep timer,
 * whose end calls sendTrainRequest. Separately, the progress square's finish callback starts the
 * handler chain (messages 0 to 7), which animates ball, avatar and beast box before stopTrain
 * resets the state to idle. Offline mode comes from the intent or disconnectEarphone and replaces
 * speed input with a repeating three-second timer that reports a failed round. trainActive gates
 * new rounds and is cleared by the overall countdown, error 314, missing alliance data or
 * onDestroy; setup relies on SportGameActivity and PushService static data being present before
 * onCreate.
 */
package com.android.ks.orange.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameConfig;
import com.android.ks.orange.bean.GameErrorCode;
import com.android.ks.orange.web.GameCallbacks;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.views.GifView;
import com.android.ks.orange.views.RiseNumberTextView;
import com.android.ks.orange.views.SkillView;
import com.android.ks.orange.views.SquareView;
import com.android.ks.orange.websocket.PushService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registered as the service's TrainListener in onCreate and unregistered in onDestroy, so
 * holderUpGrade, endTrain and trainError reach this screen through that service.
 */
public class GameTrainActivity extends BaseActivity implements GameCallbacks.TrainListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static GameTrainActivity instance;

    public static GameTrainActivity getInstance() {
        return instance;
    }

    /**
     * Set true in onResume and false only in onDestroy; the earphone switch methods use it to
     * decide whether to show a toast.
     */
    public static boolean isActive;
    /***
     * 神兽训练宝箱 图片
     **/
    private GifView gifBeastFly;
    private ImageView gifTrainBeast;
    /***
     * 获得某某经验
     **/
    private TextView tvExper;
    private TextView tvMyExper;
    /***
     * 主角图片
     **/
    private ImageView imgAvatar;
    private ImageView imgAvatarSkill;
    private ImageView imgAvatarBase;
    private ImageView imgAvatarBaseAnim;
    private ImageView imgAvatarOut;
    private ImageView imgAvatarIn;
    private ImageView imgSkillAir;
    /***
     * 技能条上的气泡
     **/
    private ImageView ivSkill0;
    private ImageView ivSkill1;
    private ImageView ivSkill2;
    private ImageView ivSkill3;
    private ImageView ivSkill4;
    private SquareView squareView;
    private RelativeLayout relateSkill;
    private HorizontalScrollView hscrollSkill;
    /**
     * 技能节点
     **/
    private LinearLayout lineContent;
    private TextView tvUserName;
    private RiseNumberTextView tvMyPower;
    private RiseNumberTextView tvBeastPower;
    private TextView tvSpeed;
    private TextView tvOtherName;
    private Typeface digitalTypeface;// 数字体
    private Button btnEscape;
    private ImageView ivOnline;
    private TextView tvHeadTime;
    /***
     * 保持的技能
     **/
    private GameBean.SkillBean keepSkill;
    private static final int MAX_SPEED_LIMIT = 40;
    /**
     * Counts the hold time of the current round; every setTrainState call cancels it, as does
     * onDestroy.
     */
    private TickTimer keepTimer;
    /***
     * 训练界面实时更新的总时间
     **/
    private TickTimer countDownTimer;
    /***
     * 延迟3秒进入离线训练
     **/
    private TickTimer offlineTimer;
    /**
     * Last value passed to train; scrollToSpeed reads it to place the bar.
     */
    private double speed;
    /**
     * Experience values of the last computed round: expGain equals expLoss on a successful hold
     * and half of it otherwise, and message 5 shows both truncated to int.
     */
    private double expLoss;
    private double expGain;
    private double bloodTop;
    private GameBean.GameUserInfo gameUserInfo;
    private GameBean.NearStrongholds nearStrongholds;
    private GameModelDialog timerFinishDialog;// 训练时间结束
    private GameModelDialog battleFinishDialog;// 结束本次大战
    private GameModelDialog trainFinishDialog;// 结束本次训练

    /**
     * Set on keep timer ticks and cleared when that timer finishes; connectEarphone uses it to
     * cancel a hold already in progress.
     */
    private boolean keepActive;
    private boolean isOnline;
    private GameConfig.StrongholdBean.GuardianBeastTrainBean guardianTrainBean;

    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Skill rows from left to right: a blank leading entry, the alliance's skills, and a blank
     * trailing entry, so real skills sit at indices 1 to size-2 and index 1 is the skill every
     * round holds.
     */
    private List<GameBean.SkillBean> skillList = new ArrayList<GameBean.SkillBean>();

    /**
     * STATE_FINISHED stops train from starting or resetting a round until stopTrain sets the state
     * back to idle; the offline timer also sets it on each tick.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE = 1;
    private static final int STATE_TRAINING = 2;
    private static final int STATE_FINISHED = 3;

    private int trainState = STATE_IDLE;
    /**
     * Together with isOnline it picks online or offline rounds: if either is false, stopTrain
     * restarts the offline timer and sendTrainRequest reports offline.
     */
    private boolean earphoneConnected = true;
    /**
     * Cleared when the overall countdown ends, on error 314, when no alliance data exists, and in
     * onDestroy; once false, train and offlineTrain start nothing and message 5 shows zero
     * experience.
     */
    private boolean trainActive = true;

    private AnimationDrawable avatarBaseDrawable;
    private AnimationDrawable trainBeastDrawable;

    private TranslateAnimation skillAirAnim;
    private TranslateAnimation skillUpAnim;
    private TranslateAnimation moveAnim;
    private AnimationSet skillAnimSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().trackActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_train);

        // Registers this screen as the service's train listener; onDestroy removes it again.
        if (SportGameActivity.getInstance() != null) {
            if (SportGameActivity.getInstance().mService != null) {
                SportGameActivity.getInstance().mService.setTrainListener(GameTrainActivity.this);
            }
        }

        instance = this;
        // initViews must run before initData, which writes to the views, and initData must run
        // before the isOnline check below, since it reads that flag from the intent.
        initViews();
        initData();
        bindEscapeButton();
        // Both frame animations are built here, before startTrain or startAvatarBase can be
        // reached through the handler chain.
        initTrainDrawable();
        readyAvatarBase();

        // Offline mode starts its repeating rounds straight away; online mode waits for train to
        // be called with a positive speed.
        if (!isOnline) {
            offlineTrain();
        }
    }

    private void initViews() {
        tvHeadTime = findViewById(R.id.tv_head_time);
        // The same digital font is applied to the two power counters in initData.
        digitalTypeface = Typeface.createFromAsset(getAssets(), "fonts/dsdigi.ttf");
        tvHeadTime.setTypeface(digitalTypeface);

        gifBeastFly = findViewById(R.id.gif_beast_fly);
        gifTrainBeast = findViewById(R.id.gif_train_beast);

        gifBeastFly.setMovieResource(R.raw.beast_filing1);
        tvExper = findViewById(R.id.tv_exper);
        tvMyExper = findViewById(R.id.tv_my_exper);
        imgAvatarOut = findViewById(R.id.img_avatar_out);
        imgAvatarBase = findViewById(R.id.img_avatar_base);
        imgAvatarBaseAnim = findViewById(R.id.img_avatar_base_anim);
        imgAvatarIn = findViewById(R.id.img_avatar_in);
        imgSkillAir = findViewById(R.id.img_skill_air);
        imgAvatar = findViewById(R.id.img_avatar);
        imgAvatarSkill = findViewById(R.id.img_avatar_skill);

        squareView = findViewById(R.id.squareView);
        ivSkill0 = findViewById(R.id.iv_skill0);
        ivSkill1 = findViewById(R.id.iv_skill1);
        ivSkill2 = findViewById(R.id.iv_skill2);
        ivSkill3 = findViewById(R.id.iv_skill3);
        ivSkill4 = findViewById(R.id.iv_skill4);

        relateSkill = findViewById(R.id.relate_skill);
        hscrollSkill = findViewById(R.id.hscroll_skill);
        lineContent = findViewById(R.id.line_content);
        tvUserName = findViewById(R.id.tv_userName);
        tvMyPower = findViewById(R.id.tv_my_power);
        tvBeastPower = findViewById(R.id.tv_beast_power);
        tvOtherName = findViewById(R.id.tv_other_name);
        setScrollTouchEnabled(true);
        tvSpeed = findViewById(R.id.tv_speed);
        btnEscape = findViewById(R.id.btn_escape);

        // Without a pushed game config, guardianTrainBean stays null.
        if (PushService.gameConfig != null) {
            GameConfig.StrongholdBean strongholdBean = PushService.gameConfig.getStronghold();
            guardianTrainBean = strongholdBean.getGuardianBeastTrain();
        }

	}

    /**
     * 初始化数据
     */
    private void initData() {

        // Defaults to offline when the extra is absent.
        isOnline = this.getIntent().getBooleanExtra("isTrainOnline", false);
        ivOnline = findViewById(R.id.iv_online);
        if (!isOnline) {
            ivOnline.setVisibility(View.GONE);
        } else {
            ivOnline.setVisibility(View.VISIBLE);
        }

        setSpeedText("0.0");
        // The avatar bitmap loads asynchronously, and a null result is ignored.
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    imgAvatar.setImageBitmap(resource);
                }
            }
        });

        gifBeastFly.setMovieResource(R.raw.beast_filing1);

        // 设置技能位置
        GameBean.SkillBean emptySkill = new GameBean.SkillBean(0, "");
        // Without alliance data the screen cannot build its skill rows, so it disables training
        // and closes at once.
        if (PushService.meAlliance != null) {
            List<GameBean.SkillBean> list = PushService.meAlliance.getSkill();
            GameBean.SkillBean endSkill = new GameBean.SkillBean(100, "");

            skillList.add(emptySkill);
            skillList.addAll(list);
            skillList.add(endSkill);

            for (int i = 0; i < skillList.size(); i++) {
                View skill_item = getLayoutInflater().inflate(R.layout.skill_item_new, null);
                View viewPosition = skill_item.findViewById(R.id.view_position);
                SkillView skill = skill_item.findViewById(R.id.skil_item);
                GameBean.SkillBean bean = skillList.get(i);
                if (i == 0) {// 左空白
                    viewPosition.setVisibility(View.VISIBLE);
                    skill.setVisibility(View.GONE);
                } else {
                    if (i == skillList.size() - 1) {// 右空白
                        viewPosition.setVisibility(View.VISIBLE);
                        skill.setVisibility(View.GONE);
                    } else {
                        viewPosition.setVisibility(View.GONE);
                        skill.setVisibility(View.VISIBLE);
                        // 设置所需速度
                        skill.setSpeed(bean.getNeedSpeed().get(0), 0);
                        skill.setSkillName("");
                        skill.setDisplayLine(i == 0 ? false : true);
                    }

                }
                lineContent.addView(skill_item);
            }
            // From here on, SportGameActivity.getInstance() and PushService.gameConfig must be
            // non-null, since both are dereferenced without checks.
            nearStrongholds = SportGameActivity.getInstance().transHolder;
            bloodTop = nearStrongholds.getGuardianBeast().getBloodTop();
            tvBeastPower.setTypeface(digitalTypeface);
            tvMyPower.setTypeface(digitalTypeface);
            gameUserInfo = SportGameActivity.getInstance().myInfo;
            tvUserName.setText(gameUserInfo.getName());
            // The counters animate from 0 to the starting energy and beast blood; updatePowerViews
            // later retargets them.
            tvMyPower.setRange(0, (int) gameUserInfo.getEnergy());
            tvBeastPower.setRange(0, (int) bloodTop);
            tvMyPower.start();
            tvBeastPower.start();

            // 训练时间结束
            int trainCountDown = PushService.gameConfig.getStronghold().getTrainCountDown() * 1000;

            timerFinishDialog = new GameModelDialog(this, R.style.customWidthDialog);
            timerFinishDialog.setMessage(AppUtils.getStringById(R.string.train_timer_finish));
            timerFinishDialog.setCloseVisible(false);
            // Ending by timeout sends the end request and closes the screen in one step.
            timerFinishDialog.setOkListener(new OnClickListener() {
                public void onClick(View v) {
                    GameBean.RequestParam requestParam = GameRequests.endGuardianBeastTraining(nearStrongholds.get_id());
                    SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
                    finish();
                }
            });
            // Ticks once a second; the header shows whole seconds left minus one, so 5400 ms left
            // shows 5 − 1 = 4.
            countDownTimer = new TickTimer(trainCountDown, 1 * 1000) {
                public void onTick(long millisUntilFinished) {
                    int time = (int) (millisUntilFinished / 1000);
                    tvHeadTime.setText((time - 1) + "");
                }

                @Override
                public void onFinish() {
                    tvHeadTime.setText("0");
                    // Clearing trainActive stops new rounds before the dialog asks the user to
                    // leave.
                    trainActive = false;
                    timerFinishDialog.show();
                }
            };
            countDownTimer.start();

            // Sends the end request and closes only the dialog; endTrain finishes the activity
            // when it is called.
            View.OnClickListener finishTrainListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    GameBean.RequestParam requestParam = GameRequests.endGuardianBeastTraining(nearStrongholds.get_id());
                    SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
                    trainFinishDialog.dismiss();
                }
            };
            // 确认退出战斗
            trainFinishDialog = new GameModelDialog(this, R.style.customWidthDialog, AppUtils.getStringById(R.string.finish_train), R.string.ok, R.string.cancel,
                    finishTrainListener, null, false);

            // Shown by trainError for error 314; its button closes the screen without sending
            // another end request.
            battleFinishDialog = new GameModelDialog(this, R.style.customWidthDialog);
            battleFinishDialog.setMessage(AppUtils.getStringById(R.string.battle_timer_finish));
            battleFinishDialog.setOkText(R.string.ok);
            battleFinishDialog.setCloseVisible(false);
            battleFinishDialog.setOkListener(new OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

        } else {
            trainActive = false;
            finish();
        }
    }

    /**
     * 显示技能条
     *
     * @param start 成功所需时间
     */
    private void showSkillBar(int start) {
        // Shows the bar with the first bubble reset to the energy image, then lets squareView
        // count down start milliseconds; its finish callback posts message 0, which starts the
        // ball animation chain.
        relateSkill.setVisibility(View.VISIBLE);
        ivSkill0.clearAnimation();
        ivSkill0.setVisibility(View.VISIBLE);
        ivSkill0.setImageResource(R.drawable.train_energy);
        squareView.setStart(start);
        squareView.setOnFinishListener(new SquareView.OnFinishListener() {
            @Override
            public void onFinish() {
                handler.obtainMessage(0).sendToTarget();
            }
        });

    }

    /**
     * 根据速度自动滚动到相应位置
     */
    private void scrollToSpeed() {
        // The touch listener returns false while the position is computed and true again at the
        // end; a thrown exception is printed and the listener is still restored.
        setScrollTouchEnabled(false);
        try {

            if (speed > 0) {
                boolean exactMatch = false;
                GameBean.SkillBean skill1 = null;
                GameBean.SkillBean skill2 = null;
                int skillIndex = 0;
                // Walks adjacent pairs of skillList, using each entry's first needed speed as its
                // lower bound, and stops at the first pair that brackets or equals the speed.
                for (int i = 0; i < skillList.size() - 1; i++) {
                    GameBean.SkillBean current = skillList.get(i);
                    GameBean.SkillBean next = skillList.get(i + 1);
                    if (speed == 0) {
                        skillIndex = 1;
                        break;
                    } else if (speed > skillList.get(skillList.size() - 2).getNeedSpeed().get(0)) {
                        skillIndex = skillList.size() - 2;
                        skill1 = skillList.get(skillIndex);
                        break;
                    } else if (speed == current.getNeedSpeed().get(0)) {
                        skillIndex = i;
                        skill1 = current;
                        exactMatch = true;
                        break;
                    } else if (speed == next.getNeedSpeed().get(0)) {
                        skillIndex = i;
                        skill1 = next;
                        exactMatch = true;
                        break;
                    } else if (speed > current.getNeedSpeed().get(0) && speed < next.getNeedSpeed().get(0)) {
                        skillIndex = i;
                        skill1 = current;
                        skill2 = next;
                        break;
                    }

                }
                // Exact hits, the last skill and the no-match case take this path; with no match
                // skill1 stays null and skillIndex 0 gives scroll position 0.
                if (skillIndex == 0 || skillIndex == skillList.size() - 2 || exactMatch) {

                    int width = lineContent.getChildAt(0).getWidth();
                    int distance = skillIndex * width;
                    if (skill1 != null) {
                        // Position inside skill1's own range, from its first to its second needed
                        // speed, plus one row width per row before it. Example: width 200, skill
                        // at index 3 with range 30 to 40 and speed 35 gives 0.5 × 200 + 2 × 200 =
                        // 500.
                        distance = (int) ((speed - skill1.getNeedSpeed().get(0)) / (skill1.getNeedSpeed().get(1) - skill1.getNeedSpeed().get(0)) * width
                                + (skillIndex - 1) * width);
                    }
                    hscrollSkill.smoothScrollTo(distance, 0);

                } else {
                    // 剔除前后空白
                    if (skill1 != null && skill2 != null) {
                        int width = lineContent.getChildAt(0).getWidth();
                        // Interpolates between two lower bounds. Example: width 200, bounds 10 and
                        // 20 with skillIndex 1 and speed 15 gives 0.5 × 200 + 0 × 200 = 100,
                        // scrolled to 120 with the fixed 20 px offset.
                        int scrollX = (int) ((speed - skill1.getNeedSpeed().get(0)) / (skill2.getNeedSpeed().get(0) - skill1.getNeedSpeed().get(0)) * width
                                + (skillIndex - 1) * width);
                        hscrollSkill.smoothScrollTo(scrollX + 20, 0);
                    }
                }
            } else {
                // Zero or negative speed scrolls to the same 20 px offset used above.
                hscrollSkill.smoothScrollTo(20, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setScrollTouchEnabled(true);
    }

    /**
     * 动态移动 某个view到指定的view
     *
     * @param cur  需要移动的view
     * @param next 要移动到达的view
     */
    private void animateBallTo(final View cur, final View next) {

        // 获取A的坐标
        int[] location1 = getLocation(cur);
        // 获取B的坐标
        int[] location2 = getLocation(next);
        // getLocation returns x, y, width and height, so the target offset is next's position plus
        // its size minus cur's, less 10 px. Example: cur at (100, 50) sized 20×20, next at (160,
        // 50) sized 30×30 gives toX 60 + 10 − 10 = 60 and toY 10 − 10 = 0.
        int toX = location2[0] - location1[0] + location2[2] - location1[2] - 10;
        int toY = location2[3] + location2[1] - location1[3] - location1[1] - 10;

        // The move is in absolute pixels over 200 ms; moveAnim is replaced on each call.
        moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, toY);
        moveAnim.setDuration(200);
        moveAnim.setInterpolator(new LinearInterpolator());
        cur.startAnimation(moveAnim);

        moveAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Chains by target id: 0 to 1, 1 to 2, 2 to 3, 3 to 4, and arriving at 4 plays the
                // attack effect; any other target id ends the chain.
                if (next.getId() == R.id.iv_skill4) {// 攻击
                    playSkillAnimation();
                } else {
                    if (next.getId() == R.id.iv_skill3) {
                        animateBallTo(ivSkill3, ivSkill4);
                    } else if (next.getId() == R.id.iv_skill2) {
                        animateBallTo(ivSkill2, ivSkill3);
                    } else if (next.getId() == R.id.iv_skill1) {
                        animateBallTo(ivSkill1, ivSkill2);
                    }
                }

            }
        });

    }

    /**
     * 加载光效图片
     */
    private void playSkillAnimation() {

        // 获取balll4->avatar的坐标
        int[] ballSkill4Location = getLocation(ivSkill4);
        // Only x and y are used here, so the ball's top-left moves onto imgAvatarSkill's top-left.
        int[] imgAvatarSkillLocation = getLocation(imgAvatarSkill);
        int toX = imgAvatarSkillLocation[0] - ballSkill4Location[0];
        int toY = imgAvatarSkillLocation[1] - ballSkill4Location[1];
        TranslateAnimation translateAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, toY);
        // Scale and rotation pivot on the ball's centre; the set shares one interpolator and keeps
        // its end state through setFillAfter.
        ScaleAnimation scaleAni = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        RotateAnimation rotateAni = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAniBack = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The avatar's counter-rotation starts at 340 ms, once the ball has arrived, and ends at
        // 680 ms; its end posts message 1.
        rotateAniBack.setStartOffset(340);
        rotateAniBack.setDuration(340);

        scaleAni.setDuration(340);
        translateAni.setDuration(340);
        rotateAni.setDuration(340);
        skillAnimSet = new AnimationSet(true); // 确定集合
        skillAnimSet.addAnimation(scaleAni);
        skillAnimSet.addAnimation(rotateAni);
        skillAnimSet.addAnimation(translateAni);
        skillAnimSet.setFillAfter(true);
        skillAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());

        ivSkill4.startAnimation(skillAnimSet);
        imgAvatarSkill.startAnimation(rotateAniBack);
        rotateAniBack.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Message 1 fades out imgAvatarOut and imgAvatarIn and fades in imgSkillAir.
                handler.sendEmptyMessage(1);
                imgAvatarSkill.clearAnimation();
                imgAvatarSkill.setImageResource(R.drawable.train_energy);
            }
        });
        skillAnimSet.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // When the ball lands, the plain avatar is hidden and the skill avatar shows the
                // second energy image.
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatarSkill.setVisibility(View.VISIBLE);
                imgAvatarSkill.setImageResource(R.drawable.train_energy2);
                ivSkill4.clearAnimation();
            }
        });
        // The one-shot base rotation starts along with the ball flight; message 4 later stops it.
        startAvatarBase();
    }

    /**
     * 播放弹起操作
     */
    private void playTrainStartAnimation() {

        imgAvatar.setVisibility(View.INVISIBLE);
        // The skill avatar and the air effect both rise 200 dp over 1340 ms.
        float toY = DensityUtils.dpToPx(this, -200f);
        int fromY = 0;
        skillUpAnim = new TranslateAnimation(0f, 0f, fromY, toY);
        skillUpAnim.setDuration(1340);
        skillUpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        imgAvatarSkill.startAnimation(skillUpAnim);

        skillAirAnim = new TranslateAnimation(0f, 0f, fromY, toY);
        skillAirAnim.setDuration(1340);
        skillAirAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        imgSkillAir.startAnimation(skillAirAnim);

        skillAirAnim.setAnimationListener(new AnimationListener() {// 动画监听器

            @Override
            public void onAnimationStart(Animation arg0) {
                // Message 5 fires at 1300 ms, about 40 ms before the rise ends, so the beast box
                // and experience text start as the rise finishes.
                handler.sendEmptyMessageDelayed(5, 1300);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                gifBeastFly.setVisibility(View.INVISIBLE);
                imgAvatarIn.clearAnimation();
                imgAvatarOut.clearAnimation();
                imgAvatarIn.setVisibility(View.VISIBLE);
                imgAvatarOut.setVisibility(View.VISIBLE);
                imgAvatar.setVisibility(View.VISIBLE);
                // Message 7 runs a 1 ms no-op move on tvExper whose end hides the air effect.
                handler.sendEmptyMessageDelayed(7, 0);
                imgAvatarSkill.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 神兽宝箱加载转动帧动画
     */
    public void initTrainDrawable() {
        // Ten frames of 200 ms loop as a 2000 ms cycle; startTrain stops it after 800 ms through
        // message 6, before one cycle completes.
        trainBeastDrawable = new AnimationDrawable();

        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast1), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast2), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast3), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast4), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast5), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast6), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast7), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast8), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast9), 200);
        trainBeastDrawable.addFrame(getResources().getDrawable(R.drawable.train_beast10), 200);
        trainBeastDrawable.setOneShot(false);
    }

    /**
     * 停止神兽宝箱转动动画
     */
    public void stopTrain() {
        // Only a running animation swaps the views back, so a repeated call just refreshes
        // counters and state.
        if (trainBeastDrawable != null) {
            if (trainBeastDrawable.isRunning()) {
                // 停止（可用于暂停动画）
                trainBeastDrawable.stop();
                gifTrainBeast.setVisibility(View.INVISIBLE);
                gifBeastFly.setVisibility(View.VISIBLE);
            }
        }
        updatePowerViews();
        // Returning to idle lets the next train call or the offline timer begin a new round.
        trainState = STATE_IDLE;
        // In offline mode this restarts the three-second timer, so offline rounds repeat for as
        // long as trainActive holds and the earphone stays disconnected.
        if (!earphoneConnected || !isOnline) {
            offlineTrain();
        }

        // A grade-up title stored by holderUpGrade is shown once, after the round's animation,
        // then cleared.
        if (!TextUtils.isEmpty(upgradeInfo)) {
            GameToast.showToast(upgradeInfo);
            upgradeInfo = "";
        }
    }

    /**
     * 开始神兽宝箱转动动画
     */
    public void startTrain() {
        // 按照给定设置播放动画

        if (trainBeastDrawable != null) {
            // A running animation is not restarted, so message 6 is scheduled once per run.
            if (!trainBeastDrawable.isRunning()) {
                gifTrainBeast.setVisibility(View.VISIBLE);
                gifBeastFly.setVisibility(View.INVISIBLE);
                gifTrainBeast.setBackgroundDrawable(trainBeastDrawable);
                trainBeastDrawable.start();

                handler.sendEmptyMessageDelayed(6, 800);
            }
        }
    }

    /**
     * 停止主角旋转动画
     */
    public void stopAvatarBase() {
        if (avatarBaseDrawable != null) {
            if (avatarBaseDrawable.isRunning()) {
                // 停止（可用于暂停动画）
                avatarBaseDrawable.stop();
                imgAvatarBase.setVisibility(View.VISIBLE);
                imgAvatarBaseAnim.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 开始主角旋转动画
     */
    public void startAvatarBase() {
        // 按照给定设置播放动画

        if (avatarBaseDrawable != null) {
            if (!avatarBaseDrawable.isRunning()) {
                imgAvatarBase.setVisibility(View.INVISIBLE);
                imgAvatarBaseAnim.setVisibility(View.VISIBLE);
                imgAvatarBaseAnim.setBackgroundDrawable(avatarBaseDrawable);
                avatarBaseDrawable.start();
            }
        }
    }

    /**
     * 主角加载旋转背景
     */
    public void readyAvatarBase() {
        // Six frames of 400 ms played once, 2400 ms in total.
        avatarBaseDrawable = new AnimationDrawable();
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base1), 400);
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base2), 400);
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base3), 400);
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base4), 400);
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base5), 400);
        avatarBaseDrawable.addFrame(getResources().getDrawable(R.drawable.skill_base6), 400);
        avatarBaseDrawable.setOneShot(true);

    }

    /**
     * Runs the round's animation in numbered steps: 0 ball chain, 1 fade to the air effect, 2 show
     * skill avatar, 3 rise, 4 stop base rotation, 5 beast box and experience text, 6 stopTrain, 7
     * hide the air effect. onDestroy removes every pending message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // All five bubbles switch to the line image before ivSkill0 starts moving
                    // toward ivSkill1.
                    ivSkill0.setVisibility(View.INVISIBLE);
                    relateSkill.setVisibility(View.INVISIBLE);
                    ivSkill0.setImageResource(R.drawable.train_energy_line);
                    ivSkill1.setImageResource(R.drawable.train_energy_line);
                    ivSkill2.setImageResource(R.drawable.train_energy_line);
                    ivSkill3.setImageResource(R.drawable.train_energy_line);
                    ivSkill4.setImageResource(R.drawable.train_energy_line);
                    animateBallTo(ivSkill0, ivSkill1);
                    break;
                case 1:
                    AlphaAnimation animationOut = new AlphaAnimation(1f, 0f);
                    animationOut.setDuration(340);
                    animationOut.setInterpolator(new LinearInterpolator());
                    AlphaAnimation animationIn = new AlphaAnimation(0f, 1f);
                    animationIn.setDuration(340);
                    animationIn.setInterpolator(new LinearInterpolator());
                    imgAvatarOut.startAnimation(animationOut);
                    // The same fade-out instance drives both views.
                    imgAvatarIn.startAnimation(animationOut);
                    imgSkillAir.startAnimation(animationIn);
                    animationIn.setAnimationListener(new AnimationListener() {// 动画监听器

                        @Override
                        public void onAnimationStart(Animation arg0) {
                            imgSkillAir.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            imgAvatarOut.setVisibility(View.INVISIBLE);
                            imgAvatarIn.setVisibility(View.INVISIBLE);
                            ivSkill4.clearAnimation();
                            imgSkillAir.clearAnimation();
                            // Step 2 is queued rather than run inline, so it happens after this
                            // listener returns.
                            handler.sendEmptyMessageDelayed(2, 0);
                        }
                    });
                    break;
                case 2:
                    imgAvatarSkill.clearAnimation();
                    imgAvatarSkill.setImageResource(R.drawable.train_energy);
                    imgAvatarSkill.setVisibility(View.VISIBLE);
                    // A 1 s pause separates showing the skill avatar from the rise in step 3.
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    // 点击攻击 播放光效
                    handler.sendEmptyMessageDelayed(4, 100);
                    playTrainStartAnimation();
                    break;
                case 4:
                    stopAvatarBase();
                    break;
                case 5:
                    startTrain();
                    tvExper.setVisibility(View.VISIBLE);
                    tvMyExper.setVisibility(View.VISIBLE);
                    // After the overall countdown ends, a round still in flight shows +0 and -0
                    // instead of the computed values.
                    if (!trainActive) {
                        tvExper.setText("+0");
                        tvMyExper.setText("-0");
                    } else {
                        // Values are truncated, so 41.7 shows as 41.
                        tvExper.setText("+" + (int) expGain);
                        tvMyExper.setText("-" + (int) expLoss);
                    }
                    TranslateAnimation expAnim = new TranslateAnimation(0f, DensityUtils.dpToPx(GameTrainActivity.this, 10f),
                            0f, DensityUtils.dpToPx(GameTrainActivity.this, -10f));
                    expAnim.setDuration(1000);
                    tvExper.startAnimation(expAnim);
                    tvMyExper.startAnimation(expAnim);
                    expAnim.setAnimationListener(new AnimationListener() {// 动画监听器

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            tvExper.setVisibility(View.INVISIBLE);
                            tvMyExper.setVisibility(View.INVISIBLE);

                            imgSkillAir.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case 6:
                    stopTrain();
                    break;
                case 7:
                    TranslateAnimation expAnim2 = new TranslateAnimation(0f, 0f, 0f, 0f);
                    expAnim2.setDuration(1);
                    tvExper.startAnimation(expAnim2);
                    expAnim2.setAnimationListener(new AnimationListener() {// 动画监听器

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            imgSkillAir.setVisibility(View.INVISIBLE);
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
     * 设置滑动
     *
     * @param enabled
     */
    private void setScrollTouchEnabled(final boolean enabled) {
        // Returning true from onTouch consumes the event before the scroll view handles it, so
        // true keeps the bar from scrolling by hand and false lets touches through; each call
        // installs a new listener.
        hscrollSkill.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                return enabled;
            }
        });
    }

    @Override
    protected void onResume() {
        isActive = true;
        // The wake lock taken here is released in onDestroy.
        AppUtils.acquireWakeLock(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        AppUtils.releaseWakeLock();
        // Timers are cancelled and queued handler steps dropped here, so neither runs against a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        trainActive = false;
        if (offlineTimer != null) {
            offlineTimer.cancel();
        }
        if (keepTimer != null) {
            keepTimer.cancel();
        }
        squareView.stopTimer();
        handler.removeCallbacksAndMessages(null);
        if (SportGameActivity.getInstance() != null) {
            if (SportGameActivity.getInstance().mService != null) {
                SportGameActivity.getInstance().mService.setTrainListener(null);
            }
        }
        // Records the end time of the sport session in SportGameActivity's static field.
        SportGameActivity.sportEndTime = DateUtils.getCurrentDateTimeString();
        instance = null;
        super.onDestroy();
    }

    @Override
    public void OnColorChanged(int color) {
    }

    private void setSpeedText(String speedText) {
        // Shrinks the decimal point and everything after it to 75%, so in "12.5" the "12" stays
        // full size and ".5" is drawn smaller; text without a point is left as is.
        SpannableString spannableString = new SpannableString(speedText);
        if (speedText.contains(".")) {
            spannableString.setSpan(new RelativeSizeSpan(0.75f), speedText.indexOf("."), speedText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvSpeed.setText(spannableString);

    }


    public static int[] getLocation(View v) {

        // Holds screen x, y, then measured width and height; measuring with UNSPECIFIED gives the
        // view's wanted size, which can differ from its laid-out size.
        int location[] = new int[4];
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        location[0] = loc[0];// x
        location[1] = loc[1];// y
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        location[2] = v.getMeasuredWidth();// width
        location[3] = v.getMeasuredHeight(); // height
        return location;
    }

    //开始训练动画
    public void train(double speed) {
        // The display and scroll position update on every call, even when training is inactive or
        // the round is finished.
        this.speed = speed;
        setSpeedText(speed + "");
        scrollToSpeed();
        if (trainState != STATE_FINISHED && trainActive) {
            if (speed > 0) {
                // Every round holds the first real skill, whatever the speed.
                final GameBean.SkillBean skill = skillList.get(1);
                // Further positive speeds during a round do not restart the keep timer.
                if (trainState != STATE_TRAINING) {
                    setTrainState(STATE_TRAINING);
                    startKeepTimer(skill);//计算奖励经验值
                }
            } else {
                // Zero or negative speed cancels the hold and its progress square, unless the
                // round is already finished.
                setTrainState(STATE_IDLE);
            }
        }

    }

    private void bindEscapeButton() {
        btnEscape.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                trainFinishDialog.show();
            }
        });
    }

    private void startKeepTimer(final GameBean.SkillBean skill) {

        // The square is reset before showSkillBar starts a countdown of the same length as the
        // keep timer.
        squareView.stopTimer();
        squareView.setCurrentProgress(1f);
        showSkillBar(skill.getNeedKeepTime() * 1000);
        // If setTrainState cancels this timer first, no request is sent for the round.
        keepTimer = new TickTimer(skill.getNeedKeepTime() * 1000, 1 * 1000) {

            // keepActive and keepSkill are set only at the first tick.
            @Override
            public void onTick(long millisUntilFinished) {
                keepActive = true;
                keepSkill = skill;
            }

            @Override
            public void onFinish() {
                keepActive = false;
                // Marks the round finished so train ignores speeds until stopTrain resets the
                // state to idle.
                trainState = STATE_FINISHED;
                sendTrainRequest(true);
            }
        };
        keepTimer.start();

    }

    /**
     * The keep timer is cancelled, ticked or not, and the progress square is reset on every state
     * change.
     */
    private void setTrainState(int state) {
        squareView.stopTimer();
        squareView.setCurrentProgress(1f);
        this.trainState = state;
        if (keepTimer != null) {
            keepTimer.cancel();
        }
    }

    public void sendTrainRequest(boolean success) {
        // Offline rounds use the first real skill, since no keep timer ticked to set keepSkill.
        if (!isOnline || !earphoneConnected) {
            keepSkill = skillList.get(1);
        }
        // While keepSkill is null, the previous expGain and expLoss, 0 at first, are sent
        // unchanged.
        if (keepSkill != null) {

            expLoss = computeReward(nearStrongholds.getGrade(), keepSkill);
            // A failed round gets half, so an expLoss of 42 gives an expGain of 21.
            if (success)
                expGain = expLoss;
            else
                expGain = expLoss / 2;
        }
        // The online flag sent is true only when both isOnline and earphoneConnected hold.
        GameBean.RequestParam requestParam = GameRequests.guardianBeastTraining(nearStrongholds.get_id(), isOnline && earphoneConnected, expGain, expLoss, -1);
        SportGameActivity.getInstance().mService.sendRequest(requestParam);
    }

    /**
     * The reward is randomFactor × gradeRatio × B × K, with K fixed at 1. With a base ratio of 0.6, a
     * per-level ratio of 0.01, level 10, B of 50 and a random factor of 1.2, the result is 1.2 ×
     * 0.7 × 50 = 42. Any exception returns the value reached so far, 0 if it failed before the
     * last step.
     */
    private double computeReward(int myHolderLevel, GameBean.SkillBean skillBean) {
        double expReward = 0;
        try {
            double kRatio = 0;
            float bRatio = guardianTrainBean.getB();
            // Default grade ratio is 0.6 plus 0.01 per level; the configured base and per-level
            // ratios replace it below.
            double gradeRatio = myHolderLevel * 0.01f + 0.6f;
            // Fallback factor from 0.5 to 1.4 in steps of 0.1, kept only if reading the configured
            // range fails.
            double randomFactor = (new Random().nextInt(10) + 5) / 10f;
            if (guardianTrainBean != null) {
                double levelRatio = myHolderLevel * guardianTrainBean.getGInitRatio();
                gradeRatio = guardianTrainBean.getGBaseRatio() + levelRatio;
                bRatio = guardianTrainBean.getB();
                try {
                    // The first and second entries of the configured range bound the random
                    // factor.
                    randomFactor = AppUtils.randomDouble(guardianTrainBean.getKRationRanges().get(0), guardianTrainBean.getKRationRanges().get(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            kRatio = 1;

            expReward = randomFactor * (gradeRatio * bRatio) * kRatio;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expReward;
    }

    public void updateStrongholdData(GameBean.NearStrongholds nearStrongholds) {
        // Only stores the data; the counters show it at the next stopTrain through
        // updatePowerViews.
        this.nearStrongholds = nearStrongholds;

    }

    public void updateUserInfo(GameBean.GameUserInfo gameUserInfo) {
        // Only stores the data; tvMyPower picks up the new energy at the next stopTrain.
        this.gameUserInfo = gameUserInfo;

    }

    private void updatePowerViews() {
        // Both counters animate toward the latest blood top and energy stored by the update
        // methods.
        tvBeastPower.setTargetNumber((int) nearStrongholds.getGuardianBeast().getBloodTop());
        tvBeastPower.start();
        tvMyPower.setTargetNumber((int) gameUserInfo.getEnergy());
        tvMyPower.start();
    }

    /**
     * Empty means no pending grade-up message.
     */
    private String upgradeInfo = "";

    @Override
    public void holderUpGrade(String title) {
        upgradeInfo = title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the end-training confirmation instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            trainFinishDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void endTrain(String message) {
        GameTrainActivity.this.finish();
    }

    public void connectEarphone() {
        // The toast appears only while the screen is marked active.
        if (isActive) {
            GameToast.showToast(AppUtils.getStringById(R.string.cut_online_train));
        }

        // A hold whose keep timer has already ticked is cancelled and the state reset to idle.
        if (keepActive) {
            setTrainState(STATE_IDLE);
        }
        isOnline = true;
        ivOnline.setVisibility(View.VISIBLE);
        earphoneConnected = true;
    }

    public void disconnectEarphone() {
        if (isActive) {
            GameToast.showToast(AppUtils.getStringById(R.string.cut_offline_train));
        }

        // train(0) runs while the old online flags still hold, resetting any unfinished round to
        // idle and cancelling its keep timer.
        train(0);
        isOnline = false;
        ivOnline.setVisibility(View.GONE);
        earphoneConnected = false;
        // If the round is finished, offline mode starts later from stopTrain, since
        // earphoneConnected is now false.
        if (trainState == STATE_IDLE && trainActive) {
            offlineTrain();
        }
    }

    /**
     * Starts a three-second offline round, storing a new timer in offlineTimer on each call.
     */
    public synchronized void offlineTrain() {

        if (!trainActive) {
            return;
        }
        offlineTimer = new TickTimer(3000, 1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks mark the round finished so speeds from train cannot start a hold
                // meanwhile.
                trainState = STATE_FINISHED;
            }

            @Override
            public void onFinish() {
                // The bar counts down 3 s, then the handler chain runs and ends in stopTrain,
                // which calls this method again while offline.
                showSkillBar(3000);
                sendTrainRequest(false);
                scrollToSpeed();
            }
        };
        offlineTimer.start();
    }

    @Override
    public void trainError(GameBean.RequestError requestError) {
        // Error 314 ends the battle: the dialog is shown once and new rounds stop; 310 closes the
        // screen; 3001 only shows the server's message; other codes are ignored.
        if (requestError.getErrorCode() == GameErrorCode.userErrorCode_314) {
            if (battleFinishDialog != null)
                if (!battleFinishDialog.isShowing())
                    battleFinishDialog.show();
            trainActive = false;
        } else if (requestError.getErrorCode() == GameErrorCode.userErrorCode_310) {
            finish();
        } else if (requestError.getErrorCode() == GameErrorCode.warnErrorCode_3001) {
            GameToast.showToast(requestError.getMessage());
        }
    }
}
