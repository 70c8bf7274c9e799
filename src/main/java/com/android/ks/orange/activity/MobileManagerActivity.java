/*
 * Shows the phone number passed in the "mobile" extra and offers two actions: changing the number
 * through RegisterActivity2 and changing the login password through UpdatePasswordActivity. Both
 * receive the same number.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;

/**
 * 手机管理界面 : 显示手机号码，可更换手机号码或修改登陆密码
 */
public class MobileManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView mobileText; //手机号码
    private TextView changeMobileButton; //更换手机号码按钮
    private TextView updatePasswordButton; //修改登陆密码按钮

    private ActionBarHelper titleBar;

    private String mobile; //手机号码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_manager);

        initViews();

        // When the extra is absent, mobile stays null and the TextView shows empty text.
        if (getIntent() != null) {
            mobile = getIntent().getStringExtra("mobile");
            mobileText.setText(mobile);
        }
    }

    private void initViews() {
        // The title bar's back action only finishes this screen; the second listener slot is left
        // null.
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, null);
        titleBar.setTitle(R.string.mobile_manager, this);

        mobileText = findViewById(R.id.tv_mobile); //手机号码
        changeMobileButton = findViewById(R.id.tv_change_mobile); //更换手机号码按钮
        updatePasswordButton = findViewById(R.id.tv_update_password); //修改登陆密码按钮

        changeMobileButton.setOnClickListener(this);
        updatePasswordButton.setOnClickListener(this);
    }


    @Override
    public void OnColorChanged(int color) {

    }

    /**
     * Neither action finishes this screen, so returning from either target lands back here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_mobile: //更换手机号码
                // Only the number change checks the network first. It passes type 3 and boundType
                // true along with the current number to RegisterActivity2.
                if (AppUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, RegisterActivity2.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("boundType", true);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
                break;

            case R.id.tv_update_password: //修改登陆密码
                // The password screen opens without a network check and gets the number shown
                // here.
                Intent intent = new Intent(this, UpdatePasswordActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                break;

        }
    }
}
