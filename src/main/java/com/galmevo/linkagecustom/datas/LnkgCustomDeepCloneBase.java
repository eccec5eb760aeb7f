package com.galmevo.linkagecustom.datas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A custom rule part that can be copied whole, so that an edit can be dropped. */
public abstract class LnkgCustomDeepCloneBase<T> implements ILnkgCustomSerializable {

    /** A deep copy through Java serialization; null if it fails. */
    @SuppressWarnings("unchecked")
    public T deepCloneToNewObject() {
        return (T) copyOf(this);
    }

    /** A deep copy of any serializable object; null if it fails. */
    public static Object copyOf(Serializable o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
