/*
 * Abstract contact address that can be written to and read from a Parcel. Two addresses are equal
 * exactly when getId matches, whatever their subclass.
 */
package com.ralsarex.mobile72.js.im.engine;

import android.os.Parcel;

public abstract class Address {
    public abstract long getId();
    public abstract String getScreenName();
    public abstract void readFromParcel(Parcel source);
    public abstract void writeToParcel(Parcel dest);
    public boolean equals(Object o) {
        if (o instanceof Address) {
            Address addr = (Address) o;
            return getId() == addr.getId();
        }
        return false;
    }
}
