/*
 * Shows a grid of sport tiles (health, treadmill, spinning, plank, game race, seesaw) built from a
 * JSON array of items, each carrying id, name, value and unit. The first inflate starts
 * fetchSportData on a worker thread, which stores the array in CacheManager under "sportdata" and
 * posts MSG_LOAD to messageHandler. onResume posts the cached copy the same way. On the handler's
 * thread updateSportData animates each matching RiseNumberTextView from its shown number to the
 * new value and then shows or hides each tile. Tile clicks open the matching activity, and the
 * game tile first goes through a storage-permission check.
 */
package com.android.ks.orange.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.FlatplateSsupportActivity;
import com.android.ks.orange.activity.HealthyActivity;
import com.android.ks.orange.activity.LoadWebViewActivity;
import com.android.ks.orange.activity.SeesawGameActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.activity.TreadmillActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.MapUtils;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.RiseNumberTextView;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportFragment extends PageTrackingFragment implements View.OnClickListener {
    LinearLayout healthLayout;
    LinearLayout treadmillLayout;
    LinearLayout spinningLayout;
    LinearLayout flatLayout;
    LinearLayout gameLayout;
    LinearLayout seesawLayout;
    private TextView healthUnitText;
    private TextView treadmillUnitText;
    private TextView spinningUnitText;
    private TextView flatUnitText;
    private TextView flatGameUnitText;
    private TextView seesawGameUnitText;
    private TextView healthNameText;
    private TextView treadmillNameText;
    private TextView spinningNameText;
    private TextView flatNameText;
    private TextView gameNameText;

    private RiseNumberTextView healthValueView;
    private RiseNumberTextView treadmillStepView;
    private RiseNumberTextView spinningStepView;
    private RiseNumberTextView flatStepView;
    private RiseNumberTextView flatGameView;
    private RiseNumberTextView seesawGameView;

    private View rootView;
    private DecimalFormat decimalFormat=new DecimalFormat("##0.0");

    /**
     * Tile presence flags, set by updateSportData when an item with the matching id arrives; this
     * class only ever sets them to true, so a tile shown once stays shown for the fragment's life.
     */
    private boolean hasHealth;
    private boolean hasTreadmill;
    private boolean hasSpinning;
    private boolean hasPlank;
    private boolean hasGameRace;
    private boolean hasSeesaw;

    /**
     * The only message code the handler acts on; its obj must be the JSONArray of tile items, or
     * the cast fails.
     */
    private final static int MSG_LOAD = 0;
    /**
     * Static handle to the live fragment, set in initViews and cleared in onDestroy, so it is null
     * before the view is wired and after destruction.
     */
    private static SportFragment instance;

    /**
     * Created with the looper of the thread that constructs the fragment, so updateSportData,
     * which touches views, runs there and not on the fetch thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    JSONArray magnetArray = (JSONArray) msg.obj;
                    updateSportData(magnetArray);
                    break;
            }
        }
    };

    /**
     * May return null, so callers must check it before use.
     */
    public static SportFragment getInstance() {
        return instance;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in rootView, so the network fetch starts only on
        // the first inflate; later view rebuilds rely on onResume replaying the cache.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_sport,null);
            fetchSportData();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs getView(), which is only non-null once onCreateView has returned
        // rootView, so the wiring is done here and not in onCreateView.
        initViews();
    }

    private void initViews() {
        ActionBarHelper abh = new ActionBarHelper(getView(),null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoadWebViewActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        abh.setTitle(R.string.main_sport, getActivity());
        abh.setRightIcon(R.drawable.icon_history);
        super.setPageName(AppUtils.getStringById(R.string.main_sport));
        // Publishing the instance only after the action bar is set up means getInstance() callers
        // never see a fragment before its view exists.
        instance = this;
        healthLayout = getView().findViewById(R.id.sport_health);
        healthLayout.setOnClickListener(this);
        treadmillLayout = getView().findViewById(R.id.sport_treadmill);
        treadmillLayout.setOnClickListener(this);
        healthUnitText = getView().findViewById(R.id.sport_health_unit);
        spinningUnitText = getView().findViewById(R.id.sport_spinning_step_unit);
        flatUnitText = getView().findViewById(R.id.sport_flat_step_unit);
        flatGameUnitText = getView().findViewById(R.id.sport_flat_step_unit_game);
        seesawGameUnitText = getView().findViewById(R.id.sport_sesssaw_unit_game);
        healthValueView = getView().findViewById(R.id.sport_health_value);
        spinningStepView = getView().findViewById(R.id.sport_spinning_step);
        flatStepView = getView().findViewById(R.id.sport_flat_step);
        flatGameView = getView().findViewById(R.id.sport_flat_game);
        seesawGameView = getView().findViewById(R.id.sport_seesaw_game);
        treadmillUnitText = getView().findViewById(R.id.sport_treadmill_step_unit);
        healthNameText = getView().findViewById(R.id.sport_health_name);
        treadmillNameText = getView().findViewById(R.id.sport_treadmill_name);
        spinningNameText = getView().findViewById(R.id.sport_spinning_name);
        flatNameText = getView().findViewById(R.id.sport_flat_name);
        gameNameText = getView().findViewById(R.id.sport_game_name);
        treadmillStepView = getView().findViewById(R.id.sport_treadmill_step);
        spinningLayout = getView().findViewById(R.id.sport_spinning);
        spinningLayout.setOnClickListener(this);
        flatLayout = getView().findViewById(R.id.sport_flat);
        flatLayout.setOnClickListener(this);
        gameLayout = getView().findViewById(R.id.sport_game);
        seesawLayout = getView().findViewById(R.id.seesaw_game);
        gameLayout.setOnClickListener(this);
        seesawLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed fragment and its views reachable.
        instance = null;
    }

    /**
     * On platforms with runtime permissions the game starts only if WRITE_EXTERNAL_STORAGE is
     * already held; otherwise the permission is requested and nothing starts here. On older
     * platforms the map style is set and the game starts at once.
     */
    public void checkPermissionAndStart(){
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (PermissionHelper.getInstance(getActivity().getApplicationContext()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MapUtils.setCustomMapStyle(KSApplication.getInstance().getBaiduMapCustomStyle());
                startSportGame();
            } else {
                PermissionHelper.getInstance(getActivity().getApplicationContext()).requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else{
            MapUtils.setCustomMapStyle(KSApplication.getInstance().getBaiduMapCustomStyle());
            startSportGame();
        }
    }

    /**
     * For each item the id picks the tile; items with other ids are ignored. A JSONException stops
     * the loop and also skips the visibility pass below, so tiles keep their previous visibility.
     */
    private void updateSportData(JSONArray magnetArray){
        try {
            int len = magnetArray.length();
            for(int i=0;i<len;i++){
                JSONObject magnetObj=magnetArray.getJSONObject(i);
                String name=magnetObj.optString("name");
                int value=magnetObj.optInt("value");
                String unit=magnetObj.optString("unit");
                String id=magnetObj.optString("id");
                if("treadmill".equals(id)){
                    //跑步机
                    hasTreadmill=true;
                    // The animation starts from the number already on screen: text "12.5" gives
                    // 12, and non-numeric text such as an empty view gives 0, so the first load
                    // counts up from zero.
                    int v=StringUtils.isNumeric(treadmillStepView.getText().toString())? (int)Float.parseFloat
                            (treadmillStepView.getText().toString()):0;
                    treadmillStepView.setRange(v,value);
                    treadmillStepView.start();
                    treadmillUnitText.setText(unit);
                    treadmillNameText.setText(name);

                }else if("isHealth".equals(id)){
                    //心率
                    hasHealth=true;
                    int v=StringUtils.isNumeric(healthValueView.getText().toString())?(int)Float.parseFloat
                            (healthValueView.getText().toString()):0;
                    healthValueView.setRange(v,value);
                    healthValueView.start();
                    healthUnitText.setText(unit);
                    healthNameText.setText(name);

                }else if("spinning".equals(id)){
                    //车轮
                    int v1=(int)Math.round(magnetObj.getDouble("value"));
                    hasSpinning=true;
                    int v=StringUtils.isNumeric(spinningStepView.getText().toString())?(int)Float.parseFloat
                            (spinningStepView.getText().toString()):0;
                    // The spinning value is read with getDouble and rounded, so 3.6 becomes 4
                    // where optInt would give 3; a missing or non-numeric value throws and ends
                    // the whole update.
                    spinningStepView.setRange(v,v1);
                    spinningStepView.start();
                    spinningUnitText.setText(unit);
                    spinningNameText.setText(name);

                }else if("plank".equals(id)){
                    //板支撑
                    hasPlank=true;
                    flatUnitText.setText(unit);
                    // Plank and seesaw read their current text as an int and animate only for a
                    // positive value that differs from it, so a value of 0 leaves the old number
                    // on screen.
                    int temp = Integer.parseInt(flatStepView.getText().toString());
                    if (value > 0) {
                        if (value != temp) {
                            flatStepView.setRange(temp, value);
                            flatStepView.start();
                        }
                    }
                    flatNameText.setText(name);

                }else if("gamerace".equals(id)){
                    //游戏
                    hasGameRace=true;
                    int v1=StringUtils.isNumeric(flatGameView.getText().toString())?(int)Float.parseFloat
                            (flatGameView.getText().toString()):0;
                    flatGameView.setRange(v1,value);
                    flatGameView.start();
                    flatGameUnitText.setText(unit);
                    gameNameText.setText(name);
                }else if("seesaw".equals(id)){
                    //跷跷板
                    hasSeesaw = true;
                    seesawGameUnitText.setText(unit);
                    int temp = Integer.parseInt(seesawGameView.getText().toString());
                    if (value > 0) {
                        if (value != temp) {
                            seesawGameView.setRange(temp, value);
                            seesawGameView.start();
                        }
                    }
                }
            }
            // Visibility is applied after all items are read, so a tile whose id never appeared in
            // any update so far stays gone.
            if(hasHealth){
                healthLayout.setVisibility(View.VISIBLE);
            }else{
                healthLayout.setVisibility(View.GONE);
            }
            if(hasTreadmill){
                treadmillLayout.setVisibility(View.VISIBLE);
            }else{
                treadmillLayout.setVisibility(View.GONE);
            }
            if(hasSpinning){
                spinningLayout.setVisibility(View.VISIBLE);
            }else{
                spinningLayout.setVisibility(View.GONE);
            }
            if(hasPlank){
                flatLayout.setVisibility(View.VISIBLE);
            }else{
                flatLayout.setVisibility(View.GONE);
            }
            if(hasGameRace){
                gameLayout.setVisibility(View.VISIBLE);
            }else{
                gameLayout.setVisibility(View.GONE);
            }
            if (hasSeesaw) {
                seesawLayout.setVisibility(View.VISIBLE);
            } else {
                seesawLayout.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Replays the last cached array each time the page resumes, so figures fetched while
            // the page was away, or after the plank page returns, reach the views.
            Message msg=messageHandler.obtainMessage();
            msg.what=MSG_LOAD;
            String content=CacheManager.getInstance().getValue("sportdata");
            // With no cached data yet, nothing is posted and the page waits for fetchSportData's
            // own message.
            if(!TextUtils.isEmpty(content)){
                JSONArray jsonArray = new JSONArray(content);
                msg.obj=jsonArray;
                messageHandler.sendMessage(msg);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.sport_health:
                intent = new Intent(getActivity(), HealthyActivity.class);
                // The health page receives the number currently shown, parsed as a float, not the
                // raw server value.
                intent.putExtra("healthValue",Float.parseFloat(healthValueView.getText().toString()));
                startActivity(intent);
                break;
            case R.id.sport_treadmill:
                intent = new Intent(getActivity(), TreadmillActivity.class);
                startActivity(intent);
                break;
            case R.id.sport_spinning:
                // The bike screen is opened only on devices reporting Bluetooth LE; otherwise a
                // short toast explains why nothing opens.
                if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                    Toast.makeText(getActivity(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                }else {
                    getActivity().startActivity(new Intent(getActivity(), BicycleActivity.class));
                }
                break;
            case R.id.sport_flat:
                intent = new Intent(getActivity(), FlatplateSsupportActivity.class);
                intent.putExtra("value",flatStepView.getText().toString());
                // Started for a result with request code 1 so onActivityResult can fetch the tiles
                // again when the plank page closes.
                startActivityForResult(intent, 1);
                break;
            case R.id.sport_game:
                // While BicycleActivity has a live instance the game is refused with a toast, so
                // the two cannot run together.
                if (BicycleActivity.getInstance() != null) {
                    AppUtils.showSingleToast(AppUtils.getStringById(R.string.you_use_bike_device_no_use_game_sport));
                } else {
                    checkPermissionAndStart();
                }
                break;
            case R.id.seesaw_game:
                intent = new Intent(getActivity(), SeesawGameActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void startSportGame(){
        Intent intent = new Intent(getActivity(), SportGameActivity.class);
        // The game gets the game-race tile's displayed number, parsed as a double and truncated to
        // int, under the extra key "energey".
        intent.putExtra("energey", (int)Double.parseDouble(flatGameView.getText().toString()));

        startActivity(intent);
    }

    /**
     * Runs the request off the main thread; results reach the views only through messageHandler.
     */
    private void fetchSportData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The access token goes in the query string of the magnet-list endpoint.
                    String url=ApiUrls.SPORT_MAGNET_LIST+"?access_token="+AppPrefs.getInstance().getAccessTokenPwd();
                    String result=HttpClientManager.getBodyStatic(url);
                    DebugLog.logError(result);
                    Log.i("Sgetetet",result);
                    if(!TextUtils.isEmpty(result)){
                        JSONObject resultObj=new JSONObject(result);
                        if(resultObj!=null){
                            JSONArray topicArray=resultObj.getJSONArray("magnetList");
                            // An empty or absent "magnetList" leaves both cache and screen
                            // untouched; a missing key throws JSONException, which is only logged.
                            if(topicArray!=null&&topicArray.length()>0){
                                //缓存起来
                                Message msg=messageHandler.obtainMessage();
                                msg.what=MSG_LOAD;
                                msg.obj=topicArray;
                                // The array is cached before the message is sent, so a later
                                // onResume replays the same data the handler is about to draw.
                                CacheManager.getInstance().store("sportdata", topicArray.toString(), DateUtils.getCurrentTimeMillis());
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK opens the bike screen. Back from the plank page
        // (request 1) the tiles are fetched again, so the plank the page recorded shows.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(getActivity(), BicycleActivity.class));
            }
        } else if (requestCode == 1) {
            fetchSportData();
        }
    }
}
