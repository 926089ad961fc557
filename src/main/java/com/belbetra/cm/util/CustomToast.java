/*
 * Shows short messages, one at a time. Every method first cancels the toast held in the shared
 * static field and then creates a new one. The overloads that take a text size or dimensions call
 * makeToast, which hides the toast's own text and adds a white, centred CustomTextView.
 * showCenterToast also centres the toast, and the last overload sets gravity and offsets freely.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.cm.ui.view.CustomTextView;

public class CustomToast {
	/**
	 * Shared by all overloads so any new toast cancels the previous one; mContext holds the last
	 * context passed in.
	 */
	private static Toast toast = null;
	private static Context mContext;

	/**
	 * 原生提示
	 * @param context
	 * @param str
	 */
	public static void showToast(Context context, String str) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		mContext = context;
		toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showCenterToast(Context context, String str) {
		showCenterToast(context, str, -1);
	}
	
	/**
	 * A textSize of 0 or below keeps the default text; the two-argument form passes -1.
	 */
	public static void showCenterToast(Context context, String str, int textSize) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		mContext = context;
		toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
		if(textSize > 0){
			makeToast(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, str, textSize);
		}
		toast.setGravity(Gravity.CENTER,
				0, 0);
		toast.show();
	}
	
	/**
	 * 设置toast字体大小<br>
	 * 其他属性全部为默认属性
	 * @param context
	 * @param str
	 * @param textSize 字体大小
	 */
	public static void showToast(Context context, String str, float textSize) {
		showToast(context, str, textSize, Toast.LENGTH_SHORT);
	}
	
	/**
	 * 设置toast字体大小,显示时间<br>
	 * 其他属性全部为默认属性
	 * @param context
	 * @param str
	 * @param textSize 字体大小
	 * @param duration toast显示时间
	 */
	public static void showToast(Context context, String str, float textSize, int duration) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		// Created without text because makeToast adds the visible text.
		toast = Toast.makeText(context, null, duration);
		toast.setDuration(duration);
		mContext = context;
		makeToast(mContext, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, str, textSize);
		toast.show();
	}
	
	/**
	 * 设置toast字体大小及大小<br>
	 * 其他属性全部为默认属性
	 * @param context
	 * @param width 宽
	 * @param height 高
	 * @param str
	 * @param textSize 字体大小
	 */
	public static void showToast(Context context, int width, int height, String str, float textSize) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
		mContext = context;
		makeToast(context, width, height, str, textSize);
		toast.show();
	}
	/**
	 * 属性自由设置<br>
	 * @param context
	 * @param width 宽
	 * @param height 高
	 * @param str
	 * @param textSize 字体大小
	 * @param gravity 对齐属性
	 * @param xOffset 
	 * @param yOffset
	 */
	public static void showToast(Context context, int width, int height, String str, float textSize, int gravity, int xOffset, int yOffset) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		mContext = context;
		toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		makeToast(context, width, height, str, textSize);
		toast.show();
	}
	
	/**
	 * Works on the static toast field, so callers must assign it first. It requires the toast view
	 * to be a LinearLayout whose first child is a TextView. The default text is hidden rather than
	 * removed.
	 */
	private static void makeToast(Context context, int width, int height, String str, float textSize){
		LinearLayout view = (LinearLayout) toast.getView();
		//去掉默认Toast
		TextView defaultTv = (TextView) view.getChildAt(0);
		defaultTv.setVisibility(View.GONE);
		CustomTextView tv = new CustomTextView(context);
		
		tv.setText(str);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		view.addView(tv);
	}
	
	
}
