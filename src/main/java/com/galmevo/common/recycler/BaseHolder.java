/*
 * A RecyclerView view-holder base that records the data object and adapter position it is bound
 * to. It maps an integer background style to a color resource and wires item click and long-click
 * listeners that forward to callbacks stored on the bound data. onBindView sets the position, data
 * and style from the data, installs the listeners and points data.mHolder back at this holder;
 * onUnbindView replaces the position with getAdapterPosition(). notifyDataChanged refreshes just
 * this item using that position and the adapter reference, which BaseRecyclerAdapter assigns when
 * it creates the holder.
 */
package com.galmevo.common.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * <p>RecyclerView的ViewHolder，用来处理UI的显示</p>
 * @param <T> 适配相关的UI的Data数据，子类要使用指定类型的数据来显示UI，请加上相应的泛型
 */
public class BaseHolder<T extends BaseHolderData> extends RecyclerView.ViewHolder {
    /** 正常背景 */
    public static final int BACKGROUND_STYLE_NONE = 0;
    /** 毛玻璃背景 */
    public static final int BACKGROUND_STYLE_BLUR = 1;
    /** 毛玻璃白色背景 */
    public static final int BACKGROUND_STYLE_BLUR_WHITE = 2;
    /** 黑色背景 */
    public static final int BACKGROUND_STYLE_BLACK = 3;
    /** 警报背景 */
    public static final int BACKGROUND_STYLE_ALARM = 4;
    /** 白色背景 */
    public static final int BACKGROUND_STYLE_WHITE = 5;
    /** 浅灰背景 */
    public static final int BACKGROUND_STYLE_WHITE_20 = 6;
    /**
     * Package-private so BaseRecyclerAdapter can set it right after the factory builds the holder;
     * it stays null for holders created any other way, and then notifyDataChanged does nothing.
     */
    BaseRecyclerAdapter mAdapter;
    /**  当前ViewHolder绑定的数据 */
    private T mData;
    /** 当前ViewHolder绑定到的位置 */
    private int mBindPosition = -1;
    /** 该Item背景的样式 */
    private int mItemBackgroundStyle = BACKGROUND_STYLE_NONE;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * 将View id转成View
     * @param id View的id
     * @return 对应的View ，null表示该View id不存在
     */
    protected final <T extends View> T findViewById(int id) {
        // The method's own T shadows the class data type T, so the unchecked cast yields whatever
        // View subclass the caller assigns to; a wrong type fails with ClassCastException at the
        // call site.
        return (T) this.itemView.findViewById(id);
    }

    /**
     * 获取背景样式对应的颜色值
     * @return 对应的颜色值
     */
    public final int getBackgroundStyleColor() {
        // Stays 0, a fully transparent ARGB value, for BACKGROUND_STYLE_NONE and for any value no
        // case matches.
        int ret = 0;
        switch (mItemBackgroundStyle) {
        case BACKGROUND_STYLE_BLUR:
            ret = getColor(R.color.white_5);
            break;
        case BACKGROUND_STYLE_BLUR_WHITE:
            ret = getColor(R.color.white_30);
            break;
        case BACKGROUND_STYLE_BLACK:
            ret = getColor(R.color.black_20);
            break;
        case BACKGROUND_STYLE_ALARM:
            ret = getColor(R.color.red);
            break;
        case BACKGROUND_STYLE_WHITE:
            ret = getColor(R.color.white);
            break;
        case BACKGROUND_STYLE_WHITE_20:
            ret = getColor(R.color.white_20);
            break;
        }

        return ret;
    }

    /**
     * 获取当前Holder绑定的数据
     * @return 绑定的数据
     */
    public T getBindData() {
        return mData;
    }

    /**
     * 获取颜色的快捷方法
     * @param color 颜色id
     * @return 颜色值
     */
    public final int getColor(@ColorRes int color) {
        // Resolved against the application context's resources, not the item view's context.
        return CLibApplication.getAppContext().getResources().getColor(color);
    }

    /**
     * 获取Drawable的快捷方法
     * @param drawable 图片资源id
     * @return Drawable
     */
    public final Drawable getDrawable(@DrawableRes int drawable) {
        return CLibApplication.getAppContext().getResources().getDrawable(drawable);
    }

    /**
     * 获取该ViewHolder的Item的背景样式[背景样式请参考：BACKGROUND_STYLE_*]
     * @return 设置的样式值
     */
    public final int getItemBackgroundStyle() {
        return mItemBackgroundStyle;
    }

    /**
     * Item的点击监听，点击后将交给BaseHolderData进行事件处理
     *
     * @return Item点击监听
     */
    protected View.OnClickListener getItemClickListener() {
        // Decided once at bind time: if the bound data has no click callback, null is returned,
        // and setOnClickListener(null) clears a listener left by a previous binding. This throws
        // NullPointerException if called before onBindView, because mData is still null.
        if (mData.mItemClickListener != null) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-read through getBindData() at click time, so the click goes to whatever
                    // data is bound now, and a callback cleared after binding is skipped.
                    if (getBindData().mItemClickListener != null) {
                        getBindData().mItemClickListener.onItemClick(v, getBindData());
                    }
                }
            };
        }
        return null;
    }

    /**
     * Item的长按监听，长按后将交给BaseHolderData进行事件处理
     *
     * @return Item长按监听
     */
    protected View.OnLongClickListener getItemLongClickListener() {
        // Same rule as the click listener: null when the data has no long-click callback, which
        // removes any earlier listener.
        if (mData.mItemLongClickListener != null) {
            return new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getBindData().mItemLongClickListener != null) {
                        return getBindData().mItemLongClickListener.onItemLongClick(v, getBindData());
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            };
        }
        return null;
    }

    /**
     * 获取字符串的快捷方法
     * @param str 字符串id
     * @return 字符串值
     */
    public final String getString(@StringRes int str) {
        return CLibApplication.getAppContext().getResources().getString(str);
    }

    /**
     * 当前Holder是否绑定在Item的View上
     */
    public final boolean isBindView() {
        // -1 is the unbound marker; onUnbindView stores getAdapterPosition(), which is -1
        // (RecyclerView.NO_POSITION) when the holder has no valid adapter position.
        return mBindPosition != -1;
    }

    /**
     * 当前Holder绑定的Item是否为毛玻璃[磨砂]样式的
     */
    public final boolean isBlurStyle() {
        // NONE, BLUR, BLUR_WHITE, ALARM and any unlisted value all count as blur; only BLACK,
        // WHITE and WHITE_20 do not.
        return getItemBackgroundStyle() != BACKGROUND_STYLE_BLACK
                && getItemBackgroundStyle() != BACKGROUND_STYLE_WHITE
                && getItemBackgroundStyle() != BACKGROUND_STYLE_WHITE_20;
    }

    /**
     * <p>通知Adapter当前Item的数据已改变，需要刷新Item</p>
     * <p>该方法只刷新当前Holder绑定的Item</p>
     * <p>前提：mAdapter必须设置</p>
     */
    public final void notifyDataChanged() {
        if (isBindView() && mAdapter != null) {
            // Uses the position recorded at bind time, so RecyclerView rebinds whatever item sits
            // at that index.
            mAdapter.notifyItemChanged(mBindPosition);
        }
    }

    /**
     * <p>当Adapter显示该ViewHolder，将会调用该方法，显示时的各种设置请写在这里</p>
     * <p>如果子类覆写该方法，一定要先调用super.onBindView()</p>
     *
     * @param data         要显示的数据对象
     * @param bindPosition 对应该数据在Adapter中的位置
     */
    public void onBindView(T data, int bindPosition) {
        this.mBindPosition = bindPosition;
        this.mData = data;
        // The data's style overrides any value set earlier with setItemBackgroundStyle, so a style
        // set directly on the holder lasts only until the next bind.
        this.mItemBackgroundStyle = data.mBackgroundStyle;
        // The listeners must be built after mData is assigned, because both getters read mData.
        this.itemView.setOnClickListener(getItemClickListener());
        this.itemView.setOnLongClickListener(getItemLongClickListener());
        // This back-reference lets the data reach the holder showing it; onUnbindView does not
        // clear it.
        data.mHolder = this;
    }

    /**
     * <p>当该ViewHolder与View解除绑定的时候，将会调用该方法</p>
     * <p>该方法会记录当前的绑定位置</p>
     * <p>如果子类覆写该方法，一定要先调用super.onUnbindView()</p>
     */
    public void onUnbindView() {
        // Called from BaseRecyclerAdapter.onViewRecycled.
        this.mBindPosition = getAdapterPosition();
    }

    /**
     * <p>设置该Item的背景样式</p>
     * <pre>{@link #BACKGROUND_STYLE_BLUR}</pre>
     * <pre>{@link #BACKGROUND_STYLE_BLACK}</pre>
     * <pre>{@link #BACKGROUND_STYLE_ALARM}</pre>
     *
     * @param backgroundStyle 样式
     */
    public final void setItemBackgroundStyle(int backgroundStyle) {
        // Only later reads such as getBackgroundStyleColor and isBlurStyle see the change; nothing
        // is redrawn here.
        this.mItemBackgroundStyle = backgroundStyle;
    }

    /**
     * 用于View分割线绘制的快捷接口，支持Holder自定义绘制，如无需求可以不覆写
     * @param canvas     Canvas对象
     * @param parent     RecyclerView对象
     * @param dividePainter 分割线画笔，可设置颜色
     * @return 返回true表示用户已自定义实现分割线，将不会进行默认的绘制，false表示用户未实现分割线
     */
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, Paint dividePainter) {
        // The base implementation draws nothing.
        return false;
    }
}
