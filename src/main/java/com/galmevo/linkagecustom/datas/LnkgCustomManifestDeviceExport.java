/*
 * Copies a device kind of the custom manifest into a form for the editor. The type lists are
 * copied and the icon is made absolute. Each support config is wrapped with its index and device,
 * the config groups are wrapped, and each raw mutex cell is normalised into a LnkgCustomMutexItem.
 * The matching methods tell whether a home device, by subtype, ext type and lamp type, is of this
 * kind. findConfigIndex maps a config to its row and column in the mutex table. Equality rests on
 * the device name alone.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A device kind of the custom manifest for the screens and the rule editor. */
public class LnkgCustomManifestDeviceExport implements Serializable {
    public String device;
    public String show_name;
    public String icon;
    public ArrayList<Integer> subtype = new ArrayList<>();
    /**
     * Runs parallel to subtype: entry i lists the ext types allowed for subtype i.
     */
    public ArrayList<ArrayList<Integer>> exttype = new ArrayList<>();
    public ArrayList<Integer> extra_type = new ArrayList<>();
    public List<LnkgCustomConfigItemExport> support_config = new ArrayList<>();
    public LnkgCustomGroupExport custom_linkage;
    /** Set when a device of the current home is of this kind. */
    public boolean existRealDevice;

    private boolean alwaysShow;
    private ArrayList<ArrayList<LnkgCustomMutexItem>> mutex = new ArrayList<>();

    public LnkgCustomManifestDeviceExport(LnkgCustomManifestDevice inner, LnkgCustomManifest manifest)
            throws LnkgEditException {
        if (inner == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomManifestDeviceExport fail, inner = "
                    + inner + ", manifest = " + manifest);
        }
        device = inner.device;
        show_name = inner.show_name;
        icon = LnkgCustomUtils.getAbsoluteIcon(inner.icon);
        alwaysShow = inner.always_show;
        if (inner.subtype != null) {
            subtype.addAll(inner.subtype);
        }
        if (inner.exttype != null) {
            for (ArrayList<Integer> exts : inner.exttype) {
                // Each inner list is copied into a new list, so the export does not share the
                // manifest's lists.
                exttype.add(new ArrayList<>(exts));
            }
        }
        if (inner.extra_type != null) {
            extra_type.addAll(inner.extra_type);
        }
        if (inner.support_config != null) {
            for (int i = 0; i < inner.support_config.size(); i++) {
                // i is the config's position in support_config, the same index the mutex table
                // uses for rows and columns.
                support_config.add(new LnkgCustomConfigItemExport(inner.support_config.get(i), manifest, i, device));
            }
        }
        if (inner.custom_linkage != null) {
            // The groups look up their configs by this device name, and any config missing from
            // the manifest throws.
            custom_linkage = new LnkgCustomGroupExport(inner.custom_linkage, device, manifest);
        }
        if (inner.mutex != null) {
            for (ArrayList<Object> row : inner.mutex) {
                ArrayList<LnkgCustomMutexItem> cells = new ArrayList<>();
                for (Object value : row) {
                    LnkgCustomMutexItem cell = new LnkgCustomMutexItem();
                    // setSet_value normalises the raw JSON cell through
                    // LnkgConfigItemDigest.toSetValue. The cells keep support_config order.
                    cell.setSet_value(value);
                    cells.add(cell);
                }
                mutex.add(cells);
            }
        }
    }

    public int findConfigIndex(LnkgCustomConfigItemExport config) {
        // A null config gives -1. Configs match by config_name only, and the first match wins. For
        // example, a config at position 2 gives 2, its row in getMutex().
        for (int i = 0; config != null && i < support_config.size(); i++) {
            String name = support_config.get(i).config_name;
            if (name != null && name.equals(config.config_name)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<ArrayList<LnkgCustomMutexItem>> getMutex() {
        // Returns the list itself, not a copy, so changes to it change this object.
        return mutex;
    }

    public boolean isAlwayShowDevice() {
        return alwaysShow;
    }

    /** The subtype must be listed; its ext types, if any are listed, must hold extType. */
    public boolean isSameDeviceType(int subType, int extType) {
        int index = subtype.indexOf(subType);
        if (index < 0) {
            return false;
        }
        // Example: subtype [10, 20] with exttype [[1, 2]]. (20, 5) gives true because index 1 is
        // past exttype's size. (10, 2) gives true, (10, 3) false and (30, x) false.
        return index >= exttype.size() || exttype.get(index).isEmpty() || exttype.get(index).contains(extType);
    }

    /** lampType -1 (a device that is no lamp) and a kind without lamp types always match. */
    public boolean isSameDeviceExtraType(int lampType) {
        return lampType == -1 || extra_type.isEmpty() || extra_type.contains(lampType);
    }

    @Override
    public boolean equals(Object o) {
        // A null device name equals nothing, not even itself.
        return o instanceof LnkgCustomManifestDeviceExport && device != null
                && device.equals(((LnkgCustomManifestDeviceExport) o).device);
    }

    @Override
    public int hashCode() {
        return device == null ? 0 : device.hashCode();
    }
}
