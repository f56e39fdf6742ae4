// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataMap:
// a typed key/value map (values: boolean, byte, int, long, float, double, String, byte[], float[],
// String[], Asset, DataMap and ArrayLists of Integer/String/DataMap) with a binary form
// (toByteArray/fromByteArray round trip) and a Bundle form (toBundle/fromBundle).
package com.google.android.gms.wearable;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps typed values in a HashMap and converts them to two other forms. The binary form writes a
 * count, then each key in sorted order with a one-byte type tag and its value, nesting maps and
 * lists recursively. Reading checks counts and lengths against the bytes left and rejects trailing
 * bytes. Getters fall back to a default when a key is missing or holds another type.
 */
public class DataMap {

    private static final String TAG = "DataMap";

    private static final byte NULL = 0, BOOLEAN = 1, BYTE = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6,
            STRING = 7, BYTE_ARRAY = 8, FLOAT_ARRAY = 9, STRING_ARRAY = 10, DATA_MAP = 11, LIST = 12,
            ASSET = 13, ASSET_REF = 14;

    private final HashMap<String, Object> mMap = new HashMap<>();

    public DataMap() {
    }

    // ---- map ----

    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mMap.get(key);
    }

    // ---- put ----

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putByte(String key, byte value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        mMap.put(key, value);
    }

    public void putFloatArray(String key, float[] value) {
        mMap.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        mMap.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        mMap.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        mMap.put(key, value);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        mMap.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        mMap.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        mMap.put(key, value);
    }

    // ---- get: a missing key or a value of another type gives the default ----

    private <T> T typed(String key, Class<T> type, T defaultValue) {
        Object value = mMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (!type.isInstance(value)) {
            Log.w(TAG, "Key " + key + " expected " + type.getSimpleName() + " but value was a "
                    + value.getClass().getName() + ". The default value was returned.");
            return defaultValue;
        }
        return type.cast(value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return typed(key, Boolean.class, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return typed(key, Integer.class, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return typed(key, Long.class, defaultValue);
    }

    /**
     * Only this one-argument form exists here, with 0 as the default; Play services also offers
     * getFloat(key, defaultValue).
     */
    public float getFloat(String key) {
        return typed(key, Float.class, 0f);
    }

    public String getString(String key) {
        return typed(key, String.class, null);
    }

    public Asset getAsset(String key) {
        return typed(key, Asset.class, null);
    }

    public DataMap getDataMap(String key) {
        return typed(key, DataMap.class, null);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        return typed(key, ArrayList.class, null);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return typed(key, ArrayList.class, null);
    }

    // ---- binary form ----

    public byte[] toByteArray() {
        // The bytes use a tag-and-length layout of this stub's own, not the encoding of Play
        // services' DataMap, so they are meant to be read back by this class's fromByteArray.
        return toByteArray(null);
    }

    public static DataMap fromByteArray(byte[] bytes) {
        return fromByteArray(bytes, null);
    }

    /**
     * With an asset list (data items), each Asset is written as its index in the list, which this call
     * fills; without one, Assets are written whole.
     */
    byte[] toByteArray(List<Asset> assets) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeMap(out, this, assets);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static DataMap fromByteArray(byte[] bytes, List<Asset> assets) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            DataMap dataMap = readMap(in, assets);
            if (in.available() != 0) {
                throw new IOException("trailing bytes");
            }
            return dataMap;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
    }

    private static void writeMap(DataOutputStream out, DataMap dataMap, List<Asset> assets) throws IOException {
        out.writeInt(dataMap.mMap.size());
        for (String key : new TreeSet<>(dataMap.mMap.keySet())) {
            writeString(out, key);
            writeValue(out, dataMap.mMap.get(key), assets);
        }
    }

    private static void writeValue(DataOutputStream out, Object value, List<Asset> assets) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeString(out, (String) value);
        } else if (value instanceof byte[]) {
            out.writeByte(BYTE_ARRAY);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof float[]) {
            out.writeByte(FLOAT_ARRAY);
            out.writeInt(((float[]) value).length);
            for (float f : (float[]) value) {
                out.writeFloat(f);
            }
        } else if (value instanceof String[]) {
            out.writeByte(STRING_ARRAY);
            out.writeInt(((String[]) value).length);
            for (String s : (String[]) value) {
                writeValue(out, s, assets);
            }
        } else if (value instanceof DataMap) {
            out.writeByte(DATA_MAP);
            writeMap(out, (DataMap) value, assets);
        } else if (value instanceof List) {
            out.writeByte(LIST);
            out.writeInt(((List<?>) value).size());
            for (Object element : (List<?>) value) {
                writeValue(out, element, assets);
            }
        } else if (value instanceof Asset && assets != null) {
            out.writeByte(ASSET_REF);
            out.writeInt(assets.size());
            assets.add((Asset) value);
        } else if (value instanceof Asset) {
            out.writeByte(ASSET);
            writeString(out, ((Asset) value).getDigest());
            writeBytes(out, ((Asset) value).getData());
        } else {
            throw new IllegalArgumentException("Unsupported DataMap value: " + value.getClass().getName());
        }
    }

    private static DataMap readMap(DataInputStream in, List<Asset> assets) throws IOException {
        DataMap dataMap = new DataMap();
        for (int i = 0, size = readLength(in); i < size; i++) {
            String key = readString(in);
            dataMap.mMap.put(key, readValue(in, assets));
        }
        return dataMap;
    }

    private static Object readValue(DataInputStream in, List<Asset> assets) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case BOOLEAN:
                return in.readBoolean();
            case BYTE:
                return in.readByte();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case STRING:
                return readString(in);
            case BYTE_ARRAY:
                return readBytes(in);
            case FLOAT_ARRAY: {
                float[] floats = new float[readLength(in)];
                for (int i = 0; i < floats.length; i++) {
                    floats[i] = in.readFloat();
                }
                return floats;
            }
            case STRING_ARRAY: {
                String[] strings = new String[readLength(in)];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = (String) readValue(in, assets);
                }
                return strings;
            }
            case DATA_MAP:
                return readMap(in, assets);
            case LIST: {
                int size = readLength(in);
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in, assets));
                }
                return list;
            }
            case ASSET_REF:
                return assets.get(in.readInt());
            case ASSET: {
                String digest = readString(in);
                byte[] data = readBytes(in);
                return data == null ? Asset.createFromRef(digest) : Asset.createFromBytes(data);
            }
            default:
                throw new IOException("unknown value type " + tag);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        writeBytes(out, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = readBytes(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length == -1) {
            return null;
        }
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /** A count; each counted entry takes at least one byte, so a count beyond the bytes left is malformed. */
    private static int readLength(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad count " + length);
        }
        return length;
    }

    // ---- Bundle form ----

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (String key : mMap.keySet()) {
            putIntoBundle(bundle, key, mMap.get(key));
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    private static void putIntoBundle(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        } else if (value instanceof float[]) {
            bundle.putFloatArray(key, (float[]) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Asset) {
            bundle.putParcelable(key, (Asset) value);
        } else if (value instanceof DataMap) {
            bundle.putBundle(key, ((DataMap) value).toBundle());
        } else if (value instanceof ArrayList) {
            ArrayList<?> list = (ArrayList<?>) value;
            if (!list.isEmpty() && list.get(0) instanceof DataMap) {
                ArrayList<Bundle> bundles = new ArrayList<>();
                for (Object dataMap : list) {
                    bundles.add(((DataMap) dataMap).toBundle());
                }
                bundle.putParcelableArrayList(key, bundles);
            } else if (!list.isEmpty() && list.get(0) instanceof Integer) {
                bundle.putIntegerArrayList(key, (ArrayList<Integer>) list);
            } else {
                bundle.putStringArrayList(key, (ArrayList<String>) list);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static DataMap fromBundle(Bundle bundle) {
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                value = fromBundle((Bundle) value);
            } else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()
                    && ((ArrayList<?>) value).get(0) instanceof Bundle) {
                ArrayList<DataMap> dataMaps = new ArrayList<>();
                for (Object element : (ArrayList<?>) value) {
                    dataMaps.add(fromBundle((Bundle) element));
                }
                value = dataMaps;
            }
            dataMap.mMap.put(key, value);
        }
        return dataMap;
    }

    // ---- object ----

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataMap) || ((DataMap) o).size() != size()) {
            return false;
        }
        DataMap other = (DataMap) o;
        for (String key : mMap.keySet()) {
            if (!other.mMap.containsKey(key) || !Objects.deepEquals(mMap.get(key), other.mMap.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 29 * size();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
