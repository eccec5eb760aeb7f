/*
 * A RecyclerView adapter that keeps a flat list of BaseHolderData and uses each item's layout id
 * as its view type. It asks a BaseHolderFactory to build a holder for that type and gives every
 * holder it creates a reference back to this adapter, so the holder can request its own refresh.
 * Binding hands the data and position to BaseHolder.onBindView, and recycling calls onUnbindView.
 */
package com.galmevo.common.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的适配器基类
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {
    /** Adapter的需要显示给用户的数据，由数据来确定显示的Item和布局等内容 */
    protected List<BaseHolderData> mDatas = new ArrayList<BaseHolderData>();
    /** Adapter的ViewHolder构建工厂 */
    protected BaseHolderFactory mHolderFactory;

    /**
     * Adapter的构造函数，必须设置BaseHolderFactory[持有Holder的构造方法]
     */
    public BaseRecyclerAdapter() {
    }

    /**
     * Adapter的构造函数，必须设置BaseHolderFactory[持有Holder的构造方法]
     *
     * @param factory 实现BaseHolderFactory接口的实例，用于构造Adapter需要的ViewHolder
     */
    public BaseRecyclerAdapter(@NonNull BaseHolderFactory factory) {
        mHolderFactory = factory;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public long getItemId(int index) {
        // Returns the RecyclerView default, RecyclerView.NO_ID, so items have no stable ids.
        return super.getItemId(index);
    }

    /**
     * 获得对应位置的Item占用的横向位置数，在GridLayout布局管理器中会用到
     *
     * @param columnCount 总共有多少列，比如GridLayout共有3列，则columnCount便为3
     * @param position    位置
     * @return 占用的横向位置数 ，默认为1
     */
    public int getItemSpanSize(int columnCount, int position) {
        // Falls back to 1 for out-of-range positions and null entries; for example, position 5 in
        // a 3-item list gives 1 without consulting any data.
        int spanSize = 1;
        if (position >= 0 && position < mDatas.size()) {
            BaseHolderData data = mDatas.get(position);
            if (data != null) {
                spanSize = data.getItemSpanSize(columnCount);
            }
        }
        return spanSize;
    }

    @Override
    public int getItemViewType(int position) {
        BaseHolderData data = mDatas.get(position);
        // Items sharing a layout share a view type and holder pool, and the factory receives the
        // layout id as viewType.
        return data.getLayoutId();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.onBindView(mDatas.get(position), position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mHolderFactory is null after the no-arg constructor unless a subclass assigns it, and
        // then this line throws NullPointerException.
        BaseHolder holder = mHolderFactory.buildHolder(parent, viewType);
        holder.mAdapter = this;
        return holder;
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        super.onViewRecycled(holder);
        // Runs after super, so the holder stores its position as RecyclerView reports it at
        // recycle time.
        holder.onUnbindView();
    }

    /**
     * 更新Adapter的数据，这里将重新更新整个Adapter的数据
     *
     * @param datas 数据List
     */
    public void updataData(@NonNull List<? extends BaseHolderData> datas) {
        // The references are copied into the adapter's own list, so later changes to the caller's
        // list are not seen. Nothing notifies RecyclerView here, so callers must do that
        // themselves.
        mDatas.clear();
        mDatas.addAll(datas);
    }
}
