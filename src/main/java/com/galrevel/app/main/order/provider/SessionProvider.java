/*
 * Turns a SessionModel's attribute list into tabs, one per attribute name. Each bind rebuilds the
 * tabs with the first tab selected. A selected tab is mapped back to its attribute and passed to
 * the Callback.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.order.SessionModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.baseui.tabview.TabsView;
import com.leo.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionProvider extends ItemViewProvider<SessionModel, SessionProvider.ViewHolder> {

    /**
     * One list is shared by every holder this provider binds; it is cleared and refilled on each
     * bind.
     */
    private List<String> mStringTitle = new ArrayList<>();
    private Callback mCallback;

    public SessionProvider(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_session, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull SessionModel session) {
        // With no attributes, the method returns early, so a recycled holder keeps its old tabs
        // and listener.
        if (session==null||CheckUtils.isEmpty(session.attributeList)) {
            return;
        }
        mStringTitle.clear();
        for (SessionModel.AttributeListBean attributeListBean : session.attributeList) {
            mStringTitle.add(attributeListBean.attributeName);
        }
        // Removing the listener first means the rebuild that selects index 0 runs with no callback
        // attached.
        holder.tabsView.setOnItemSelectListener(null);
        holder.tabsView.notifyDataChanged(mStringTitle,0);
        // The position indexes attributeList directly, since the titles were added in the same
        // order.
        holder.tabsView.setOnItemSelectListener((position, title) -> mCallback.onItemSelect(session.attributeList.get(position)));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TabsView tabsView;

        ViewHolder(View itemView) {
            super(itemView);
            tabsView = (TabsView) itemView.findViewById(R.id.tvSession);
        }
    }

    public interface Callback{
        void onItemSelect(SessionModel.AttributeListBean attributeListBean);
    }
}
