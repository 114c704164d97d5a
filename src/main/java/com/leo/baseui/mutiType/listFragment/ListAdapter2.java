/*
 * A MultiTypeAdapter over its own Items list, with an optional head row at position 0 and an
 * optional footer row at the end. addHead hands the view to the HeadProvider registered for Head
 * and creates the Head marker. getItem then maps adapter positions past the head back to mItems
 * indexes. The mutation methods take mItems indexes and add headCount() to every notification, so
 * callers never count the head themselves.
 */
package com.leo.baseui.mutiType.listFragment;

import android.support.annotation.NonNull;
import android.view.View;

import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.base.MultiTypeAdapter;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.list.model.Head;
import com.leo.baseui.mutiType.list.provider.HeadProvider;
import com.leo.utils.CheckUtils;

public class ListAdapter2 extends MultiTypeAdapter {

    /**
     * Non-null only while a head row is shown; its presence alone shifts every item position by
     * one.
     */
    protected Head head;

    protected Items mItems = new Items();

    protected boolean mHasFoot = true;

    public boolean hasFootView(){
        return mHasFoot;
    }

    public void setHasFoot(boolean hasFoot){
        this.mHasFoot = hasFoot;
    }

    @Override
    public Object getItem(int pos) {
        if(pos == 0 && head != null){
            return head;
        }

        if(pos == getItemCount() - 1 && mHasFoot){
            return new Foot();
        }

        int newPos = pos;
        if(head != null){
            newPos = pos - 1;
        }

        return mItems.get(newPos);
    }

    public Items getItems(){
        return mItems;
    }

    @Override
    public @NonNull Class onFlattenClass(@NonNull Object item) {
        return super.onFlattenClass(item);
    }

    @Override
    public int getItemViewType(int pos) {
        if(pos == getItemCount() - 1 && mHasFoot){
            return indexOf(Foot.class);
        }
        return super.getItemViewType(pos);
    }

    @Override
    public int getItemCount() {
        int itemCount = mItems.size();
        if(mHasFoot){
            itemCount ++;
        }
        if(head != null){
            itemCount ++;
        }
        return itemCount;
    }

    public void addHead(View headerView) {
        // The cast expects the provider for Head to be a HeadProvider. A first call inserts row 0;
        // later calls only refresh it.
        HeadProvider provider = (HeadProvider)delegate.getProviderByClass(Head.class);
        provider.addHead(headerView);
        if(head == null) {
            head = new Head();
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    /** Rows ahead of mItems: 1 while a head is set. */
    private int headCount() {
        return head == null ? 0 : 1;
    }

    /**
     * Does nothing without a head; the provider keeps the last view it was given.
     */
    public void removeHead(){
        if(head != null){
            head = null;
            notifyItemRemoved(0);
        }
    }

    public void setItems(Items items) {
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addMoreItems(Items items){
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            // The new rows go after the head row, when it is set, and ahead of the footer.
            int startPos = mItems.size() + headCount();
            mItems.addAll(items);
            notifyItemRangeInserted(startPos, items.size());
        }
    }

    public void insertItem(Object object, int pos){
        // Example: with a head, inserting at index 0 reports row 1.
        if(!CheckUtils.isNull(object) && mItems.size() >= pos){
            mItems.add(pos,object);
            notifyItemInserted(pos + headCount());
        }
    }

    public void insertRangeItems(Items items, int pos){
        if(!CheckUtils.isNull(items) && !items.isEmpty() && mItems.size() >= pos){
            mItems.addAll(pos, items);
            notifyItemRangeInserted(pos + headCount(),items.size());
        }
    }

    public void insertRangeItemsInFirst(Items items, int pos){
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            // Unlike ListAdapter, an empty list takes setItems for any pos.
            if (mItems.isEmpty()) {
                setItems(items);
            } else if(mItems.size() >= pos) {
                mItems.addAll(pos, items);
                notifyItemRangeInserted(pos + headCount(),items.size());
            }
        }
    }

    public void insertItem(Object object){
        // Example: with 3 items and a head, the new item is index 3 and row 4.
        if(CheckUtils.isNotNull(object)){
            mItems.add(object);
            notifyItemInserted(mItems.size() - 1 + headCount());
        }
    }

    public void removeRangeItems(int positionStart, int itemCount){
        // Same removal loop as ListAdapter, with no bounds check; the notifications are shifted by
        // the head row.
        for(int i = positionStart; i < positionStart + itemCount; i ++){
            mItems.remove(positionStart);
        }
        notifyItemRangeRemoved(positionStart + headCount(),itemCount);
        notifyItemRangeChanged(positionStart + itemCount + headCount(), mItems.size() - positionStart - itemCount);
    }

    public void removeItem(int pos){
        // Example: a head and 6 items; removing index 2 sends removed(3), then changed(3, 3).
        if(mItems.size() > pos){
            mItems.remove(pos);
            notifyItemRemoved(pos + headCount());
            notifyItemRangeChanged(pos + headCount(), mItems.size() - pos);
        }
    }

    public void removeItem(Object object){
        if(mItems.contains(object)){
            int pos = mItems.indexOf(object);
            removeItem(pos);
        }
    }

    public void changeItem(int pos,Object item){
        // Replaces by removing, then adding at pos, and refreshes the whole list rather than one
        // row.
        if(!CheckUtils.isNull(item)){
            mItems.remove(pos);
            mItems.add(pos, item);
            notifyDataSetChanged();
        }
    }

    public void changeItem(Object item){
        if(!CheckUtils.isNull(item) && mItems.contains(item)){
            int pos = mItems.indexOf(item);
            mItems.set(pos,item);
            notifyItemChanged(pos + headCount());
        }
    }

    /**
     * Clamps the end to the list size as ListAdapter does, then shifts the notifications by the
     * head row.
     */
    public void removeRangeItemsInScope(int positionStart, int itemCount){
        if(positionStart < mItems.size()) {
            int scope = Math.min(positionStart + itemCount, mItems.size());
            itemCount = scope - positionStart;
            for(int i = positionStart; i < scope; i ++){
                mItems.remove(positionStart);
            }
            notifyItemRangeRemoved(positionStart + headCount(), itemCount);
            notifyItemRangeChanged(positionStart + itemCount + headCount(), mItems.size() - positionStart - itemCount);
        }
    }
}
