package com.ixnezo.clib;

import java.util.ArrayList;

/**
 * A device as the library reports it: a Wi-Fi master (gateway, home server, ...) with its objects,
 * or an RF sub-device shown as a device of its own (is_slave).
 */
public class DevInfo {
    public int handle;
    public long sn;
    public String name;
    public String vendor_id;
    public int sub_type;
    public int ext_type;
    public boolean is_online;
    public boolean is_login;
    public boolean is_slave;
    public boolean is_support_la;
    /** A sub-device shown as a device: its Slave.status (2 normal), its gateway's handle and sn. */
    public int obj_status;
    public int main_handle;
    public long main_sn;
    /** The light group of a gateway that this device stands for. */
    public int group_id;
    public int num_objs;
    /** The device's RF sub-devices (num_slave of them, first), then its own object. */
    public Obj[] objs;
    public int num_slave;
    /** What a Wi-Fi device reports of itself. */
    public ComUdpInfo com_udp_info;
    public AirPlugInfo airPlug;

    public DevInfo() {}

    public Obj findObjByHandle(int handle) {
        if (objs != null) {
            for (Obj obj : objs) {
                if (obj != null && obj.handle == handle) {
                    return obj;
                }
            }
        }
        return null;
    }

    /** Online; a sub-device also needs its own status normal. */
    public boolean isDevOnline() {
        return is_online && (!is_slave || obj_status == Slave.STATUS_NORMAL);
    }

    /** The device takes part in linkage rules. */
    public boolean isSupportLa() {
        return is_support_la;
    }

    /** A device with this device's identity and connection, without objects. */
    DevInfo copyHead() {
        DevInfo dev = new DevInfo();
        dev.handle = handle;
        dev.sn = sn;
        dev.name = name;
        dev.vendor_id = vendor_id;
        dev.sub_type = sub_type;
        dev.ext_type = ext_type;
        dev.is_online = is_online;
        dev.is_login = is_login;
        dev.is_support_la = is_support_la;
        return dev;
    }

    /** One of this gateway's sub-devices as a device of its own (is_slave, sub_type = dev_type). */
    public DevInfo buildRFSlaveVirtualLkDev(Slave slave) {
        DevInfo dev = copyHead();
        dev.handle = slave.handle;
        dev.sn = slave.sn;
        dev.name = slave.name;
        dev.sub_type = slave.dev_type;
        dev.ext_type = slave.ext_type;
        dev.is_slave = true;
        dev.is_support_la = slave.isSupportLa();
        dev.obj_status = slave.status;
        dev.main_handle = handle;
        dev.main_sn = sn;
        dev.objs = new Obj[] {slave};
        dev.num_objs = dev.num_slave = 1;
        return dev;
    }

    /** Puts a newer copy of one of the sub-devices in place of the old one. */
    public void ReplaceSlave(Slave slave) {
        for (int i = 0; objs != null && i < objs.length; i++) {
            if (objs[i] != null && objs[i].handle == slave.handle) {
                slave.dev_info = this;
                objs[i] = slave;
            }
        }
    }

    /** Keeps in objs only the device's RF sub-devices. */
    public void filterSlave() {
        ArrayList<Obj> slaves = new ArrayList<>();
        for (int i = 0; objs != null && i < objs.length; i++) {
            if (objs[i] instanceof Slave && objs[i].slaveBelongsGateway()) {
                slaves.add(objs[i]);
            }
        }
        objs = slaves.toArray(new Obj[0]);
        num_objs = num_slave = objs.length;
    }

    public Obj findObjBySn(long sn) {
        if (objs != null) {
            for (Obj obj : objs) {
                if (obj != null && obj.sn == sn) {
                    return obj;
                }
            }
        }
        return null;
    }
}
