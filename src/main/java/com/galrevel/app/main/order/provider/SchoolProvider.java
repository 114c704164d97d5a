/*
 * Lists one school name per row. A tap on the row passes that SchoolModel to the Callback given in
 * the constructor.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.order.SchoolModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class SchoolProvider extends ItemViewProvider<SchoolModel, SchoolProvider.ViewHolder> {

    /**
     * Must not be null, because any row tap calls it.
     */
    private Callback mCallback;

    public SchoolProvider(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_school, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull SchoolModel school) {
        // The listener is replaced on each bind, so a recycled row reports the school bound to it
        // last.
        holder.itemView.setOnClickListener(view -> {
            mCallback.onItemClick(school);
        });
        holder.tvConnect.setText(school.dataName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvConnect;

        ViewHolder(View itemView) {
            super(itemView);
            tvConnect = (TextView) itemView.findViewById(R.id.tvConnect);
        }
    }

    public interface Callback{
        void onItemClick(SchoolModel school);
    }
}
