/*
 * Keeps one WebSocket connection to the game server open inside an Android service and turns each
 * incoming JSON text frame into callbacks on screen listeners. Clients bind through PushBinder,
 * register listeners with the setters and send requests with sendRequest, while onStartCommand
 * builds and connects the socket. Each frame is parsed into the shared pushMessage field and then
 * passed through every dispatch method in a fixed order, so one frame can fire several callbacks.
 * Callbacks are posted to the main thread through runOnMainThread, which posts nothing while no
 * game listener is set. Parsed game config and alliance data are also kept in static fields so
 * other code can read them.
 */
package com.android.ks.orange.websocket;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.codebutler.android_websockets.WebSocketClient;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.bean.GameBean.RequestError;
import com.android.ks.orange.bean.GameBean.SmallGame;
import com.android.ks.orange.bean.GameConfig;
import com.android.ks.orange.web.GameCallbacks.BattleListener;
import com.android.ks.orange.web.GameCallbacks.EnergyListener;
import com.android.ks.orange.web.GameCallbacks.ExploreListener;
import com.android.ks.orange.web.GameCallbacks.FightListener;
import com.android.ks.orange.web.GameCallbacks.HonorListener;
import com.android.ks.orange.web.GameCallbacks.MyHolderListener;
import com.android.ks.orange.web.GameCallbacks.RecentListener;
import com.android.ks.orange.web.GameCallbacks.TrainListener;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Push Service with WebSocket capability
 */
public class PushService extends Service implements WebSocketClient.Listener {

    /**
     * Each listener field is set or cleared with null through its synchronized setter. Posted
     * tasks read these fields on the main thread when they run, so a listener cleared in the
     * meantime is skipped wherever a null check guards the call. gameListener also gates all
     * dispatch: without it, onMessage drops frames and runOnMainThread posts nothing, even for the
     * other listeners.
     */
    private BattleListener gameListener;
    private ExploreListener exploreListener;
    private TrainListener trainListener;
    private FightListener fightListener;
    private EnergyListener energyListener;
    private HonorListener honorListener;
    private RecentListener recentListener;
    private MyHolderListener myHolderListener;
    /**
     * One binder is handed to every bound client, and it returns this service instance.
     */
    private final IBinder binder = new PushBinder();
    /**
     * Null until the first start command, then created once per service instance and reused by
     * later start commands.
     */
    private WebSocketClient webSocketClient;
    private Gson gson;
    /**
     * Static so other classes can read the latest alliance data. Each meAlliance frame overwrites
     * it, and nothing here clears it.
     */
    public static GameBean.MeAlliance meAlliance;
    /**
     * Created in onCreate, which runs on the main thread, so tasks posted through this handler run
     * on the main looper.
     */
    private Handler handler;
    /**
     * Holds the latest clientConfig payload. It is written before loadSuccesGameConfig is posted,
     * so the listener already sees the new value when it runs.
     */
    public static GameConfig gameConfig;
    public Dialog dialog;
    /**
     * Set by onError when connectError is delayed. It is kept in a field so onDestroy can cancel
     * it.
     */
    private CountDownTimer connectTimer;
    /**
     * Becomes 0 when a stronghold fight begins and 1 when a chest fight begins. A meFightBegin
     * frame with any other cause keeps the previous value, which is -1 before the first fight.
     */
    private int battleType = -1;

    /**
     * Builds an explicit intent for starting or binding this service from any context.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, PushService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One Gson instance serves both outgoing requests and every incoming payload.
        gson = new Gson();
        // Get handler that will be used to post to the main thread
        handler = new Handler();
        Log.i("EECS780", "Creating Service " + this.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending delayed connectError is cancelled first, so it does not run after the
        // service is destroyed.
        if (connectTimer != null) connectTimer.cancel();
        Log.i("EECS780", "Destroying Service " + this.toString());

        // Only a live socket is disconnected. The client object stays in the field.
        if (webSocketClient != null && webSocketClient.isConnected()) {
            webSocketClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A partial wake lock keeps the CPU running while the socket is set up, and it is released
        // before returning.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EECS780 Service");
        wl.acquire();
        Log.i("EECS780", "PushService start command");
        if (intent != null) {
            Log.i("EECS780", intent.toUri(0));
        }
        // The URI path carries the account id, the access token and the escape state, all read
        // from AppPrefs when the client is created. Because the client is built only once per
        // service instance, later changes to those values do not alter this client's URI. One such
        // change is onConnect setting the escape state to true.
        if (webSocketClient == null) {
            PowerManager.WakeLock socketWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EECS780");
            webSocketClient = new WebSocketClient(URI.create(ServerConfig.host("ws://push.example/gamerace/v2/") + AppPrefs.getInstance().getAccountId() + "/" +
                    AppPrefs.getInstance().getAccessTokenPwd() + "/" + AppPrefs.getInstance().isEscapeState()), this, null, socketWakeLock);
        }
        // Repeated start commands reconnect a socket that has dropped and leave a live one alone.
        if (!webSocketClient.isConnected()) {
            webSocketClient.connect();
        }
        wl.release();
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // start may carry a null intent, which is why the intent is logged only when present.
        return Service.START_STICKY;

    }

    /**
     * Passing null unregisters the game listener. That stops frame handling and every posted
     * callback, including those meant for the other listeners.
     */
    public synchronized void setGameListener(BattleListener listener) {
        this.gameListener = listener;
    }

    public synchronized void setExploreListener(ExploreListener listener) {
        this.exploreListener = listener;
    }

    public synchronized void setTrainListener(TrainListener listener) {
        this.trainListener = listener;
    }

    public synchronized void setFightListener(FightListener listener) {
        this.fightListener = listener;
    }

    public synchronized void setEnergyListener(EnergyListener listener) {
        this.energyListener = listener;
    }

    public synchronized void setHonorListener(HonorListener listener) {
        this.honorListener = listener;
    }

    public synchronized void setRecentListener(RecentListener listener) {
        this.recentListener = listener;
    }

    public synchronized void setMyHolderListener(MyHolderListener listener) {
        this.myHolderListener = listener;
    }

    /**
     * Sends a request to the server over the websocket, if connected.
     *
     * @param param request serialized to JSON
     */
    public synchronized void sendRequest(GameBean.RequestParam param) {
        // A request is dropped without notice when there is no client or it is not connected, so
        // callers can check isConnected first. The parameter object is serialized to JSON text
        // with the shared Gson instance.
        if (webSocketClient != null && webSocketClient.isConnected()) {
            String str = gson.toJson(param);
            webSocketClient.send(str);
        }
    }


    public synchronized boolean isConnected() {
        // Returns true only when the client exists and reports a live connection.
        if (webSocketClient != null && webSocketClient.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnect() {
        Log.i("EECS780", "Connected to websocket");
        // The escape state is stored as true on every successful connect.
        AppPrefs.getInstance().setEscapeState(true);
        // The listener is checked twice, once before posting and again on the main thread, because
        // it can be cleared between the two.
        if (gameListener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.connectSuccess();
                    }
                }
            });
        }

    }

    @Override
    public synchronized void onDisconnect(int code, String reason) {
        Log.i("EECS780", "---------------------------------" + reason);
        // This goes through runOnMainThread, so no dialog appears while no game listener is
        // registered.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Together, the two checks show the timeout dialog when the game activity is alive
                // and its reconnect dialog is either not created yet or created but hidden. A
                // dialog that is already showing is left as it is.
                if (SportGameActivity.isAlive && SportGameActivity.getInstance().reconnectDialog != null
                        && !SportGameActivity.getInstance().reconnectDialog.isShowing()) {
                    SportGameActivity.getInstance().showConnectTimeoutDialog();
                }
                if (SportGameActivity.isAlive && SportGameActivity.getInstance().reconnectDialog == null) {
                    SportGameActivity.getInstance().showConnectTimeoutDialog();
                }
            }
        });
    }

    @Override
    public synchronized void onError(Exception exception) {
        Log.e("EECS780", "PushService", exception);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (SportGameActivity.isAlive) {
                    // When the activity's loading view reports a value below 25, connectError is
                    // delayed by a 5000 ms timer whose 1000 ms ticks do nothing; otherwise it is
                    // reported at once. For example, a value of 10 gives connectError about five
                    // seconds later, and 40 gives it immediately. Nothing happens when the
                    // activity is not alive.
                    if (SportGameActivity.getInstance().hpv_loading.getCurrentBleed() < 25) {
                        // Each delayed error replaces the field with a new timer, and onDestroy
                        // cancels only the timer stored there.
                        connectTimer = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (gameListener != null) {
                                    gameListener.connectError();
                                }
                            }
                        };
                        connectTimer.start();
                    } else {
                        if (gameListener != null) {
                            gameListener.connectError();
                        }
                    }
                }
            }
        });

    }


    @Override
    public synchronized void onMessage(String message) {
        // A partial wake lock is held while the frame is parsed and dispatched, then released at
        // the end.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EECS780 Service");
        wl.acquire();
        Log.i("EECS780", message);
        JSONObject jsonobject;
        // Frames are ignored entirely while no game listener is set, even frames meant only for
        // other listeners such as the fight or energy ones.
        if (message != null && gameListener != null) {
            try {
                jsonobject = new JSONObject(message);
                // A missing type or content key throws, so the frame is logged in the catch below
                // and not dispatched. Only cause is optional.
                pushMessage.setType(jsonobject.getString("type"));
                try {
                    // A missing cause becomes the empty string, so every dispatcher can call
                    // equals on getCause without a null test.
                    pushMessage.setCause(jsonobject.getString("cause"));
                } catch (Exception e) {
                    pushMessage.setCause("");
                }
                // isOnLine is true when the cause is user_online or absent. For example, cause
                // user_fight_with_chest gives false, and a frame with no cause key gives true.
                boolean isOnLine = pushMessage.getCause().equals("user_online") || TextUtils.isEmpty(pushMessage.getCause());//to check whether user online


                pushMessage.setContent(jsonobject.getString("content"));
                // Dispatch runs only after type, cause and content have all been written for this
                // frame.
                if (pushMessage != null && pushMessage.getContent() != null) {
                    dispatchMessage(isOnLine);
                }
            } catch (Exception e) {
                Log.i("explorechest", e.getLocalizedMessage() + "  3");
                e.printStackTrace();
            }
        }
        wl.release();
    }

    /**
     * One instance is reused for every frame: onMessage overwrites its type, cause and content.
     * Work that runs later on the main thread must copy what it needs into locals before posting.
     */
    PushMessage2 pushMessage = new PushMessage2();

    /**
     * Every dispatcher runs for each frame, in this order, with no early return, so a frame that
     * matches conditions in several of them fires several callbacks. For example, a userError
     * frame with cause user_fight_with_stronghold posts gameListener.fight_error with type 1, then
     * gameListener.userError, then fightListener.fight_error.
     */
    private void dispatchMessage(boolean isOnLine) {
        dispatchGameEvents(isOnLine);
        dispatchStrongholdTraining();
        dispatchFight();
        dispatchChestProduce();
        dispatchEnergy();
        dispatchHonor();
        dispatchRecent();
        dispatchMyHolders();
        handleBoot();
    }

    private void handleBoot() {
        // For cause user_boot, the raw content string is saved to AppPrefs as the game guide
        // display value, whatever the frame type.
        if (pushMessage.getCause().equals("user_boot")) {
            AppPrefs.getInstance().setGameGuideDisplay(pushMessage.getContent());
        }
    }

    /**
     * Handles frames for the game screen. The checks are independent ifs rather than else-ifs, so
     * one frame can match more than one. JSON parsing happens on the socket callback thread, and
     * only the parsed values travel to the main thread.
     */
    private void dispatchGameEvents(final boolean isOnLine) {
        if (pushMessage.getType().equals("meChangedUserInfo")) {
            // The cause is copied now because pushMessage may be overwritten by the next frame
            // before the posted task runs.
            final GameUserInfo userInfo = gson.fromJson(pushMessage.getContent(), GameBean.GameUserInfo.class);
            final String cause = pushMessage.getCause();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.updateMyInfo(userInfo, isOnLine, cause);
                }
            });

        }

        if (pushMessage.getType().equals("nearChangedUserInfo")) {
            final GameUserInfo userInfo = gson.fromJson(pushMessage.getContent(), GameBean.GameUserInfo.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (userInfo != null)
                        gameListener.updateNearUserInfo(userInfo, isOnLine);
                }
            });
        }

        // Nearby and look-up results share one handler and both reach updateNearUserInfo as a
        // list. A Gson TypeToken is used so the list elements are built as GameUserInfo.
        if (pushMessage.getType().equals("meNearUsers") || pushMessage.getType().equals("meLookUpUsers")) {
            Type type = new TypeToken<ArrayList<GameUserInfo>>() {
            }.getType();
            final List<GameUserInfo> list = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (list != null)
                        gameListener.updateNearUserInfo(list, isOnLine);
                }
            });
        }

        if (pushMessage.getType().equals("meNearStrongholds") || pushMessage.getType().equals("meLookUpStrongholds")) {
            Type type = new TypeToken<ArrayList<NearStrongholds>>() {
            }.getType();
            final List<NearStrongholds> strongholds = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (strongholds != null)
                        gameListener.updateNearStrongholds(strongholds, isOnLine);
                }
            });
        }

        // The player's own strongholds arrive as a list and go to updateMyStrongHoldes together
        // with the online flag.
        if (pushMessage.getType().equals("meStrongholds")) {
            Type type = new TypeToken<ArrayList<NearStrongholds>>() {
            }.getType();
            final List<NearStrongholds> myStrongholds = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (myStrongholds != null)
                        gameListener.updateMyStrongHoldes(myStrongholds, isOnLine);
                }
            });
        }

        // A single changed or new stronghold goes to the updateNearStrongholds overload that takes
        // the cause string instead of the online flag. A meChangedStrongholdInfo frame with an
        // energy or info-update cause also reaches dispatchEnergy.
        if (pushMessage.getType().equals("nearChangedStrongholdInfo") || pushMessage.getType().equals("meChangedStrongholdInfo") || pushMessage.getType().equals("nearNewStronghold")) {
            final NearStrongholds strongholds = gson.fromJson(pushMessage.getContent(), NearStrongholds.class);
            final String cause = pushMessage.getCause();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                        gameListener.updateNearStrongholds(strongholds, cause);
                }
            });
        }

        if (pushMessage.getType().equals("meNearChests") || pushMessage.getType().equals("meLookUpChests")) {
            Type type = new TypeToken<ArrayList<NearChests>>() {
            }.getType();
            final List<NearChests> chests = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // An empty chest list is not passed on.
                    if (chests.size() > 0 && gameListener != null)
                        gameListener.updateNearChests(chests, isOnLine);
                }
            });
        }
        // The outcome of a stronghold fight arrives as meFightedStrongholdInfo with cause
        // user_fight_with_stronghold.
        if (pushMessage.getCause().equals("user_fight_with_stronghold") && pushMessage.getType().equals("meFightedStrongholdInfo")) {
            final NearStrongholds strongholds = gson.fromJson(pushMessage.getContent(), NearStrongholds.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.battleChangeStrongHolder(strongholds);
                }
            });
        }
        // A meChangedChest frame from a chest fight fires battleChangeChest here and also
        // updateNearChests below, with battleChest true.
        if (pushMessage.getCause().equals("user_fight_with_chest") && pushMessage.getType().equals("meChangedChest")) {
            final NearChests nearChests = gson.fromJson(pushMessage.getContent(), NearChests.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.battleChangeChest(nearChests);
                }
            });
        }
        // battleChest tells the listener whether the change came from a chest fight. For example,
        // nearNewChest with cause chest_produce passes false, and the same frame also reaches the
        // explore notification branch further down and dispatchChestProduce.
        if (pushMessage.getType().equals("nearChangedChest") || pushMessage.getType().equals("meChangedChest") || pushMessage.getType().equals("nearNewChest")) {
            final NearChests chest = gson.fromJson(pushMessage.getContent(), NearChests.class);
            final boolean battleChest = pushMessage.getCause().equals("user_fight_with_chest");
            runOnMainThread(new Runnable() {

                public void run() {
                    gameListener.updateNearChests(chest, battleChest);
                }

            });

        }
        // Fight errors get a type code on the parsed RequestError before delivery: 2 for chest
        // fights here, 1 for stronghold fights and 3 for any other cause below. These errors also
        // reach warnError or userError at the end of this method.
        if (pushMessage.getCause().equals("user_fight_with_chest") && (pushMessage.getType().equals("userError") || pushMessage.getType().equals("warningError"))) {
            RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            error.setType(2);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.fight_error(error);
                }
            });
        }

        // A training error goes to gameListener here and also to trainListener in
        // dispatchStrongholdTraining.
        if (pushMessage.getCause().equals("stronghold_guardian_beast_training") && pushMessage.getType().equals("userError")) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.trainError(error);
                }
            });
        }
        if (pushMessage.getCause().equals("user_fight_with_stronghold") && (pushMessage.getType().equals("userError") || pushMessage.getType().equals("warningError"))) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            error.setType(1);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.fight_error(error);
                }
            });
        }
        if ((pushMessage.getType().equals("userError") || pushMessage.getType().equals("warningError"))
                && !pushMessage.getCause().equals("user_fight_with_chest") && !pushMessage.getCause().equals("user_fight_with_stronghold")) {
            final RequestError requestError = gson.fromJson(pushMessage.getContent(), RequestError.class);
            requestError.setType(3);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.fight_error(requestError);
                }
            });
        }
        // A warning with cause user_connect passes its raw content to userOffLine. The same frame
        // also goes through the type 3 fight_error branch above and warnError below.
        if (pushMessage.getCause().equals("user_connect") && pushMessage.getType().equals("warningError")) {
            final String offLineContent = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.userOffLine(offLineContent);
                }
            });
        }
        if (pushMessage.getType().equals("meAlliance")) {
            // The alliance data is only stored; no listener is notified.
            meAlliance = gson.fromJson(pushMessage.getContent(), GameBean.MeAlliance.class);
        }

        // The posted task reads the battleType field when it runs, not a copy taken here.
        if (pushMessage.getType().equals("meFightBegin")) {
            final String battleInfo = pushMessage.getContent();
            if (pushMessage.getCause().equals("user_fight_with_stronghold")) {
                battleType = 0;
            } else if (pushMessage.getCause().equals("user_fight_with_chest")) {
                battleType = 1;
            }
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.startBattle(battleType, battleInfo);
                }
            });
        }

        //加载游戏时，需要加载游戏配置
        if (pushMessage.getType().equals("clientConfig")) {
            // The config is parsed and stored before the listener is told, so the listener can
            // read the static field at once.
            gameConfig = gson.fromJson(pushMessage.getContent(), GameConfig.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null)
                        gameListener.loadSuccesGameConfig();
                }
            });
        }
        // Navigation start is confirmed by beginMoveSuccess with cause user_move_to, and no
        // payload is passed on.
        if (pushMessage.getCause().equals("user_move_to") && pushMessage.getType().equals("beginMoveSuccess")) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null)
                        gameListener.beginNavigation();
                }
            });
        }
        // A moveGame frame for a move carries a SmallGame payload, which is parsed here.
        if (pushMessage.getCause().equals("user_move_to") && pushMessage.getType().equals("moveGame")) {
            final SmallGame smallGame = gson.fromJson(pushMessage.getContent(), SmallGame.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null)
                        gameListener.moveGame(smallGame);
                }
            });
        }
        // Fight notifications about nearby players are split by cause into a stronghold callback
        // and a chest callback, and the raw content string is handed over unparsed.
        if ((pushMessage.getType().equals("nearFightSuccess") || pushMessage.getType().equals("nearFightFailed") ||
                pushMessage.getType().equals("nearFightBegin") || pushMessage.getType().equals("nearEscapeSuccess")) &&
                pushMessage.getCause().equals("user_fight_with_stronghold")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationForflightResultByHolder(content);
                    }
                }
            });
        }

        if ((pushMessage.getType().equals("nearFightSuccess") || pushMessage.getType().equals("nearFightFailed") ||
                pushMessage.getType().equals("nearFightBegin") || pushMessage.getType().equals("nearEscapeSuccess")) &&
                pushMessage.getCause().equals("user_fight_with_chest")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationForFlightResultByChest(content);
                    }
                }
            });
        }

        // A nearby player's training upgrade notice passes the raw content string.
        if (pushMessage.getType().equals("notifyUpgradeMessage") && pushMessage.getCause().equals("stronghold_guardian_beast_training")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationFornearUserTrianBeastGrade(content);
                    }
                }
            });
        }

        // The *Message types for produced chests and strongholds pass raw strings. The
        // nearNewChest and nearNewStronghold types further down are parsed into objects instead.
        if (pushMessage.getType().equals("nearNewStrongholdMessage") && pushMessage.getCause().equals("chest_produce")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationFornearExploreStrgonHolder(content);
                    }
                }
            });
        }

        if (pushMessage.getType().equals("nearNewChestMessage") && pushMessage.getCause().equals("chest_produce")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationFornearExploreChest(content);
                    }
                }
            });
        }

        // The notice that a nearby player came online is matched by both type and cause, and the
        // raw content is passed on.
        if (pushMessage.getType().equals("nearUserOnlineMessage") && pushMessage.getCause().equals("user_online")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationFornearUsertOnLine(content);
                    }
                }
            });
        }

        // With cause chest_produce, a new chest is parsed here for the notification callback. It
        // is also parsed separately by the branch above and by dispatchChestProduce.
        if (pushMessage.getType().equals("nearNewChest")  && pushMessage.getCause().equals("chest_produce")) {
            final NearChests content = gson.fromJson(pushMessage.getContent(), NearChests.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationForexploreNotificationChest(content);
                    }
                }
            });
        }

        if (pushMessage.getType().equals("nearNewStronghold")  && pushMessage.getCause().equals("chest_produce")) {
            final NearStrongholds content = gson.fromJson(pushMessage.getContent(), NearStrongholds.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.notificationForexploreNotificationHolder(content);
                    }
                }
            });
        }

        // The start of training is matched by type beginTrain with the training cause, and the raw
        // content is passed on.
        if (pushMessage.getType().equals("beginTrain") && pushMessage.getCause().equals("stronghold_guardian_beast_training")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.startTrain(content);
                    }
                }
            });
        }

        // Every warningError and userError frame, whatever its cause, ends at warnError or
        // userError, on top of the cause-specific branches above.
        if (pushMessage.getType().equals("warningError")) {
            final RequestError content = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.warnError(content);
                    }
                }
            });
        }

        if (pushMessage.getType().equals("userError")) {
            final RequestError content = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.userError(content);
                    }
                }
            });
        }

    }

    /**
     * Training frames for trainListener. Each branch requires cause
     * stronghold_guardian_beast_training.
     */
    private void dispatchStrongholdTraining() {
        if (pushMessage.getType().equals("meStrongholdUpgrade") && pushMessage.getCause().equals("stronghold_guardian_beast_training")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (trainListener != null) {
                        trainListener.holderUpGrade(content);
                    }
                }
            });
        }

        if (pushMessage.getType().equals("endTrain") && pushMessage.getCause().equals("stronghold_guardian_beast_training")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (trainListener != null) {
                        trainListener.endTrain(content);
                    }
                }
            });
        }

        if (pushMessage.getCause().equals("stronghold_guardian_beast_training") && pushMessage.getType().equals("userError")) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (trainListener != null) {
                        trainListener.trainError(error);
                    }
                }
            });
        }

    }

    // Posts to the main thread only while a game listener is registered, and runs only if it still
    // is: a game screen that has gone in between gets nothing.
    public void runOnMainThread(final Runnable runnable) {
        // Called both from the socket thread and from tasks already running on the main thread. In
        // the second case, the wrapped work runs one main-loop pass later.
        if (gameListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Fight frames for fightListener. A meFighting frame for either fight cause is parsed into
     * AttachData, and the copied cause tells the listener which kind of fight it belongs to.
     */
    private void dispatchFight() {
        if (pushMessage.getType().equals("meFighting") && (pushMessage.getCause().equals("user_fight_with_stronghold") || pushMessage.getCause().equals("user_fight_with_chest"))) {
            final String cause = pushMessage.getCause();
            final GameBean.AttachData attachData = gson.fromJson(pushMessage.getContent(), GameBean.AttachData.class);


            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null) {
                        fightListener.sendSkillSuccess(cause, attachData);
                    }
                }
            });

        }

        // Escape results are not filtered by cause.
        if (pushMessage.getType().equals("meEscapeFailed")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null) {
                        fightListener.escapeFailed(content);
                    }
                }
            });
        }

        if (pushMessage.getType().equals("meEscapeSuccess")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null) {
                        fightListener.escapeSuccess(content);
                    }
                }
            });
        }

        // User errors for both fight causes go to the same fight_error callback. Unlike in
        // dispatchGameEvents, no type code is set on these RequestError objects, and warnings are
        // not delivered here.
        if (pushMessage.getCause().equals("user_fight_with_stronghold") && pushMessage.getType().equals("userError")) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null) {
                        fightListener.fight_error(error);
                    }
                }
            });
        }

        if (pushMessage.getCause().equals("user_fight_with_chest") && pushMessage.getType().equals("userError")) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null) {
                        fightListener.fight_error(error);
                    }
                }
            });
        }

        // Both fight causes call the same fail or success method with only the raw content, so the
        // cause is not passed to the listener.
        if (pushMessage.getCause().equals("user_fight_with_chest") && pushMessage.getType().equals("meFightFailed")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null)
                        fightListener.fight_fail(content);
                }
            });
        }

        if (pushMessage.getCause().equals("user_fight_with_stronghold") && pushMessage.getType().equals("meFightFailed")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null)
                        fightListener.fight_fail(content);
                }
            });
        }

        if (pushMessage.getCause().equals("user_fight_with_chest") && pushMessage.getType().equals("meFightSuccess")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null)
                        fightListener.fight_success(content);
                }
            });
        }

        if (pushMessage.getCause().equals("user_fight_with_stronghold") && pushMessage.getType().equals("meFightSuccess")) {
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (fightListener != null)
                        fightListener.fight_success(content);
                }
            });
        }
    }

    /**
     * Explore results for exploreListener. Type and content are copied here, and the JSON is
     * parsed later on the main thread.
     */
    private void dispatchChestProduce() {
        if (pushMessage.getCause().equals("chest_produce")) {
            // Read now: the next frame reuses pushMessage before the main thread runs this.
            final String type = pushMessage.getType();
            final String content = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("nearNewStronghold")) {
                        final GameBean.NearStrongholds strongholds = gson.fromJson(content, GameBean.NearStrongholds.class);
                        if (exploreListener != null) {
                            exploreListener.exploreHolder(strongholds);
                        }

                    }
                    // A new chest is delivered through a second runOnMainThread post, so
                    // exploreChest runs in a later main-loop pass than the stronghold branch
                    // would.
                    if (type.equals("nearNewChest")) {
                        final NearChests chest = gson.fromJson(content, NearChests.class);
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (exploreListener != null) {
                                    exploreListener.exploreChest(chest);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Energy and stronghold-info results for exploreListener's sibling energyListener, chosen by
     * cause. Success frames are of type meChangedStrongholdInfo, which dispatchGameEvents also
     * sends to updateNearStrongholds.
     */
    private void dispatchEnergy() {
        if (pushMessage.getCause().equals("stronghold_gather_energy") && pushMessage.getType().equals("meChangedStrongholdInfo")) {
            final GameBean.NearStrongholds strongholds = gson.fromJson(pushMessage.getContent(), GameBean.NearStrongholds.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.gather_energy_success(strongholds);
                    }
                }
            });

        }

        if (pushMessage.getCause().equals("stronghold_gather_energy") && (pushMessage.getType().equals("warningError") || pushMessage.getType().equals("userError"))) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.gather_energy_error(error);
                    }
                }
            });
        }

        if (pushMessage.getCause().equals("stronghold_fill_energy") && (pushMessage.getType().equals("userError") || pushMessage.getType().equals("warningError"))) {
            final RequestError error = gson.fromJson(pushMessage.getContent(), RequestError.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.fill_energy_error(error);
                    }
                }
            });
        }

        if (pushMessage.getCause().equals("stronghold_fill_energy") && pushMessage.getType().equals("meChangedStrongholdInfo")) {
            final NearStrongholds nearStrongholds = gson.fromJson(pushMessage.getContent(), NearStrongholds.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.fill_energy_success(nearStrongholds);
                    }
                }
            });

        }

        // Info-update errors pass the raw string rather than a parsed RequestError.
        if (pushMessage.getCause().equals("stronghold_info_update") && pushMessage.getType().equals("userError")) {
            final String errorContent = pushMessage.getContent();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.updateStrongHolderInfoError(errorContent);
                    }
                }
            });
        }

        if (pushMessage.getCause().equals("stronghold_info_update") && pushMessage.getType().equals("meChangedStrongholdInfo")) {
            final NearStrongholds nearStrongholds = gson.fromJson(pushMessage.getContent(), NearStrongholds.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (energyListener != null) {
                        energyListener.updateStrongHolderInfo(nearStrongholds);
                    }
                }
            });
        }
    }

    /**
     * The ranking list is parsed into GameUserInfo elements through a TypeToken and goes only to
     * honorListener.
     */
    private void dispatchHonor() {
        if (pushMessage.getCause().equals("obtain_ranked_users")&& pushMessage.getType().equals("rankedUsers")) {
            Type type = new TypeToken<ArrayList<GameUserInfo>>() {
            }.getType();
            final List<GameUserInfo> userInfos = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (honorListener != null) {
                        honorListener.onRankedUsers(userInfos);
                    }
                }
            });
        }
    }

    private void dispatchRecent() {
        // Only the cause is checked, not the type, so any frame with cause gather_near_strongholds
        // is parsed as a stronghold list.
        if (pushMessage.getCause().equals("gather_near_strongholds")) {
            Type type = new TypeToken<ArrayList<NearStrongholds>>() {
            }.getType();
            final List<NearStrongholds> recentStrongHolds = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (recentListener != null) {
                        recentListener.onRecentStrongholds(recentStrongHolds);
                    }
                }
            });
        }

        // Any frame with cause gather_near_users is parsed as a user list, whatever its type.
        if (pushMessage.getCause().equals("gather_near_users")) {
            Type type = new TypeToken<ArrayList<GameUserInfo>>() {
            }.getType();
            final List<GameUserInfo> users = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (recentListener != null) {
                        recentListener.onRecentUsers(users);
                    }
                }
            });
        }
    }

    private void dispatchMyHolders() {
        // Any frame with cause gather_me_strongholds is parsed as the player's own stronghold
        // list, whatever its type.
        if (pushMessage.getCause().equals("gather_me_strongholds")) {
            Type type = new TypeToken<ArrayList<NearStrongholds>>() {
            }.getType();
            final List<NearStrongholds> strongHolds = gson.fromJson(pushMessage.getContent(), type);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (myHolderListener != null) {
                        myHolderListener.onMyStrongholds(strongHolds);
                    }
                }
            });
        }
    }

    /**
     * Binary frames are ignored; only text frames are processed.
     */
    @Override
    public synchronized void onMessage(byte[] bs) {

    }

    /**
     * Returned from onBind. Bound clients call getService to reach the running instance and its
     * setters.
     */
    public class PushBinder extends Binder {

        public PushService getService() {

            return PushService.this != null ? PushService.this : null;

        }
    }
}
