package com.galmevo.common.recycler;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter that needs no factory: each layout id is shown by the holder class that nests the
 * data class of the items with that layout, built from the inflated layout.
 */
public class SimpleRecyclerAdapter extends BaseRecyclerAdapter {
    private final Map<Integer, Class<?>> holderClasses = new HashMap<>();

    public SimpleRecyclerAdapter() {
        mHolderFactory = new BaseHolderFactory() {
            @Override
            public BaseHolder buildHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                try {
                    return (BaseHolder) holderClasses.get(viewType).getConstructor(View.class).newInstance(view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no holder for layout " + viewType, e);
                }
            }
        };
    }

    @Override
    public void updataData(@NonNull List<? extends BaseHolderData> datas) {
        for (BaseHolderData data : datas) {
            holderClasses.put(data.getLayoutId(), data.getClass().getEnclosingClass());
        }
        super.updataData(datas);
    }
}
