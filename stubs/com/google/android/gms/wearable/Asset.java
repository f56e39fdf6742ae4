// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.Asset:
// a binary blob attached to a data item, known by the digest of its bytes. An Asset read back out of a
// data item is a reference (digest only); its bytes come from DataClient/DataApi.getFdForAsset.
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Asset implements Parcelable {

    private final byte[] mData;
    private final String mDigest;

    private Asset(byte[] data, String digest) {
        mData = data;
        mDigest = digest;
    }

    public static Asset createFromBytes(byte[] assetData) {
        try {
            StringBuilder digest = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(assetData)) {
                digest.append(String.format("%02x", b));
            }
            return new Asset(assetData, digest.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Asset createFromRef(String digest) {
        return new Asset(null, digest);
    }

    /** The bytes, or null for an Asset read back out of a data item. */
    public byte[] getData() {
        return mData;
    }

    public String getDigest() {
        return mDigest;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asset && mDigest.equals(((Asset) o).mDigest);
    }

    @Override
    public int hashCode() {
        return mDigest.hashCode();
    }

    @Override
    public String toString() {
        return "Asset[@" + mDigest + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDigest);
        dest.writeByteArray(mData);
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel source) {
            String digest = source.readString();
            return new Asset(source.createByteArray(), digest);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
