/*
 * Writes values to the Wearable Data Layer and stores peer ids in shared preferences.
 * putDataMapPathMessage creates a data item at a path and hands its single key and value to
 * putValueIntoDataMap. That method picks the typed DataMap put from the value's runtime type. A
 * separate private preferences file holds the current and previous peer id; the store methods
 * write to it synchronously and fall back to an asynchronous write. cleanAllSharedPrefs empties
 * that whole file.
 */
package com.prilanix.watch.face.ksana.shared.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class CommUtils {

	public static final String TAG = "CommUtils";

	private final static String KEY_PEER_ID = "PEER_ID";
	/**
	 * Every preference method below reads or writes this one file.
	 */
	private final static String KEY_PREFERENCE_FILE = "com.prilanix.ksana_sweep.PREFERENCE_FILE_KEY";
	private final static String KEY_PREVIOUS_PEER_ID = "PREVIOUS_PEER_ID";


	private CommUtils() { }

	public static Task<DataItem> putDataMapPathMessage(Context context, String key, Object configVal, String path,
														  boolean urgent) {
		// The path decides which data item is written; writing the same path again replaces that
		// item's DataMap.
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
		// Urgent items are asked to sync at once instead of being batched.
		if (urgent)
			putDataMapRequest.setUrgent();

		DataMap dataMap = putDataMapRequest.getDataMap();
		putValueIntoDataMap(key, configVal, dataMap);
        // The returned Task completes once the item is stored locally; delivery to other nodes
        // happens after that.
        return Wearable.getDataClient(context).putDataItem(putDataMapRequest.asPutDataRequest());
	}


	/**
	 * A null dataMap is ignored silently. A null value matches no instanceof test and reaches the
	 * final throw, as does any type not listed.
	 */
	public static void putValueIntoDataMap(String key, Object value, DataMap dataMap) {

		if (dataMap == null) {
			return;
		}

		if(value instanceof DataMap) {

			dataMap.putDataMap(key, (DataMap) value);

		} else if(value instanceof Float) {

			dataMap.putFloat(key, (Float) value);

		} else if (value instanceof float[]) {

			dataMap.putFloatArray(key, (float[]) value);

		} else if (value instanceof Long){

			dataMap.putLong(key, (Long) value);

		} else if (value instanceof Double){

			dataMap.putDouble(key, (Double) value);

		} else if (value instanceof Boolean) {

			dataMap.putBoolean(key, (Boolean) value);

		} else if (value instanceof Integer){

			dataMap.putInt(key, (Integer) value);

		} else if (value instanceof String) {

			dataMap.putString(key, (String) value);

		} else if (value instanceof Byte) {

			dataMap.putByte(key, (Byte) value);

		} else if (value instanceof byte[]) {

			dataMap.putByteArray(key, (byte[]) value);

		} else if (value instanceof Asset) {

			dataMap.putAsset(key, (Asset) value);

		} else if (value instanceof ArrayList) {

			ArrayList arrayList = ((ArrayList) value);

			// An ArrayList's element type is judged only by its first element, and the other
			// elements are not checked. An empty list, or one starting with another type such as
			// Float, throws.
			if (!arrayList.isEmpty() && arrayList.get(0) instanceof DataMap) {

				dataMap.putDataMapArrayList(key, arrayList);

			} else if (!arrayList.isEmpty() && arrayList.get(0) instanceof String) {

				dataMap.putStringArrayList(key, arrayList);

			} else if (!arrayList.isEmpty() && arrayList.get(0) instanceof Integer) {

				dataMap.putIntegerArrayList(key, arrayList);

			} else {

				throw new RuntimeException(value + " is an invalid ArrayList! Must be ArrayList<String>," +
						" ArrayList<Integer> or ArrayList<DataMap>");
			}

		} else {
			throw new RuntimeException("Object configVal must be a value valid for a DataMap, i.e. a Float," +
					" Boolean, Integer, String, Double, DataMap, ArrayList<DataMap> etc.");
		}
	}


	/**
	 * Keeps any existing value for the key and puts the default only when the key is absent;
	 * dataMap must be non-null here.
	 */
	public static void addKeyIfMissing(DataMap dataMap, String key, Object value) {

		if (!dataMap.containsKey(key)) {
			putValueIntoDataMap(key, value, dataMap);
		}
	}

	
	private static Asset createAssetFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		return Asset.createFromBytes(byteStream.toByteArray());
	}


	/**
	 * Removes every key in the file, including both stored peer ids.
	 */
	public static void cleanAllSharedPrefs(Context context) {

		SharedPreferences sharedPreferences = context.getApplicationContext().
				getSharedPreferences(KEY_PREFERENCE_FILE, Context.MODE_PRIVATE);

		// Fall back to apply if the synchronous commit fails
		if (!sharedPreferences.edit().clear().commit()) {

			sharedPreferences.edit().clear().apply();
		}

	}


    public static void storePeerID(Context context, String peerID){

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(KEY_PREFERENCE_FILE,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_PEER_ID, peerID);

        // commit() writes synchronously and returns false on failure; apply() then retries the
        // write in the background without reporting a result.
        if(!editor.commit()){

            editor.apply();
        }

    }


	public static String fetchStoredPeerID(Context context){

		Context applicationContext = context.getApplicationContext();

		SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(KEY_PREFERENCE_FILE,
				Context.MODE_PRIVATE);

		// Returns null if no peer id has ever been stored or after cleanAllSharedPrefs.
		return sharedPreferences.getString(KEY_PEER_ID, null);
	}


	/**
	 * Same commit-then-apply write as storePeerID, under its own key, so the current and previous
	 * ids are kept separately.
	 */
	public static void storePreviousPeerID(Context context, String previousPeerID){

		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(KEY_PREFERENCE_FILE,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(KEY_PREVIOUS_PEER_ID, previousPeerID);

		if(!editor.commit()){

			editor.apply();
		}
	}


	public static String fetchPreviousPeerID(Context context) {

		Context applicationContext = context.getApplicationContext();

		SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(KEY_PREFERENCE_FILE,
				Context.MODE_PRIVATE);

		// Returns null until storePreviousPeerID has run.
		return sharedPreferences.getString(KEY_PREVIOUS_PEER_ID, null);
	}

}
