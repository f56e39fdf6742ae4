/*
 * Packs one app's details into a Wearable DataMap: label, package, activity, icon id, flags,
 * action, an optional MIME type and optional categories. It builds an Intent alongside it with the
 * same action, categories and type. The icon bitmap is held apart from the map. It is turned into
 * an Asset only when getDataMap is called. The getters read values back from the map, so a later
 * setLabel shows in both getLabel and getDataMap.
 */
package com.prilanix.watch.face.ksana.shared.systemInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Set;

public class AppInfoDataMap {
    public static final String KEY_LABEL="KEY_LABEL";
    public static final String KEY_PACKAGE_NAME="KEY_PACKAGE_NAME";
    public static final String KEY_ACTIVITY_NAME="KEY_ACTIVITY_NAME";
    public static final String KEY_ICON_RESOURCE_ID="KEY_ICON_RESOURCE_ID";
    public static final String KEY_ICON_ASSET="KEY_ICON_ASSET";
    public static final String KEY_IS_DEFAULT="KEY_IS_DEFAULT";
    public static final String KEY_IS_SYSTEM_APP="KEY_IS_SYSTEM_APP";
    public static final String KEY_CATEGORIES="KEY_CATEGORIES";
    public static final String KEY_ACTION="KEY_ACTION";
    public static final String KEY_MIME_DATA_TYPE="KEY_MIME_DATA_TYPE";
    public static final String KEY_IS_LAUNCHER ="KEY_IS_LAUNCHER";
    /**
     * Single store for every value that is sent over the Wearable data layer; the getters below
     * read from it.
     */
    private final DataMap mDataMap=new DataMap();
    private final Bitmap mIconBitmap;
    private final Intent mIntent;

    /**
     * The action must not be null, because isEmpty is called on it. Categories and mimeDataType
     * may be null.
     */
    public AppInfoDataMap(String label, String packageName, String activityName, int iconResourceId, Bitmap iconBitmap, boolean isDefault, boolean isSystemApp, String action,Set<String> categories,String mimeDataType){
        mDataMap.putString(KEY_LABEL,label);
        mDataMap.putString(KEY_PACKAGE_NAME,packageName);
        mDataMap.putString(KEY_ACTIVITY_NAME,activityName);
        mDataMap.putInt(KEY_ICON_RESOURCE_ID,iconResourceId);
        mDataMap.putBoolean(KEY_IS_DEFAULT,isDefault);
        mDataMap.putBoolean(KEY_IS_SYSTEM_APP,isSystemApp);
        mDataMap.putString(KEY_ACTION,action);
        // When no MIME type is given, the key is left out of the map rather than stored as null.
        if (mimeDataType!=null)
            mDataMap.putString(KEY_MIME_DATA_TYPE,mimeDataType);
        mIconBitmap=iconBitmap;
        mIntent=new Intent();

        // When categories is null, neither KEY_CATEGORIES nor KEY_IS_LAUNCHER is written, and the
        // Intent gets no categories.
        if (categories!=null){
            mDataMap.putStringArrayList(KEY_CATEGORIES,new ArrayList<String>(categories));

            for (String category:categories){
                mIntent.addCategory(category);
            }

             // For example, categories {MAIN, LAUNCHER} store true and {DEFAULT} stores false.
             if (categories.contains(Intent.CATEGORY_LAUNCHER))
                mDataMap.putBoolean(KEY_IS_LAUNCHER,true);
            else
                mDataMap.putBoolean(KEY_IS_LAUNCHER,false);

        }
        // An empty action leaves the Intent without an action.
        if (!action.isEmpty())
            mIntent.setAction(action);

        Log.i("asdfx","mimetypex: "+mimeDataType);


        // The type is set only for a non-empty MIME type, so an empty string leaves the Intent
        // untyped.
        if (mimeDataType!=null&&!mimeDataType.isEmpty())
            mIntent.setType(mimeDataType);

    }

    public void setLabel(String label){
        mDataMap.putString(KEY_LABEL,label);
    }

    @Override
    public String toString() {
        return "AppInfoDataMap{" +
                "\ndataMap=" + mDataMap +
                "}"
                +
                "\niconbitmap"+mIconBitmap;
    }

    public DataMap getDataMap(){
        // The icon Asset is created on the first call and cached in the map. If
        // createAssetFromBitmap returns null, nothing is stored, and the next call tries again.
        if (mDataMap.getAsset(KEY_ICON_ASSET)==null && mIconBitmap!=null) {
            Asset asset=AppInfoManager.createAssetFromBitmap(mIconBitmap);
            if (asset!=null) {
                mDataMap.putAsset(KEY_ICON_ASSET, asset);
            }
        }
        return mDataMap;
    }

    public boolean isLauncher(){
        return mDataMap.getBoolean(KEY_IS_LAUNCHER);
    }


    public String getClassName(){
        return mDataMap.getString(KEY_ACTIVITY_NAME);
    }

    public String getLabel(){
        return mDataMap.getString(KEY_LABEL);
    }
    public String getPackageName(){
        return mDataMap.getString(KEY_PACKAGE_NAME);
    }
    public int getIconResourceId(){
        return mDataMap.getInt(KEY_ICON_RESOURCE_ID);
    }
    public Asset getIconAsset(){
        return mDataMap.getAsset(KEY_ICON_ASSET);
    }
    public boolean isDefault(){return mDataMap.getBoolean(KEY_IS_DEFAULT);}
    public boolean isSystemApp(){return mDataMap.getBoolean(KEY_IS_SYSTEM_APP);}
    public String getMimeDataType(){ return mDataMap.getString(KEY_MIME_DATA_TYPE);}
    public String getAction(){return mDataMap.getString(KEY_ACTION);}


    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    /**
     * The same Intent instance is returned on every call, so a caller that changes it changes this
     * object's Intent.
     */
    public Intent getIntent() {
        return mIntent;
    }
}
