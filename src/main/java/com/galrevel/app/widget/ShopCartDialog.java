/*
 * When its view is created, the dialog shows the count it holds and asks the server for the
 * current cart count with the user's token. A non-null answer updates mNum and redraws the text.
 * The button opens ShopCartActivity. Dismissal is forwarded to the owning fragment.
 */
package com.galrevel.app.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.cart.ShoppingNum;
import com.galrevel.app.main.order.ShopCartActivity;
import com.galrevel.app.utils.pref.UserPrefManager;

/**
 * Small cart sheet: shows how many items the cart holds and opens the cart screen. When it is
 * dismissed, the target fragment (or else the parent fragment) hears about it through
 * DialogInterface.OnDismissListener and can read getNum().
 */
public class ShopCartDialog extends DialogFragment {

    /**
     * Starts at 0 and changes only on a non-null answer. A recreated view shows the last value
     * until its request returns.
     */
    private int mNum;
    /**
     * Null until onCreateView, which is why showNum checks it.
     */
    private TextView mTvNum;

    public ShopCartDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shop_cart, container, false);
        mTvNum = (TextView) view.findViewById(R.id.tvCartCount);
        Button btCart = (Button) view.findViewById(R.id.btShopCart);
        // The cart screen opens on top; the dialog is not dismissed.
        btCart.setOnClickListener(v -> startActivity(new Intent(getActivity(), ShopCartActivity.class)));
        // Runs before the request, so the stored count shows at once.
        showNum();
        requestCartNum();
        return view;
    }

    private void requestCartNum() {
        // Each onCreateView sends a fresh request with the saved token.
        RxHttpUtils.createApi(ApiService.class).getShopNum(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<ShoppingNum>() {
                    // Failures are ignored, and the count keeps its last value.
                    @Override
                    protected void onError(String msg) {

                    }

                    @Override
                    protected void success(ShoppingNum shoppingNum) {
                        if (shoppingNum != null) {
                            mNum = shoppingNum.shoppingcartCount;
                            showNum();
                        }
                    }
                });
    }

    private void showNum() {
        if (mTvNum != null) {
            // For example, mNum 3 shows "购物车共 3 件商品".
            mTvNum.setText("购物车共 " + mNum + " 件商品");
        }
    }

    /**
     * Current cart count, as last answered by the server.
     */
    public int getNum() {
        return mNum;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog's own dismissal runs before the owner is told.
        super.onDismiss(dialog);
        // The target fragment takes precedence; the parent is used only when no target is set.
        Fragment owner = getTargetFragment() != null ? getTargetFragment() : getParentFragment();
        // If the owner is null or does not implement the listener, nothing is forwarded.
        if (owner instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) owner).onDismiss(dialog);
        }
    }
}
