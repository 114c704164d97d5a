/*
 * A MultiTypeAdapter over its own Items list, with an optional trailing footer row. While
 * mHasFootView is true, the count is one more than the list size and the last position yields a
 * fresh Foot with the Foot class's view type. Other positions map straight to mItems indexes. The
 * mutation methods change mItems first, then send the matching insert, remove or change
 * notifications with the same indexes.
 */
package com.leo.baseui.mutiType.listFragment;

import android.support.annotation.NonNull;

import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.base.MultiTypeAdapter;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.utils.CheckUtils;

public class ListAdapter extends MultiTypeAdapter {


    private Items mItems = new Items();

    private boolean mHasFootView = true;

    public boolean hasFootView(){
        return mHasFootView;
    }

    /**
     * Sends no notification, so the caller must refresh the list after switching the footer.
     */
    public void setHasFootView(boolean hasFootView){
        this.mHasFootView = hasFootView;
    }

    @Override
    public Object getItem(int pos) {
        // Example: 3 items with the footer give a count of 4; position 3 returns a new Foot, and
        // positions 0 to 2 return items.
        if(pos == getItemCount() - 1 && mHasFootView){
            return new Foot();
        }
        return mItems.get(pos);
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
        if(pos == getItemCount() - 1 && mHasFootView){
            return indexOf(Foot.class);
        }
        return super.getItemViewType(pos);
    }

    @Override
    public int getItemCount() {
        int itemCount = mItems.size();
        if(mHasFootView){
            itemCount ++;
        }
        return itemCount;
    }

    /**
     * Null or empty input is ignored, so this cannot clear the list.
     */
    public void setItems(Items items) {
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addMoreItems(Items items){
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            // Example: with 5 items, adding 3 reports 3 rows inserted at 5, ahead of the footer.
            int startPos = mItems.size();
            mItems.addAll(items);
            notifyItemRangeInserted(startPos,items.size());
        }
    }

    public void insertItem(Object object,int pos){
        // pos may equal the size to append; a larger pos is ignored.
        if(!CheckUtils.isNull(object) && mItems.size() >= pos){
            mItems.add(pos,object);
            notifyItemInserted(pos);
        }
    }

    public void insertRangeItems(Items items, int pos){
        if(!CheckUtils.isNull(items) && !items.isEmpty() && mItems.size() >= pos){
            mItems.addAll(pos, items);
            notifyItemRangeInserted(pos,items.size());
        }
    }

    public void insertItem(Object object){
        if(CheckUtils.isNotNull(object)){
            mItems.add(object);
            notifyItemInserted(mItems.size() - 1);
        }
    }

    public void removeRangeItems(int positionStart, int itemCount){
        // Removing at positionStart on each pass works because later elements shift left. Nothing
        // checks bounds here. Example: 10 items, start 2, count 3 leaves 7 items and sends
        // removed(2, 3), then changed(5, 2).
        for(int i = positionStart; i < positionStart + itemCount; i ++){
            mItems.remove(positionStart);
        }
        notifyItemRangeRemoved(positionStart,itemCount);
        notifyItemRangeChanged(positionStart + itemCount, mItems.size() - positionStart - itemCount);
    }

    public void removeRangeItemsInScope(int positionStart, int itemCount){
        if(positionStart < mItems.size()) {
            // Clamps the end to the list size. Example: 5 items, start 3, count 10 removes and
            // reports only 2 items.
            int scope = Math.min(positionStart + itemCount, mItems.size());
            itemCount = scope - positionStart;
            for(int i = positionStart; i < scope; i ++){
                mItems.remove(positionStart);
            }
            notifyItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + itemCount, mItems.size() - positionStart - itemCount);
        }
    }

    public void removeItem(int pos){
        if(mItems.size() > pos){
            // Out-of-range positions are ignored. Example: 6 items, removing 2 sends removed(2),
            // then changed(2, 3).
            mItems.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, mItems.size() - pos);
        }
    }

    public void removeItem(Object object){
        // Matches by equals and removes only the first match.
        if(mItems.contains(object)){
            int pos = mItems.indexOf(object);
            removeItem(pos);
        }
    }

    public void changeItem(int pos,Object item){
        if(!CheckUtils.isNull(item) && mItems.size() > pos){
            mItems.set(pos,item);
            notifyItemChanged(pos);
        }
    }

    public void insertRangeItemsInFirst(Items items, int pos){
        if(!CheckUtils.isNull(items) && !items.isEmpty()){
            // An empty list with pos 0 takes the full refresh of setItems; otherwise pos must be
            // at most the size.
            if (mItems.isEmpty() && pos == 0) {
                setItems(items);
            } else if(mItems.size() >= pos) {
                mItems.addAll(pos, items);
                notifyItemRangeInserted(pos,items.size());
            }
        }
    }

    public void changeItem(Object item){
        // Swaps the first element equal to item for item itself and rebinds that row.
        if(!CheckUtils.isNull(item) && mItems.contains(item)){
            int pos = mItems.indexOf(item);
            mItems.set(pos,item);
            notifyItemChanged(pos);
        }
    }

}
