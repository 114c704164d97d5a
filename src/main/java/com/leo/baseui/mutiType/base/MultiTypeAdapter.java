package com.leo.baseui.mutiType.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that picks a row provider by item class. The view type of a row is the
 * index of its class in the type pool. Subclasses hold the items and supply getItem and
 * getItemCount; everything here goes through those two.
 */
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected TypePool delegate = new TypePool();

    private LayoutInflater inflater;

    /**
     * Registering a class again replaces its provider and keeps its view type.
     */
    public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        delegate.register(clazz, provider);
        provider.adapter = this;
    }

    public int indexOf(@NonNull Class<?> clazz) throws ProviderNotFoundException {
        return delegate.indexOf(clazz);
    }

    public abstract Object getItem(int pos);

    /**
     * The class used to look up the provider of an item.
     */
    public @NonNull Class onFlattenClass(@NonNull Object item) {
        return item.getClass();
    }

    @Override
    public int getItemViewType(int pos) {
        return indexOf(onFlattenClass(getItem(pos)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return delegate.getProviderByIndex(viewType).onCreateViewHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.getProviderByIndex(getItemViewType(position)).onBindViewHolder(holder, getItem(position));
    }

    /**
     * Item classes and their providers, in registration order.
     */
    public static class TypePool {

        private final List<Class<?>> contents = new ArrayList<>();
        private final List<ItemViewProvider> providers = new ArrayList<>();

        public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
            int index = contents.indexOf(clazz);
            if (index >= 0) {
                providers.set(index, provider);
            } else {
                contents.add(clazz);
                providers.add(provider);
            }
        }

        public int indexOf(@NonNull Class<?> clazz) throws ProviderNotFoundException {
            int index = contents.indexOf(clazz);
            if (index < 0) {
                throw new ProviderNotFoundException(clazz);
            }
            return index;
        }

        public ItemViewProvider getProviderByIndex(int index) {
            return providers.get(index);
        }

        public ItemViewProvider getProviderByClass(@NonNull Class<?> clazz) {
            return providers.get(indexOf(clazz));
        }
    }
}
