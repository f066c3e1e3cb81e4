/*
 * Carries a list of MyData through an Intent by writing a count and then each entry's fields, and
 * by reading them back in the same order to rebuild the list. A count of -1 stands for a null
 * list, so null survives the round trip and an empty list comes back empty.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The notification list that the game puts in the service's start Intent under "DataParcelable".
 */
public class DataParcelable implements Parcelable {

    public ArrayList<MyData> data;

    public DataParcelable(ArrayList<MyData> data) {
        this.data = data;
    }

    protected DataParcelable(Parcel in) {
        int size = in.readInt();
        // A negative count, as written for a null list, leaves data null; a count of 0 gives an
        // empty list.
        if (size >= 0) {
            data = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates the arguments left to right, so three strings, a long and a
                // string are read in the order writeToParcel wrote them and land as title, body,
                // type, timestamp and pacageName.
                data.add(new MyData(in.readString(), in.readString(), in.readString(), in.readLong(), in.readString()));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (data == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(data.size());
        // The field order here must match the reading constructor exactly; a change on one side
        // alone shifts every later value.
        for (MyData d : data) {
            dest.writeString(d.title);
            dest.writeString(d.body);
            dest.writeString(d.type);
            dest.writeLong(d.timestamp);
            dest.writeString(d.pacageName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataParcelable> CREATOR = new Creator<DataParcelable>() {
        @Override
        public DataParcelable createFromParcel(Parcel in) {
            return new DataParcelable(in);
        }

        @Override
        public DataParcelable[] newArray(int size) {
            return new DataParcelable[size];
        }
    };
}
