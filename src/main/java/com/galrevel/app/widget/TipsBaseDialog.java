package com.galrevel.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrevel.R;

/**
 * Small centred tips dialog. show() turns it into a loading indicator (spinner plus text), and
 * showWarning(text, false) shows a message that closes by itself after WARNING_TIME ms.
 */
public class TipsBaseDialog extends Dialog {

    private static final long WARNING_TIME = 1500;

    private ProgressBar mPbTips;
    private TextView mTvTips;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The owner may have finished meanwhile; its window is then gone and dismiss would
            // throw.
            if (isShowing() && ViewCompat.isAttachedToWindow(getWindow().getDecorView())) {
                dismiss();
            }
        }
    };

    public TipsBaseDialog(@NonNull Context context) {
        super(context, R.style.clui_dialogTipsTheme);
        setContentView(R.layout.dialog_tips_base);
        mPbTips = (ProgressBar) findViewById(R.id.pbTips);
        mTvTips = (TextView) findViewById(R.id.tvTips);
    }

    /**
     * Shows the loading state.
     */
    @Override
    public void show() {
        mHandler.removeCallbacks(mDismissRunnable);
        mPbTips.setVisibility(View.VISIBLE);
        mTvTips.setText("正在加载...");
        super.show();
    }

    /**
     * Shows text without the spinner. With stayOpen false the dialog closes by itself; with true it
     * stays until dismissed.
     */
    public void showWarning(String text, boolean stayOpen) {
        mHandler.removeCallbacks(mDismissRunnable);
        mPbTips.setVisibility(View.GONE);
        mTvTips.setText(text);
        super.show();
        if (!stayOpen) {
            mHandler.postDelayed(mDismissRunnable, WARNING_TIME);
        }
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mDismissRunnable);
        super.dismiss();
    }
}
