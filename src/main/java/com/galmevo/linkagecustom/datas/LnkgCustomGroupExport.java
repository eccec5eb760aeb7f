/*
 * Builds the exported form of a device group by wrapping each if-side and then-side item into an
 * export item bound to the same logo id and manifest. Equality and hashing compare both lists.
 * getDeviceFlag encodes which sides are present as a bit mask, and the manifest's device lookups
 * filter on values of that kind.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;

import java.util.ArrayList;

public class LnkgCustomGroupExport implements ILnkgCustomSerializable {

    public ArrayList<LnkgCustomGroupItemExport> if_group;
    public ArrayList<LnkgCustomGroupItemExport> then_group;

    LnkgCustomGroupExport(LnkgCustomGroup group, String logoId,
                          LnkgCustomManifest manifest) throws LnkgEditException {
        // A null group or manifest, or a null or empty logoId, is rejected up front instead of
        // producing a half-built export.
        if (group == null || TextUtils.isEmpty(logoId) || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGroupExport fail,"
                    + "inner = " + group + ",manifest = " + manifest);
        }
        // An empty or null source list leaves the export list null rather than empty. equals,
        // hashCode and getDeviceFlag all treat that null as absent.
        if (!LnkgCustomUtils.isEmpty(group.if_group)) {
            if_group = new ArrayList<>(group.if_group.size());
            for (LnkgCustomGroupItem item : group.if_group) {
                if_group.add(new LnkgCustomGroupItemExport(item, logoId, manifest));
            }
        }
        if (!LnkgCustomUtils.isEmpty(group.then_group)) {
            then_group = new ArrayList<>(group.then_group.size());
            for (LnkgCustomGroupItem item : group.then_group) {
                then_group.add(new LnkgCustomGroupItemExport(item, logoId, manifest));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomGroupExport that = (LnkgCustomGroupExport) o;

        // Two exports are equal when each list is null in both or equal element by element.
        return (if_group != null ? if_group.equals(that.if_group) :
                that.if_group == null) && (then_group != null ? then_group.equals(that.then_group) :
                        that.then_group == null);

    }

    /**
     * Bit 0x0001 marks a non-empty if_group and bit 0x0002 a non-empty then_group. Both present
     * gives 3, only then_group gives 2, and neither gives 0.
     */
    public int getDeviceFlag() {
        int result = 0;
        if (!LnkgCustomUtils.isEmpty(if_group)) {
            result |= 0x0001;
        }

        if (!LnkgCustomUtils.isEmpty(then_group)) {
            result |= 0x0002;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the two list hashes with the multiplier 31, using the same fields equals compares.
        int result = if_group != null ? if_group.hashCode() : 0;
        result = 31 * result + (then_group != null ? then_group.hashCode() : 0);
        return result;
    }
}
