/*
 * Lets the user pick a riding target type (time, distance or calories) and a value for it, then
 * opens BicycleActivity with both. The left and right buttons cycle the shared mode field through
 * setMode, which restyles the header and rebinds the gallery. ModeAdapter reads that same field
 * when drawing each cell, so the numbers shown follow the current mode. The gallery reports its
 * selection to the adapter, and drawing the selected cell stores its text in selectedValue, which
 * the confirm button sends along with the mode.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;

/**
 * Description：单车的模式选择界面
 */
@SuppressLint("ViewHolder")
public class BicycleModeChoseActrivity extends BaseActivity implements
				View.OnClickListener {
	private ModeAdapter modeAdapter;
	private ImageView modeIcon;
	private TextView modeText;
	Gallery modeGallery;
	// 1 = time, 2 = distance, 3 = kcal
	private int mode = 1;
	/**
	 * Text of the selected cell as last drawn by ModeAdapter.getView; it stays null until a
	 * selected cell has been drawn.
	 */
	private String selectedValue;
	ActionBarHelper titleBar;
	private LayoutInflater inflater;
	/**
	 * Count of distinct values per mode, used as the modulo in getView: time shows 5 to 99,
	 * distance 1 to 50, calories start at 20 in steps of 5.
	 */
	private int timeRange = 4 * 24 - 1;
	private int kcalRange = 5 * 40 - 3;
	private int distanceRange = 50;
	private int screenWidth;
	
	@Override
	public void OnColorChanged(int color) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bicycle_mode_chose);
		initViews();
	}
	
	private void initViews() {
		// The title bar's back action cancels and reopens BicycleActivity rather than only closing
		// this screen.
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				startActivity(new Intent(BicycleModeChoseActrivity.this, BicycleActivity.class));
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.set_target, this);
		modeIcon = this.findViewById(R.id.mode_iv);
		modeText = this.findViewById(R.id.mode_tv);
		this.findViewById(R.id.mode_left).setOnClickListener(this);
		this.findViewById(R.id.mode_right).setOnClickListener(this);
		this.findViewById(R.id.mode_btn).setOnClickListener(this);
		
		screenWidth = AppUtils.getScreenWidth(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		modeGallery = this.findViewById(R.id.mode_value);
		modeAdapter = new ModeAdapter(this);
		modeGallery.setAdapter(modeAdapter);
		// 设置默认值
		modeGallery.setSelection(215);
		modeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the centred position so the next redraw enlarges and highlights it.
				modeAdapter.setSelectedPosition(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Left steps the mode 1→3→2→1, wrapping from time back to calories.
		case R.id.mode_left:
			switch (mode) {
			case 3:
				mode = 2;
				setMode(mode);
				break;
			case 2:
				mode = 1;
				setMode(mode);
				break;
			case 1:
				mode = 3;
				setMode(mode);
				break;
			}
			break;
		// Right steps the opposite way, 1→2→3→1.
		case R.id.mode_right:
			switch (mode) {
			case 3:
				mode = 1;
				setMode(mode);
				break;
			case 2:
				mode = 3;
				setMode(mode);
				break;
			case 1:
				mode = 2;
				setMode(mode);
				break;
			}
			break;
		case R.id.mode_btn:
			// Sends the value as text, the mode as a string such as "2", and a target flag, both
			// as the result and to a fresh BicycleActivity.
			Intent intent = new Intent(this, BicycleActivity.class);
			intent.putExtra("value", selectedValue);
			intent.putExtra("mode", "" + mode);
			intent.putExtra("target", true);
			setResult(101, intent);
			startActivity(intent);
			finish(); 
			break;
		}
	}
	
	private void setMode(int mode) {
		if (mode == 1) {
			modeIcon.setImageResource(R.drawable.icon_mode_time);
			modeText.setTextColor(getResources()
					.getColor(R.color.title_bar));
			modeText.setText(getString(R.string.set_mode_time));
			// Setting the adapter again makes the gallery redraw its cells with the new mode,
			// since getView reads the mode field rather than any per-item data.
			modeGallery.setAdapter(modeAdapter);
			modeAdapter.notifyDataSetChanged();
			modeGallery.setSelection(215);
		} else if (mode == 2) {
			modeIcon.setImageResource(R.drawable.icon_mode_distance);
			modeText.setTextColor(getResources().getColor(
					R.color.distance_olor));
			modeText.setText(getString(R.string.set_mode_km));
			modeGallery.setAdapter(modeAdapter);
			modeAdapter.notifyDataSetChanged();
			// In distance mode 202 % 50 + 1 = 3.
			modeGallery.setSelection(202);
		} else if (mode == 3) {
			modeIcon.setImageResource(R.drawable.icon_mode_kcal);
			modeText.setTextColor(getResources().getColor(R.color.kcal_color));
			modeText.setText(getString(R.string.set_mode_kcal));
			modeGallery.setAdapter(modeAdapter);
			modeAdapter.notifyDataSetChanged();
			// In calorie mode 203 % 197 = 6, giving 6 * 5 + 20 = 50.
			modeGallery.setSelection(203);
		}
	}
	
	/**
	 * Presents an endless strip of numbers: positions never run out and each is mapped by modulo
	 * onto the current mode's range, so values repeat as the user scrolls.
	 */
	public class ModeAdapter extends BaseAdapter {
		
		public ModeAdapter(Context context) {
			this.context = context;
		}
		
		Context context;
		
		@Override
		public int getCount() {
			// A near-unbounded count lets the gallery scroll as if it were circular.
			return Integer.MAX_VALUE;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private int selectedPosition;
		
		public void setSelectedPosition(int position) {
			// Notifies only on a real change, so repeated callbacks for the same position don't
			// force redraws.
			if (this.selectedPosition != position) {
				this.selectedPosition = position;
				notifyDataSetChanged();
			}
		}
		
		@SuppressLint("ResourceAsColor")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(
					R.layout.bicycle_mode_textview_item, null);
			TextView tv = view.findViewById(R.id.item_textview);
			if (mode == 1) {
				if (position % timeRange != timeRange - 1) {
					tv.setText("" + (position % timeRange + 5));
				} else {
					tv.setText("" + (position % timeRange + 5));
				}
			} else if (mode == 2) {
				if (position % distanceRange != distanceRange - 1) {
					tv.setText("" + (position % distanceRange + 1));
				} else {
					tv.setText("" + (position % distanceRange + 1));
				}
			} else if (mode == 3) {
				if (position % kcalRange != kcalRange - 1) {
					// For example, position 200 gives 200 % 197 = 3, shown as 3 * 5 + 20 = 35.
					tv.setText("" + (position % kcalRange * 5 + 20));
				} else {
					// The last slot of each cycle, index 196, shows 196 * 5 + 19 = 999.
					tv.setText("" + (position % kcalRange * 5 + 19));
				}
			}
			
			// The selected cell is a square a third of the screen wide with larger, highlighted
			// text and a fade-in; the others are a fifth wide. Its text also becomes the value the
			// confirm button submits.
			if (selectedPosition == position) {
				tv.setTextColor(getResources().getColor(R.color.main_level1));
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.fade_in0);
				tv.setTextSize(20);
				tv.setLayoutParams(new Gallery.LayoutParams(screenWidth / 3,
						screenWidth / 3));
				selectedValue = tv.getText().toString();
				tv.startAnimation(animation);
			} else {
				tv.setLayoutParams(new Gallery.LayoutParams(screenWidth / 5,
						screenWidth / 5));
				tv.setTextColor(getResources().getColor(R.color.red_unit_step));
			}
			return view;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens BicycleActivity and returns true so the default back handling doesn't also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, BicycleActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
