/*
 * Switches one inflated layout between a loading indicator and a tip area made of an icon and a
 * text. Each show method hides the loading view and shows the tip area, or does the reverse in
 * showLoadingView, so that normally only one of the two is visible; hideTip hides both. The tip
 * variants differ in which icon and text they set and in whether the text gets a click listener.
 */
package com.leo.baseui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.baseui.R;

public class LoadingDataTipsView extends LinearLayout {
	private TextView noText;
	private View noDataLayout;
	/** The loading view. */
	private View loadingView;

	private ImageView ivIcon;
	private View mainView;

	public LoadingDataTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingDataTipsView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a root, so the layout's own layout_ attributes are ignored and it is
		// added with this LinearLayout's default params.
		mainView = LayoutInflater.from(context).inflate(R.layout.ui_widget_loading_data_tip,
				null);
		noDataLayout = mainView.findViewById(R.id.alert_layout);
		ivIcon = (ImageView) mainView.findViewById(R.id.alert_img);
		noText = (TextView) mainView.findViewById(R.id.alert_content);
		loadingView = mainView.findViewById(R.id.chelun_loading_view);
		// The tip area starts hidden, while the loading view keeps the visibility declared in the
		// layout.
		noDataLayout.setVisibility(View.GONE);
		addView(mainView);
	}

	/**
	 * 显示提示
	 * 
	 * @param text
	 *            文字
	 */
	public void showTip(CharSequence text) {
		loadingView.setVisibility(View.GONE);
		// The icon is left unchanged here, so it keeps whatever image the previous state set.
		noText.setText(text);
		noDataLayout.setVisibility(View.VISIBLE);
		// Clears any listener left by the two-argument variant, so tapping the text then does
		// nothing.
		noText.setOnClickListener(null);
	}

	/**
	 * 显示提示
	 * 
	 * @param text 文字
	 */
	public void showTip(CharSequence text, OnClickListener listener) {
		loadingView.setVisibility(View.GONE);
		noText.setText(text);
		noDataLayout.setVisibility(View.VISIBLE);
		noText.setOnClickListener(listener);
	}

	/**
	 * 隐藏提示
	 */
	public void hideTip() {
		loadingView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示加载视图
	 */
	public void showLoadingView() {
		noDataLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度条
	 */
	public void hideLoadingView() {
		// Leaves the tip area as it is, unlike hideTip.
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示数据加载异常
	 */
	public void showNotFind() {
		loadingView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		// Resource id 0 clears the icon.
		ivIcon.setImageResource(0);
		noText.setText("数据加载异常");
	}

	/**
	 * 提示中间数据为0
	 */
	public void showNoData(String msg) {
		// Keeps any click listener that showTip put on the text.
		noDataLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		ivIcon.setImageResource(R.drawable.ui_alert_no_content);
		// A null message becomes empty text, so the previous message does not stay on screen.
		noText.setText(msg == null ? "" : msg);
	}

	public void showNoData(String msg, int imgId) {
		noDataLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		ivIcon.setImageResource(imgId);
		noText.setText(msg == null ? "" : msg);
	}

	/**
	 * 显示提示网络异常
	 */
	public void showNoNet() {
		noDataLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		ivIcon.setImageResource(R.drawable.ui_alert_network_error);
		noText.setText("网络异常");
	}

	/**
	 * True only while the loading view is VISIBLE; INVISIBLE and GONE both count as not loading.
	 */
	public boolean isShowLoading() {
		return loadingView.getVisibility() == View.VISIBLE;
	}
}
