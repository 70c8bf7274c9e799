/*
 * Shows a custom-layout toast through the application context, so it can be called without an
 * Activity. Both overloads inflate game_toast, set the message text and place the toast near the
 * top of the screen.
 */
package com.android.ks.orange.net;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DensityUtils;

public class GameToast {
	/**
	 * 显示全局Toast
	 * @param text 文本内容
	 */
	public  static void showToast(String text){
		Toast toast = new Toast(KSApplication.getContext());// 获取Toast实例
		View view = LayoutInflater.from(KSApplication.getContext()).inflate(
                R.layout.game_toast, null);
		TextView tv = view.findViewById(R.id.tv_message);
		tv.setText(text);
		toast.setView(view);
		// CENTER gravity puts the toast in the middle of the screen. The offset moves it up by
		// half the screen height, then down by 177dp converted to pixels. Example: on a 1920 px
		// screen where dpToPx returns 531, the offset is -960 + 531 = -429, so the toast's centre
		// sits 531 px from the top.
		toast.setGravity(Gravity.CENTER, 0, -AppUtils.
				getScreenHeight(KSApplication.getContext()) / 2 +DensityUtils.dpToPx(KSApplication.getContext(), 177.0F));
		toast.show();// 显示Toast消息
	}

    public static void showToast(int id){
        Toast toast = new Toast(KSApplication.getContext());// 获取Toast实例
        View view = LayoutInflater.from(KSApplication.getContext()).inflate(
                R.layout.game_toast, null);
        TextView tv = view.findViewById(R.id.tv_message);
        // TextView.setText(int) takes the int as a string resource id, so it is not shown as a
        // number.
        tv.setText(id);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, -AppUtils.
                getScreenHeight(KSApplication.getContext()) / 2 +DensityUtils.dpToPx(KSApplication.getContext(), 177.0F));
        toast.show();// 显示Toast消息
    }

}
