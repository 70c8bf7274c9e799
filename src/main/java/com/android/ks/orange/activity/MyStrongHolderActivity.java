/*
 * Shows the strongholds the user holds in a location game, sorted by distance from the user.
 * onCreate registers the activity as the game service's holder listener, and bindViews sends a
 * websocket query built from the user's coordinates while a loading dialog shows. The reply
 * arrives in onMyStrongholds, which swaps in the returned list and calls fillHolderAdapter to
 * compute each distance, sort ascending and rebind the list. Tapping a row stores that stronghold
 * and an operate code of 1 on SportGameActivity before opening GameStrongHolderActivity. The
 * activity shares myInfo, myLocation, transHolder, operate and the service's listener slot with
 * SportGameActivity, and onDestroy clears the slot.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.bean.GameBean.RequestParam;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.web.GameCallbacks;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的据点
 */
public class MyStrongHolderActivity extends BaseActivity implements GameCallbacks.MyHolderListener{

    private ListView holderList;
    private RadioGroup operateGroup;
    private TextView displayText;
    private ImageView backButton;
    private TextView exploreText;
    private LinearLayout emptyView;
    private ProgressDialog loadDialog;
    private GameUserInfo userInfo;//用户的信息
    private HolderAdapter adapter;
    private SportGameActivity sportActivity;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static MyStrongHolderActivity instance = null;
    public static MyStrongHolderActivity getInstance() {
        return instance;
    }
    /**
     * Becomes true in onResume and false only in onDestroy, not in onPause, so it stays true while
     * the screen is paused behind another one.
     */
    public static boolean isActive = false;
    private List<NearStrongholds> holders = new ArrayList<NearStrongholds>();//查询我的据点返回的据点信息
    /**
     * Keeps at least one integer digit and exactly two decimals, e.g. 2500 m / 1000 = 2.5 formats
     * as "2.50".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#0.00");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        ActivityStack.trackActivity(this);
        // Registration must come before bindViews sends the request, so that the reply reaches
        // onMyStrongholds.
        SportGameActivity.getInstance().mService.setMyHolderListener(this);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_holder);
        instance = this;
        sportActivity = SportGameActivity.getInstance();
        // userInfo must be set before bindViews, because requestStrongHolder reads its
        // coordinates.
        userInfo = sportActivity.myInfo;
        bindViews();
        setListeners();
    }
    
    /**
     * 事件监听器
     */
    private void setListeners(){
        operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the my-holder button is handled; selecting it binds a fresh adapter over
                // the current holders list, and other ids change nothing.
                if(checkedId == R.id.rb_my_holder){//我的据点
                    displayText.setText(R.string.no_my_holder);
                    adapter = new HolderAdapter(holders);//初始化适配器
                    holderList.setAdapter(adapter);
                    exploreText.setVisibility(View.INVISIBLE);
                }
            }
        });
        exploreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps this screen out of the back stack once ExploreActivity
                // opens.
                finish();
                startActivity(new Intent(MyStrongHolderActivity.this, ExploreActivity.class));
            }
        });
        
        holderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes holders directly, which matches the rows because
                // fillHolderAdapter builds the adapter on this same list reference.
                sportActivity.transHolder = holders.get(position);
                // The same value goes both into the shared field and into the intent extra, so
                // GameStrongHolderActivity can read it from either.
                sportActivity.operate = 1; //用户操作的据点
                Intent intent = new Intent(MyStrongHolderActivity.this, GameStrongHolderActivity.class);
                intent.putExtra("operate", sportActivity.operate);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void bindViews(){
        operateGroup = findViewById(R.id.rg_operate);
        backButton = findViewById(R.id.iv_game_back);
        holderList = findViewById(R.id.lv_point);
        exploreText = findViewById(R.id.tv_explore);
        displayText = findViewById(R.id.tv_explore_display);
        emptyView = findViewById(R.id.line_no_holder);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is sent last, after every view is bound, so the reply can fill the list and
        // dismiss the dialog.
        requestStrongHolder();
    }
    
    public void requestStrongHolder(){
        // Kept in loadDialog so that fillHolderAdapter can dismiss it when the reply arrives.
        loadDialog = AppUtils.showNoBgLoadingDialog(this, false, null, null);
        // Coordinates are stored longitude first, so index 1 is passed as LatLng's latitude and
        // index 0 as its longitude.
        RequestParam me = GameRequests.gatherMeStrongholds(new LatLng(
                userInfo.getLoc().getCoordinates().get(1),
                userInfo.getLoc().getCoordinates().get(0)));
        sportActivity.sendWebSocketRequest(me);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        isActive = false;
        SportGameActivity.getInstance().mService.setMyHolderListener(null);
    }
       
    /**
     * 计算据点距离并按距离排序后刷新列表
     */
    public void fillHolderAdapter(){//根据用户所在位置，计算出用户距离所有的据点的距离
        
        // loadDialog is set by requestStrongHolder, which runs from onCreate before any reply can
        // arrive.
        loadDialog.dismiss();
        for(int i =0;i<holders.size();i++){
            NearStrongholds nearHolder = holders.get(i);
            LatLng locPoint = new LatLng(nearHolder.getLoc().getCoordinates().get(1),
                    nearHolder.getLoc().getCoordinates().get(0));
            // DistanceUtil returns the distance in metres between the user's current location and
            // the stronghold; the value is stored on the item for sorting and display.
            double dis = DistanceUtil.getDistance(sportActivity.myLocation, locPoint);
            nearHolder.setDistance(dis);
            holders.set(i, nearHolder);
        }
        
        // Bubble sort by ascending distance: each outer pass moves the largest remaining distance
        // to the end, so the inner bound shrinks by i. Example [300, 50, 1200]: pass 0 swaps 300
        // and 50 to give [50, 300, 1200], and pass 1 swaps nothing. Equal distances are never
        // swapped, so their order is kept.
        for(int i = 0;i<holders.size();i++){
            for(int k = 0;k<holders.size()-1-i;k++){
                if(holders.get(k).getDistance()>holders.get(k+1).getDistance()){
                    NearStrongholds nearStrongholds = holders.get(k);
                    holders.set(k, holders.get(k+1));
                    holders.set(k+1, nearStrongholds);
                }
            }
        }
        //初始化适配器
        adapter = new HolderAdapter(holders);
        holderList.setAdapter(adapter);
        // ListView shows emptyView instead of rows when the adapter has zero items, e.g. when the
        // reply is an empty list.
        holderList.setEmptyView(emptyView);
        exploreText.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void OnColorChanged(int mColor) {
        
    }
    
    @Override
    public void onMyStrongholds(List<NearStrongholds> holds) {
        // The reference is replaced rather than filled in place. An adapter built earlier still
        // holds the old list, which is why fillHolderAdapter creates a new adapter.
        holders = holds;
        fillHolderAdapter();
    }
    /**
     * 列表的适配器
     */
    class HolderAdapter extends BaseAdapter{
        /**
         * The adapter keeps the reference it is given, not a copy, so it reads whatever list was
         * current when it was built.
         */
        private List<NearStrongholds> holders;
        public HolderAdapter(List<NearStrongholds> holders){
            this.holders = holders;
        }
        
        @Override
        public int getCount() {
            return holders.size();
        }
        @Override
        public Object getItem(int position) {
            return holders.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NearStrongholds dataItem = holders.get(position);
            ViewHolder viewHolder = null;
            // A row view is inflated and its child views looked up only once; recycled rows get
            // their ViewHolder back from the tag.
            if(convertView==null){
                convertView = LayoutInflater.from(MyStrongHolderActivity.this).inflate(R.layout.point_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = convertView.findViewById(R.id.iv_avatar);
                viewHolder.nameText = convertView.findViewById(R.id.tv_point_name);
                viewHolder.occupierText = convertView.findViewById(R.id.tv_occupyNickName);
                viewHolder.distanceText = convertView.findViewById(R.id.tv_distance);
                viewHolder.gradeText = convertView.findViewById(R.id.tv_holder_grade);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String holderState = dataItem.getStateText(MyStrongHolderActivity.this);
            // The state text is wrapped in parentheses only when it is non-empty, giving
            // "Name(state)" or just "Name".
            if(!TextUtils.isEmpty(holderState))
                holderState = "(" + dataItem.getStateText(MyStrongHolderActivity.this)+ ")";
            viewHolder.nameText.setText(dataItem.getName()+ holderState);
            viewHolder.gradeText.setText("LV." + dataItem.getGrade());
            
            // "-1" means unowned. If getOwnerId throws, the value stays "-1" and the row shows
            // that nobody occupies the stronghold.
            String ownerid = "-1";
            try {
                ownerid = dataItem.getOwnerId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置距离
            if(dataItem.getDistance() > 1000){
                viewHolder.distanceText.setText(distanceFormat.format(dataItem.getDistance()/1000) + "km");
            }else{
                viewHolder.distanceText.setText((int)dataItem.getDistance()  +"m");
            }
            //有人占领时显示占领者昵称，否则显示无人占领
            if(!TextUtils.isEmpty(ownerid) && !"-1".equals(ownerid)){
                viewHolder.avatar.setImageResource(R.drawable.point_no_occupy);
                String occupierLabel  = null;
                // Names longer than 6 characters are cut to their first 5 plus "...", so a
                // 7-character name shows 5 characters; a 6-character name is kept whole.
                if(dataItem.getOwnerName().length() > 6){
                    occupierLabel = dataItem.getOwnerName().substring(0, 5) + "...";
                }else{
                    occupierLabel = dataItem.getOwnerName();
                }
                occupierLabel += getString(R.string.occupy);
                SpannableString spannableString = new SpannableString(occupierLabel);

                // The label is split where the owner name ends: the name part is opaque white and
                // the appended occupy text uses point_list_head_color.
                spannableString.setSpan(new ForegroundColorSpan(0xffffffff), 0, occupierLabel.length() - getString(R.string.occupy).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor((R.color.point_list_head_color))), occupierLabel.length() - getString(R.string.occupy).length(), occupierLabel.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                viewHolder.occupierText.setText(spannableString);
            }else{
                viewHolder.occupierText.setText(R.string.no_person_occupy);
                viewHolder.occupierText.setTextColor(getResources().getColor(R.color.point_list_head_color));
            }
            // The final avatar always comes from the stronghold's state image, whichever branch
            // ran above.
            viewHolder.avatar.setImageResource(dataItem.getHolderStateImage());
            return convertView;
        }
    }
    
    /**
     * Holds a row's child views so getView can refill a recycled row without calling findViewById
     * again.
     */
    class ViewHolder{
        private TextView nameText;
        private TextView occupierText;
        private ImageView avatar;
        private TextView distanceText;    
        private TextView gradeText;
    }
}
