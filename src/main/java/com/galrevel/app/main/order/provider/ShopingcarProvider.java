/*
 * Binds one shopping-cart entry into a list row: product image, name, quantity and line price.
 * Presses on the row's count widget become changes to the entry's Quantity. Each change updates
 * the model, the count widget and the price text, then reports the entry and the widget's count to
 * the Callback given at construction, so the owner can sync the cart.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.widget.ProductCountView;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;

import java.text.DecimalFormat;

public class ShopingcarProvider extends ItemViewProvider<CartListModel.ShoppingcartListBean, ShopingcarProvider.ViewHolder> {

    private Callback mCallback;

    public ShopingcarProvider(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_shopingcar, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final CartListModel.ShoppingcartListBean shopingcar) {
        // Rows with no entry or no product are left unbound, since every later step reads fields
        // of Product.
        if (shopingcar == null || shopingcar.Product == null)
            return;

        ImageLoader.displayImage(holder.itemView.getContext(), new ImageConfig.Builder()
                .into(holder.ivLogo)
                .url(shopingcar.Product.images)
                .build());
        holder.tvName.setText(shopingcar.Product.productName);
        // The count widget takes its count as a string, hence the concatenation with an empty
        // string.
        holder.productView.setCurrentCount(shopingcar.Quantity + "");
        holder.tvPrice.setText("¥" + shopingcar.Quantity * shopingcar.Product.marketPrice);
        // The listener captures this entry and this holder, so its handlers change the same bean
        // that is shown in the row.
        holder.productView.addSKUCheckListener(new ProductCountView.ProductCountListener() {
            @Override
            public void onDelete(View v) {
                // The model quantity is lowered before the price is recomputed, so the price
                // reflects the new count; the callback then receives the count read back from the
                // widget.
                shopingcar.Quantity--;
                holder.productView.opreateCount(-1);
                // The ".00" pattern always prints two decimals, e.g. Quantity 3 at marketPrice
                // 12.5 gives "¥37.50".
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                String p = decimalFormat.format(shopingcar.Quantity * shopingcar.Product.marketPrice);
                holder.tvPrice.setText("¥" + p);
                mCallback.onProductChange(shopingcar, holder.productView.getCurrentCount());
            }

            @Override
            public void onAdd(View v) {
                shopingcar.Quantity++;
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                String p = decimalFormat.format(shopingcar.Quantity * shopingcar.Product.marketPrice);
                holder.tvPrice.setText("¥" + p);

                holder.productView.opreateCount(1);
                mCallback.onProductChange(shopingcar, holder.productView.getCurrentCount());
            }

            @Override
            public void onEditSure(String count) {
                holder.productView.setCurrentCount(count);
                // Quantity is read back from the widget after it takes the typed string, so the
                // model holds whatever count the widget settled on rather than the raw text.
                shopingcar.Quantity = holder.productView.getCurrentCount();
                holder.tvPrice.setText("¥" + new DecimalFormat(".00").format(shopingcar.Quantity * shopingcar.Product.marketPrice));
                mCallback.onProductChange(shopingcar, holder.productView.getCurrentCount());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLogo;
        private TextView tvName;
        private ProductCountView productView;
        private TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            productView = (ProductCountView) itemView.findViewById(R.id.productView);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }

    /**
     * Called after every add, delete or typed edit, with the entry already updated and the count
     * as the widget reports it.
     */
    public interface Callback {
        void onProductChange(CartListModel.ShoppingcartListBean cartListBean, int count);
    }
}
