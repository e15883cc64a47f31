/*
 * Stand-in for the uni-app mini program engine's DCUniMPJSCallback: the way back to the mini
 * program's JS, which does not run here, so invoke logs what the mini program is answered.
 */
package io.dcloud.feature.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class DCUniMPJSCallback implements Parcelable {
    private final String id;

    DCUniMPJSCallback(String id) {
        this.id = id;
    }

    public void invoke(Object data) {
        Log.d("DCUniMPJSCallback", id + " answered " + data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<DCUniMPJSCallback> CREATOR = new Creator<DCUniMPJSCallback>() {
        @Override
        public DCUniMPJSCallback createFromParcel(Parcel source) {
            return new DCUniMPJSCallback(source.readString());
        }

        @Override
        public DCUniMPJSCallback[] newArray(int size) {
            return new DCUniMPJSCallback[size];
        }
    };
}
