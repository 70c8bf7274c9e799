/*
 * Only shows the act_bicycle_line layout; it binds no views or data, and its colour-change
 * callback does nothing.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;

public class BicycleLineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bicycle_line);
    }


    @Override
    public void OnColorChanged(int rid) {

    }
}
