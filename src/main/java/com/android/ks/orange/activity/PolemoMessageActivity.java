/*
 * Lists the stored messages for the current account in a swipeable list. Tapping a row opens the
 * detail screen, and the adapter's own item callback deletes a message. onCreate must call
 * initViews, initData and initListeners in that order, because the data step needs the list and
 * DAO, and the listeners need the adapter that initData builds. A static instance, set in onCreate
 * and cleared in onDestroy, lets other code reach the live screen. After each read mark or delete,
 * refreshPolemListData reloads the list and asks MainActivity, if alive, to run
 * checkPomeloMessgeIsVisible.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.PolemoAdapter;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.SwipeListView;

import java.util.List;

public class PolemoMessageActivity extends BaseActivity {
    PolemoAdapter adapter;
    private SwipeListView listView;
    private List<PolemoMessage> messages;
    private TextView emptyView;
    private SportsDao messageDao;

    /**
     * Non-null only while the activity is between onCreate and onDestroy, so callers of
     * getInstance must handle null.
     */
    private static PolemoMessageActivity instance = null;

    public static PolemoMessageActivity getInstance() {
        return instance;
    }

    @Override
    public void OnColorChanged(int mColor) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_polemo_message);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initViews() {
        emptyView = this.findViewById(R.id.tv_no_polemo_message);
        messageDao = new SportsDao();
        new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolemoMessageActivity.this.finish();
            }
        }, null).setTitle(R.string.small_polemo_message, this);
        listView = this.findViewById(R.id.lv_polemo);

    }

    private void initData() {
        // With no messages for the account, the list shows the tv_no_polemo_message view instead
        // of rows.
        listView.setEmptyView(emptyView);
        messages = messageDao.getMessages(AppPrefs.getInstance().getAccountId());
        adapter = new PolemoAdapter(this, messages, listView.getRightViewWidth());
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PolemoMessage message = messages.get(position);
                if (message != null) {
                    // The message is marked read before the refresh, so the reloaded list and
                    // MainActivity's check both see the new state. The same object is then passed
                    // as a Serializable extra under polemoMessage, the key
                    // PolemoMessageDetailActivity reads.
                    messageDao.markMessageRead(message.getId());
                    refreshPolemListData();
                    // open the message detail
                    Intent intent = new Intent(PolemoMessageActivity.this, PolemoMessageDetailActivity.class);
                    intent.putExtra("polemoMessage", message);
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemClickListener(new PolemoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The open swipe row is closed first. The position indexes the messages list as it
                // was before this delete and reload.
                listView.closeOpenView();
                PolemoMessage message = messages.get(position);
                messageDao.deleteMessage(message.getId());
                refreshPolemListData();
            }
        });
    }

    /**
     * Public so other screens can call it through getInstance. The null checks make it a no-op
     * until initViews and initData have run. Replacing the messages field with the fresh query
     * keeps the click handlers indexing the same list the adapter shows.
     */
    public void refreshPolemListData() {
        if (messageDao != null && adapter != null) {
            messages = messageDao.getMessages(AppPrefs.getInstance().getAccountId());
            adapter.setMessages(messages);
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().checkPomeloMessgeIsVisible();
            }
        }
    }
}
