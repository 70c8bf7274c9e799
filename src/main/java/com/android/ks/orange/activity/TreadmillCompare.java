/*
 * Shows how the user's treadmill result compares with other users, reading a ranking JSON document
 * from the local cache rather than the network. The "type" extra picks the list of users ahead of
 * the user (0) or behind the user (1), and also sets the title. The "isonce" extra picks which
 * cached document is read. After the list is parsed, updateRankView switches between the ranked
 * and empty layouts, loadUserInfo fills in the user's own row, and then the RecyclerView is given
 * whatever userList holds. A JSONException is logged and skips the remaining steps of the try
 * block.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.CompareAdapter;
import com.android.ks.orange.adapter.DividerItemDecoration;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.BorderImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TreadmillCompare extends BaseActivity {

    /**
     * 0 selects the users ranked before the user and 1 selects those after; it is set once from
     * the intent.
     */
    int type;
    int period;
    private JSONArray userList = null;
    private RecyclerView recyclerView;

    private CompareAdapter rankAdapter;

    private ImageView levelIcon, firstIcon, trendIcon, rankIcon;
    BorderImageView avatar;
    TextView nickname, tipText, stepText;
    LinearLayout noDataLayout;

    String historyJson;
    RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_treadmillcompare);
        ActionBarHelper actionBarHelper = new ActionBarHelper(this, new View.OnClickListener() {

            @SuppressWarnings("ResourceType")
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);

        type = getIntent().getIntExtra("type", 0);

        // period 0 reads the "onceTreadmill" cache and 1 reads "weekTreadmill"; any other value
        // leaves userList null.
        period = getIntent().getIntExtra("isonce", 0);

        // Any type other than 0 or 1 sets no title here.
        if (type == 0) {
            actionBarHelper.setTitle(R.string.them_more_me, this);
        } else if (type == 1) {
            actionBarHelper.setTitle(R.string.me_more_them, this);
        }
        rootLayout = findViewById(R.id.rv);
        tipText = findViewById(R.id.tip);

        firstIcon = findViewById(R.id.icon_first);
        trendIcon = findViewById(R.id.iv);
        noDataLayout = findViewById(R.id.llt_no_data);
        rankIcon = findViewById(R.id.iv_rank);
        avatar = findViewById(R.id.avatar);
        try {

            if (period == 0) {
                historyJson = CacheManager.getInstance().getCached("onceTreadmill");// 拿本地缓存
                if (type == 0) {
                    // getJSONArray throws a JSONException when the key is absent, which jumps
                    // straight to the catch and leaves userList null.
                    userList = new JSONObject(historyJson).getJSONArray("beforeMeUserList");
                    updateRankView();
                } else {
                    userList = new JSONObject(historyJson).getJSONArray("afterMeUserList");
                    updateRankView();
                }
            } else if (period == 1) {
                historyJson = CacheManager.getInstance().getCached("weekTreadmill");
                if (type == 0) {
                    userList = new JSONObject(historyJson).getJSONArray("beforeMeUserList");
                    updateRankView();
                } else {
                    userList = new JSONObject(historyJson).getJSONArray("afterMeUserList");
                    updateRankView();

                }
            }
            // Runs after the list branch and reads historyJson again for the step count, so it
            // depends on historyJson having been read above.
            loadUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.id_recyclerview);
        // userList may still be null here when parsing failed; it is passed to the adapter
        // unchanged, together with type.
        rankAdapter = new CompareAdapter(this, type, userList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rankAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setItemListener();

    }

    @Override
    public void OnColorChanged(int color) {
    }

    private void updateRankView() {
        if (userList != null && userList.length() > 0) {
            // With a non-empty list, firstIcon is shown only for the after-me list.
            if (type == 1) {
                firstIcon.setVisibility(View.VISIBLE);
            } else {
                firstIcon.setVisibility(View.GONE);
            }
            // setPadding takes pixels, so these are raw pixel values, not dp.
            rootLayout.setPadding(72, 0, 72, 0);
        } else {

            // An empty list means no one is ahead (type 0) or no one is behind (other types), so
            // the user is shown as first or as last.
            noDataLayout.setVisibility(View.VISIBLE);
            trendIcon.setVisibility(View.INVISIBLE);
            rootLayout.setPadding(72, 0, 36, 0);

            firstIcon.setVisibility(View.VISIBLE);
            if (type == 0) {
                tipText.setText(getString(R.string.me_first));
                rankIcon.setImageResource(R.drawable.icon_trophy);
            } else {
                tipText.setText(getString(R.string.me_last));
                rankIcon.setImageResource(R.drawable.icon_ranking);
            }
        }
    }

    private void loadUserInfo() {
        nickname = findViewById(R.id.nickname);
        stepText = findViewById(R.id.step);
        levelIcon = findViewById(R.id.level);
        try {
            Object[] info = new SportsDao().getHonorInfo();
            // The level image URL is element 3 of the honor info, and it is read only when the
            // array has more than three elements.
            if (info != null && info.length > 3) {
                ImageLoader2.loadImageForActivity(this, info[3].toString(), levelIcon);
            }
            ImageLoader2.loadAvatar(this, CacheManager.getInstance().getString("imageUrl"),
                    avatar);
            nickname.setText(CacheManager.getInstance().getString("nickName"));
            stepText.setText(
                    (int) new JSONObject(historyJson).optDouble("step") + "");
            // Shows the up arrow for the after-me list and the down arrow otherwise.
            if (type == 1) {
                trendIcon.setImageResource(R.drawable.icon_up);
            } else {
                trendIcon.setImageResource(R.drawable.icon_down);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setItemListener() {
        rankAdapter.setItemListener(new CompareAdapter.OnItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {

            }

        });
    }
}
