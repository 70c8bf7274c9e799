/*
 * Lists the cities of the province named in the "PROVINCE" extra, then returns the tapped city in
 * the "CITY" extra with RESULT_OK and closes. The title bar's back control closes without setting
 * a result.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.citydata.CityDataManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;

import java.util.List;

public class CityActivity extends BaseActivity {
	
	private CityDataManager cityManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_list);
		new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null).setTitle(R.string.chose_area,this);
	
		// 初始化城市数据
		cityManager = CityDataManager.getInstance();
		// Cities must be loaded before getCityNames is asked for the province's list.
		cityManager.loadCities(getApplicationContext());
		
		String provinceName = getIntent().getStringExtra("PROVINCE");
		
		List<String> cities = cityManager.getCityNames(provinceName);
		ListView listView = findViewById(R.id.city_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppUtils.getThemedContext(this),R.layout.item_city, cities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter given only a layout resource requires item_city to be a TextView,
				// so the row view itself holds the city name.
				String city = (String) ((TextView) view).getText();
				Intent data = new Intent();
				data.putExtra("CITY", city);
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}
	
	@Override
	public void OnColorChanged(int newColorRes) {
	}
}
