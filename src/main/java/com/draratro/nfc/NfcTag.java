/*
 * Holds a tag's ID bytes and the manager it was found through; the ID is final, while the reader
 * can be dropped. Subclasses change what closing does by overriding close(), because disconnect()
 * is final and only calls it.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 *     A tag found by an {@link NfcTagManager}: its ID (IDm) and, while connected, the reader that
 *     talks to it. Subclasses add the commands of each tag type.
 * </p>
 */
public class NfcTag implements Parcelable {

    public final byte[] idm;
    public NfcTagManager reader;

    public NfcTag(NfcTagManager reader, byte[] idm) {
        this.reader = reader;
        this.idm = idm;
    }

    public NfcTag(NfcTag origin) {
        // The copy shares the original's idm array and reader rather than copying them, so a
        // change to the array's bytes shows in both tags.
        this(origin.reader, origin.idm);
    }

    /** Drops the reader; a tag read from a Parcel has none. */
    public void close() {
        reader = null;
    }

    public final void disconnect() {
        close();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null idm is written as a null array, and createByteArray reads it back as null.
        out.writeByteArray(idm);
    }

    public NfcTag(Parcel in) {
        idm = in.createByteArray();
        reader = null;
    }

    public static final Parcelable.Creator<NfcTag> CREATOR = new Parcelable.Creator<NfcTag>() {
        @Override
        public NfcTag createFromParcel(Parcel in) {
            return new NfcTag(in);
        }

        @Override
        public NfcTag[] newArray(int size) {
            return new NfcTag[size];
        }
    };
}
