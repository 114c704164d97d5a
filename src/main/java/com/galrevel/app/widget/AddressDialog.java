/*
 * Shows a dialog with the stored contact address and two buttons: confirm posts a PayEvent on the
 * default EventBus, and update opens NewUpdateAddressActivity. Both buttons then dismiss the
 * dialog. The constructor inflates the layout and binds the views once. onStart binds them again
 * on every showing, so the address text and click listeners are read afresh from UserPrefManager
 * each time.
 */
package com.galrevel.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.address.NewUpdateAddressActivity;
import com.galrevel.app.event.PayEvent;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;

public class AddressDialog extends Dialog implements View.OnClickListener {

    private TextView tvAddress;
    private Button mBtConfirm;
    private Button mBtUpdate;

    public AddressDialog(@NonNull Context context) {
        super(context, R.style.clui_dialogTipsTheme);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_address);
        assignViews();
    }

    private void assignViews() {
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        // The text is set only when the stored area exists and its contactAddress is non-empty;
        // otherwise the view keeps the text it already has, from the layout or from an earlier
        // showing.
        if(CheckUtils.isNotNull(UserPrefManager.getArea(getContext())) && CheckUtils.isNotEmpty(UserPrefManager.getArea(getContext()).contactAddress)){
            tvAddress.setText(UserPrefManager.getArea(getContext()).contactAddress);
        }


        mBtConfirm = (Button) findViewById(R.id.btConfirm);
        mBtUpdate = (Button) findViewById(R.id.btUpdate);

        mBtConfirm.setOnClickListener(this);
        mBtUpdate.setOnClickListener(this);
    }

    /**
     * Shows the stored address again each time, as the editor may have changed it meanwhile.
     */
    @Override
    protected void onStart() {
        super.onStart();
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                // Confirm does not pay by itself; it only broadcasts PayEvent to whatever
                // subscribers are registered and then closes.
                EventBus.getDefault().post(new PayEvent());
                dismiss();
                break;
            case R.id.btUpdate:
                NewUpdateAddressActivity.start(getContext());
                dismiss();
                break;
        }
    }
}
