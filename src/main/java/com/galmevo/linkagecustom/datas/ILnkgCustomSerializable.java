package com.galmevo.linkagecustom.datas;

import java.io.Serializable;

/** The custom rule parts that are copied whole (deep copies through Java serialization). */
public interface ILnkgCustomSerializable extends Serializable {
}
