/*
 * Picks and builds the config row for one config item of the action editor. getViewHolder reuses
 * the CommView found as a recycled view's tag, and otherwise builds a row by ViewType: a switch, a
 * wheel, or plain value text. Each row class fills the CommView text in showValue. Rows that edit
 * write the new value into their config and then call notifyChanged.
 */
package com.galmevo.linkagecustom.uis.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.customview.CommView;

import java.util.Collections;

/** The config rows of the custom linkage action editor, one for each kind of config. */
public class ViewHolder {

    /**
     * The row of a recycled view (its tag), else a new row for the kind; none for VIEW_TYPE_NONE.
     * A kind without a row of its own shows its value as text.
     */
    public static CommView getViewHolder(View convertView, LayoutInflater inflater, ViewType type) {
        // A tagged row is reused without checking the requested type; a null convertView, or a
        // view with another tag, gets a new row.
        if (convertView != null && convertView.getTag() instanceof CommView) {
            return (CommView) convertView.getTag();
        }
        switch (type) {
            case VIEW_TYPE_NONE:
                // Callers must handle null: a NONE item gets no row.
                return null;
            case VIEW_TYPE_CHECKBOX:
                return new CheckboxView(inflater);
            case VIEW_TYPE_WHEELSELECT:
            // Scene items share the wheel row.
            case VIEW_TYPE_SCENCE:
                return new WheelSelectView(inflater);
            // Every other kind only shows its value as text.
            default:
                return new ValueView(inflater);
        }
    }

    /** The value as the rule list describes it. */
    static class ValueView extends CommView {
        ValueView(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected void showValue() {
            // The text is built from the selected device sns and the whole config.
            mTxtValue.setText(LnkgCustomUtils.parseSetValueMean(mSelectSns, mConfig));
        }
    }

    /** Off or on (value_map), with a switch. */
    static class CheckboxView extends CommView implements CompoundButton.OnCheckedChangeListener {
        private final CompoundButton mSwitch;

        CheckboxView(LayoutInflater inflater) {
            super(inflater);
            mSwitch = (CompoundButton) itemRoot.findViewById(R.id.chb_config_value);
            mSwitch.setVisibility(View.VISIBLE);
        }

        @Override
        protected void showValue() {
            mTxtValue.setText(LnkgCustomUtils.parseConfigItemMean(mSelectSns, mConfig.config_name, mConfig.getConfigValue()));
            // The listener is removed so that setChecked during a redraw does not call
            // onCheckedChanged and write the value back; it is restored after.
            mSwitch.setOnCheckedChangeListener(null);
            // The switch is on only when the int set value equals chbTrueMap; any other value
            // shows it off.
            mSwitch.setChecked(mConfig.config_name.chbTrueMap.equals(mConfig.getIntSetValue()));
            // When the row is not editable the switch is disabled.
            mSwitch.setEnabled(isEditable());
            mSwitch.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the two mapped values are ever stored.
            mConfig.setConfigValue(isChecked ? mConfig.config_name.chbTrueMap : mConfig.config_name.chbFalseMap);
            notifyChanged();
        }
    }

    /** One of a list (range_desc for the values of range_value), picked on a wheel. */
    static class WheelSelectView extends CommView {
        WheelSelectView(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected void showValue() {
            mTxtValue.setText(LnkgCustomUtils.parseConfigItemMean(mSelectSns, mConfig.config_name, mConfig.getConfigValue()));
        }

        @Override
        public void onClick(View v) {
            final LnkgCustomConfigItemExport config = mConfig.config_name;
            // Taps are ignored when the row is not editable or when either list is missing.
            if (!isEditable() || config.range_desc == null || config.range_value == null) {
                return;
            }
            CustomWheelViewHelper.CustomWheelItem wheel = CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(config.range_desc).wheelIndex(0).currentValue(mConfig.getSetValueIndex());
            CustomWheelViewHelper.showCustomWheelDialog(mContext, config.title,
                    Collections.singletonList(wheel), new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                        @Override
                        public void onSure(String... selectedValue) {
                            // The picked text maps back by its position in range_desc; with
                            // range_desc [Low, High] and range_value [0, 1], picking High gives
                            // index 1 and stores 1. With duplicate texts, indexOf returns the
                            // first.
                            int index = config.range_desc.indexOf(selectedValue[0]);
                            // A text not found (index -1), or an index beyond range_value, changes
                            // nothing.
                            if (index >= 0 && index < config.range_value.size()) {
                                mConfig.setConfigValue(config.range_value.get(index));
                                notifyChanged();
                            }
                        }
                    });
        }
    }
}
