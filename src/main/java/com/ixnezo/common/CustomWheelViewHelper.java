package com.ixnezo.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of up to three wheels (slots 0, 1, 2), each picking one string of its data source.
 * OK hands the listener one string per slot, "" for a slot without a wheel.
 */
public class CustomWheelViewHelper {
    public static final int WHEEL_SLOTS = 3;

    /** One wheel: its strings, the one shown first, its slot, a unit label and a description. */
    public static class CustomWheelItem {
        public List<String> dataSource = new ArrayList<>();
        public String label;
        public String wheelDesc;
        public int wheelIndex;
        public int currentValue;

        public CustomWheelItem addDataSource(List<String> data) {
            if (data != null) {
                dataSource.addAll(data);
            }
            return this;
        }

        public CustomWheelItem currentValue(int index) {
            currentValue = index;
            return this;
        }

        public CustomWheelItem wheelIndex(int slot) {
            wheelIndex = slot;
            return this;
        }

        public CustomWheelItem label(String text) {
            label = text;
            return this;
        }

        public CustomWheelItem wheelDesc(String text) {
            wheelDesc = text;
            return this;
        }
    }

    public interface OnCustomWheelDialogListener {
        /** OK: the string picked in each slot 0..2. */
        void onSure(String... selectedValue);

        /** A wheel came to rest on value, the index-th string of its source. */
        void onScrollFinish(CustomWheelViewDialogAttach attach, int wheel, String value, int index);
    }

    /** A listener that needs to override only what it uses. */
    public static class OnCustomWheelDialogDefaultListener implements OnCustomWheelDialogListener {
        @Override
        public void onSure(String... selectedValue) {
        }

        @Override
        public void onScrollFinish(CustomWheelViewDialogAttach attach, int wheel, String value, int index) {
        }
    }

    /** The open dialog's wheels, for a listener that adjusts them. */
    public static class CustomWheelViewDialogAttach {
        /** The description line above the wheels. */
        public TextView wheel1Desp;
        final NumberPicker[] wheels = new NumberPicker[WHEEL_SLOTS];
        final CustomWheelItem[] items = new CustomWheelItem[WHEEL_SLOTS];

        /** The number the wheel in a slot shows (its index when the strings are not numbers). */
        public int getWheelValue(int slot) {
            if (wheels[slot] == null) {
                return 0;
            }
            int index = wheels[slot].getValue();
            try {
                return Integer.parseInt(items[slot].dataSource.get(index).trim());
            } catch (NumberFormatException e) {
                return index;
            }
        }

        /** Turns the wheel in a slot to the index-th string. */
        public void notifyDataChanged(int slot, int index) {
            if (wheels[slot] != null) {
                wheels[slot].setValue(index);
            }
        }

        String[] selected() {
            String[] out = new String[WHEEL_SLOTS];
            for (int i = 0; i < WHEEL_SLOTS; i++) {
                out[i] = wheels[i] == null ? "" : items[i].dataSource.get(wheels[i].getValue());
            }
            return out;
        }
    }

    public static CustomWheelItem buildWheelItem() {
        return new CustomWheelItem();
    }

    public static CustomSlidDialog showCustomWheelDialog(Context context, String title, List<CustomWheelItem> items,
            final OnCustomWheelDialogListener listener) {
        final CustomWheelViewDialogAttach attach = new CustomWheelViewDialogAttach();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        attach.wheel1Desp = new TextView(context);
        attach.wheel1Desp.setGravity(Gravity.CENTER);
        root.addView(attach.wheel1Desp);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        root.addView(row);
        for (CustomWheelItem item : items) {
            final int slot = item.wheelIndex;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(0, item.dataSource.size() - 1));
            wheel.setDisplayedValues(item.dataSource.toArray(new String[0]));
            wheel.setValue(Math.max(0, Math.min(item.currentValue, item.dataSource.size() - 1)));
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    listener.onScrollFinish(attach, slot, attach.items[slot].dataSource.get(newVal), newVal);
                }
            });
            attach.wheels[slot] = wheel;
            attach.items[slot] = item;
            row.addView(wheel);
            if (item.label != null) {
                TextView label = new TextView(context);
                label.setText(item.label);
                row.addView(label);
            }
            if (item.wheelDesc != null) {
                attach.wheel1Desp.setText(item.wheelDesc);
            }
        }
        attach.wheel1Desp.setVisibility(attach.wheel1Desp.length() > 0 ? View.VISIBLE : View.GONE);

        final CustomSlidDialog dialog = CustomSlidDialog.viewDialog(context, root, ScreenUtil.dp2px(context, 220));
        dialog.setTitle(title);
        dialog.setNegativeButton(context.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSure(attach.selected());
            }
        });
        dialog.show();
        return dialog;
    }
}
