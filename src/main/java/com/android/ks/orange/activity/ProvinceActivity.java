/*
 * Lets the user pick a province and, when that province has cities, a city through CityActivity.
 * The choice goes back to the caller as province and city extras. Province names come from the
 * CityDataManager singleton, loaded with the application context. The list is sized to its full
 * content height so it scrolls inside the outer ScrollView. A background thread fetches the
 * account's saved region and shows it in the location text. Tapping that text or the title bar
 * returns whatever province and city are held at that moment.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.citydata.CityDataManager;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;

import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity {
	ScrollView scrollView;
	TextView locationText;
	
	/**
	 * Both start null. They hold the user's picks, or the server's saved region if no province was
	 * picked yet, and finishWithResult returns them.
	 */
	protected String province;
	protected String city;
	private CityDataManager regionManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_province_list);
		
		new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		}, null).setTitle(R.string.chose_area, this);
		
		regionManager = CityDataManager.getInstance();
		regionManager.loadCities(getApplicationContext());
		
		locationText = findViewById(R.id.tvlocation);
		locationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		scrollView = findViewById(R.id.sv);
		
		ListView lv_province = findViewById(R.id.province_list);
		lv_province.setAdapter(new ArrayAdapter<String>(
				AppUtils.getThemedContext(this),
				R.layout.item_province, regionManager.getProvinceNames()));
		
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView temp = (TextView) view;
				// The tapped row's text is the province name, because ArrayAdapter binds
				// item_province rows as plain TextViews.
				province = (String) temp.getText();
				
				// A province with no city list is returned at once with only the province extra.
				// Otherwise CityActivity is started with request code 2, and its result is handled
				// in onActivityResult.
				if (regionManager.getCityNames(province) == null) {
					Intent result = new Intent();
					result.putExtra("province", province);
					setResult(RESULT_OK, result);
					finish();
				} else {
					// 启动二级市区选择
					Intent cityIntent = new Intent();
					cityIntent.setClass(getApplicationContext(), CityActivity.class);
					cityIntent.putExtra("PROVINCE", province);
					startActivityForResult(cityIntent, 2);
				}
			}
		});
		
		// This must run after setAdapter, because it measures the adapter's rows. The scroll view
		// is then reset to the top.
		setListViewHeightBasedOnChildren(lv_province);
		scrollView.smoothScrollTo(0, 0);
		
		loadSavedLocation();
	}
	
	/**
	 * Returns RESULT_OK even when nothing was chosen or loaded; in that case both extras are null.
	 */
	private void finishWithResult() {
		Intent result = new Intent();
		result.putExtra("province", province);
		result.putExtra("city", city);
		setResult(RESULT_OK, result);
		finish();
	}
	
	private void loadSavedLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String accessToken = AppPrefs.getInstance().getAccessToken();
					String url = ApiUrls.REGION_URL + accessToken;
					String json = HttpClientManager.getBodyStatic(url);
					DebugLog.logError(json);
					
					// An empty body or a JSON parse failure leaves the screen unchanged. optString
					// yields empty strings when the region or city key is missing.
					if(!TextUtils.isEmpty(json)) {
						JSONObject jo = new JSONObject(json);
						final String savedProvince = jo.optString("region");
						final String savedCity = jo.optString("city");
					
						// The fields and views are updated only on the UI thread. The province ==
						// null check keeps a pick the user made while the request was in flight.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (province == null) {
									province = savedProvince;
									city = savedCity;
								}
								locationText.setText(savedProvince + " " + savedCity);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		
		// Sums each row's measured height plus one divider between each pair of rows. For example,
		// 5 rows of 40px with a 1px divider give 200 + 4 = 204px.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED mode, so each row reports its natural size.
			listItem.measure(0, 0);  //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * 最后一级的 数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from CityActivity, the one request started here, is acted on, so a
		// cancelled city pick leaves this screen open. The city comes from the CITY extra and is
		// returned with the province chosen earlier.
		if (resultCode == RESULT_OK) {
			city = data.getStringExtra("CITY");
			finishWithResult();
		}
	}
	
	@Override
	public void OnColorChanged(int mColor) {
	
	}
}
