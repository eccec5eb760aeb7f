package com.ixnezo.utils.dict;

import java.util.List;

/** The names of one device, as the dictionary stores them under "<sn>_key_name". */
public class NameDictValue {
    public int mValidNumber;
    public List<NameInfo> mNames;

    public NameDictValue() {}
}
