/*
 * Inflates the full-history layout and returns it as the fragment's view; once the host activity
 * exists it only forwards to the base class, so the list, totals and loading dialog fields are
 * never populated here.
 */
package com.android.ks.orange.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.adapter.HistoryExpandableAdapter;
import com.android.ks.orange.bean.TreadmillChildBean;
import com.android.ks.orange.bean.TreadmillGroupBean;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.views.NestedExpandListView;

import java.util.ArrayList;
import java.util.List;

public class AllHistoryFragment extends Fragment {
    private NestedExpandListView listView;
    private List<TreadmillGroupBean> groupBeans;
    private List<List<TreadmillChildBean>> childBeans = new ArrayList<List<TreadmillChildBean>>();
    private HistoryExpandableAdapter adapter;
    private TextView consumeView;
    private TextView twinceView;
    private TextView timesView;
    private TextView distanceView;
    private TextView kcalUnitView;
    private TextView twinceUnitView;

    SportsDao treadmillDao;
    ProgressDialog loadingDialog;
    String lastDay = null;
    String lastMonth = null;
    String startDate = "2016-03-01 00:00:00";
    String todayDate = DateUtils.getCurrentDateTimeString();
    TextView emptyView;
    private int largeUnitThreshold = 100000;

    public AllHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the inflated view to the container to
        // the fragment manager; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.frg_sport_all_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
