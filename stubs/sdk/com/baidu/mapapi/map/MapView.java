// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that owns a BaiduMap. It draws no
// map. Like the SDK's view it holds a map surface (child 0), the logo (child 1), a scale label and
// zoom buttons; touches on it go to the BaiduMap, which pans and reports taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.Locale;

public class MapView extends FrameLayout {

	/** The custom style file the SDK would draw with; the stand-in draws nothing and only keeps it. */
	static String customStylePath;

	private final BaiduMap map;
	private final TextView scaleView;
	private final ZoomControls zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);

		View surface = new View(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView logo = new TextView(context);
		logo.setText("Baidu");
		logo.setTextColor(Color.GRAY);
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));

		scaleView = new TextView(context);
		scaleView.setTextColor(Color.DKGRAY);
		addView(scaleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(-1);
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));

		showStatus(map.getMapStatus());
	}

	public static void setCustomMapStylePath(String path) {
		customStylePath = path;
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
		scaleView.setVisibility(show ? VISIBLE : GONE);
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			map.onViewReady();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event);
	}

	private void zoomBy(float delta) {
		MapStatus status = map.getMapStatus();
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(status)
				.zoom(status.zoom + delta).build()));
	}

	/** Shows the ground length of 100 dp at the status' target and zoom in the scale label. */
	void showStatus(MapStatus status) {
		double metres = 100 * 360 * 111320 * Math.cos(Math.toRadians(status.target.latitude))
				/ (256 * Math.pow(2, status.zoom));
		scaleView.setText(metres < 1000 ? String.format(Locale.US, "%d m", Math.round(metres))
				: String.format(Locale.US, "%.1f km", metres / 1000));
	}

	/** Width of the map in pixels; before layout, the screen's. */
	int mapWidth() {
		int width = getWidth();
		return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the map in pixels; before layout, the screen's. */
	int mapHeight() {
		int height = getHeight();
		return height > 0 ? height : getResources().getDisplayMetrics().heightPixels;
	}

	float density() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.density;
	}
}
