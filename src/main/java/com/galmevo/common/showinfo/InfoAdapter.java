/*
 * Flattens a list of info groups and standalone info items into the rows a RecyclerView shows.
 * updateDatas keeps the source list, then walks it. A valid group adds its own row followed by its
 * visible children when it is not expandable or is currently expanded, and a visible standalone
 * item adds one row; objects of other types are dropped. Group rows get InfoGroupHolder and all
 * others InfoHolder, both from the same layout and attached to this adapter. updateSelf replays
 * the stored source list so that a change in expand state shows without fetching new data.
 */
package com.galmevo.common.showinfo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoHolder> {
    /** 普通item类型 */
    public static final int SF_NORMAL_TYPE = 0;
    /** 分组item类型 */
    public static final int SF_GROUP_TYPE = 1;

    /** 保存引用的原始数据，用以在展开/收起布局发生变化时更新源数据 */
    private List<?> mSrcDatas;
    /** 实际显示的数据 */
    private List<Object> mDatas = new ArrayList<>();

    @NonNull
    public Object getData(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row type follows the object's class, so any InfoGroupItem becomes a group row.
        return getData(position) instanceof InfoGroupItem ? SF_GROUP_TYPE : SF_NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(InfoHolder holder, int position) {
        holder.onBindData(getData(position));
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types inflate the same layout; only the holder class differs.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_devinfo, parent, false);
        InfoHolder holder;
        if (viewType == SF_GROUP_TYPE) {
            holder = new InfoGroupHolder(itemView);
        } else {
            holder = new InfoHolder(itemView);
        }
        holder.attachAdapter(this);
        return holder;
    }

    /**
     * 更新数据
     */
    public void updateDatas(@NonNull List<?> dataSet) {
        // The list reference is kept, not copied, so updateSelf sees later edits to it.
        mSrcDatas = dataSet;

        mDatas.clear();
        for (Object object : dataSet) {
            if (object instanceof InfoGroupItem) {
                // 检测组是否有效
                InfoGroupItem group = (InfoGroupItem) object;
                if (group.isValidItem()) {
                    mDatas.add(object);
                    // 展示子节点
                    if (!group.isExbandable() || group.isExbanding()) {
                        for (InfoItem info : group.mChildrens) {
                            if (!info.invisible()) {
                                mDatas.add(info);
                            }
                        }
                    }
                }
            } else if (object instanceof InfoItem) {
                InfoItem info = (InfoItem) object;
                if (!info.invisible()) {
                    mDatas.add(object);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 更新自身，会走一遍数据的组织过程，但是不会重新获取数据
     */
    void updateSelf() {
        // mSrcDatas is null until updateDatas has run once, so calling this earlier throws
        // NullPointerException in the loop.
        updateDatas(mSrcDatas);
        notifyDataSetChanged();
    }
}
