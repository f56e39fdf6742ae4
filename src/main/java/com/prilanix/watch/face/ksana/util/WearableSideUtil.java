package com.prilanix.watch.face.ksana.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.communication.StatusValuesAndDefaults;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Common utility class for both wearable watch face service and simultaneous wearable configuration
 */
public final class WearableSideUtil {

    // Bound to the main looper: the class may first load on a listener service thread, which has
    // no looper of its own.
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Default and ambient background color value.
     */
    public final static int COLOR_VALUE_DEFAULT_AND_AMBIENT_BACKGROUND = parseColor("Black");

    /**
     * Default and ambient hour digit color value.
     */
    public final static int COLOR_VALUE_DEFAULT_AND_AMBIENT_HOUR_DIGITS = parseColor("White");

    /**
     * Default and ambient minute digit color value.
     */
    public final static int COLOR_VALUE_DEFAULT_AND_AMBIENT_MINUTE_DIGITS = parseColor("White");

    /**
     * Default and ambient second digit color value.
     */
    public final static int COLOR_VALUE_DEFAULT_AND_AMBIENT_SECOND_DIGITS = parseColor("Gray");

    //this pattern matches leading whitespace of a string
    private static final Pattern LTRIM = Pattern.compile("^\\s+");

    //this pattern matches trailing whitespace of a string
    private static final Pattern RTRIM = Pattern.compile("\\s+$");

    /**
     * Scales a bitmap 50% ar a time until it approaches desired width while maintaining aspect ratio.
     * <p>
     * In certain circumstances, direct scaling with {@link Bitmap#createScaledBitmap(Bitmap, int, int, boolean)} can result into un-smooth
     * scaled bitmap (jagged edges, loss of smoothness, color blending) as a result of loss of pixel values while direct scaling is carried out.
     * For example, consider an image direct scaled to 30% of its original size or less than original size. This may result in dramatic loss
     * of pixel values that could reuslt in not-so-smooth bitmap. Therefore, ot would be better avoid this scenario.
     * <p>
     * Bitmap scaling in 50% increments while maintaing aspect ratio allows the algorithm to achieve desired bitmap height and width with
     * optimal retention of pixel values.
     *
     * @param originalBitmap The bitmap that needs to be scaled
     * @param desiredWidth   The desired bitmap width
     * @param desiredHeight  The desired bitmap height
     * @return The scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap, int desiredWidth, int desiredHeight) {
        int originalBitmapWidth = originalBitmap.getWidth();
        int originalBitmapHeight = originalBitmap.getHeight();

        Bitmap scaledBitmap;

        // A bitmap that is not wider than the target is scaled in one step. This covers enlarging,
        // and also a same-width resize where only the height changes.
        if (originalBitmapWidth > desiredWidth) {
            int newBitmapWidth = originalBitmapWidth;
            int newBitmapHeight = originalBitmapHeight;
            // The source is never modified; each step makes a new bitmap from the previous one. If
            // no scaling happens, the original instance is what gets returned.
            Bitmap temporaryBitmap = originalBitmap;
            /*
             * While width of the bitmap does not reach desired width
             */
            while (newBitmapWidth > desiredWidth) {
                /*
                 * Check whether bitmap width when reduced by 50% still remains higher than desired bitmap width
                 */
                if ((newBitmapWidth / 2) > desiredWidth) {
                    // Width and height are halved together with integer division, so odd sizes
                    // lose one pixel. For example, 999 by 501 becomes 499 by 250.
                    newBitmapWidth /= 2;
                    newBitmapHeight /= 2;
                    /*
                     * Scale temporary bitmap by 50%. Note that this call will not produce the desired
                     * bitmap width. Therefore, we repeat the while loop again.
                     */
                    temporaryBitmap = Bitmap.createScaledBitmap(temporaryBitmap, newBitmapWidth, newBitmapHeight, true);
                } else {
                    /*
                     * If by reducing the bitmap width by 50%, bitmap width turns lower than required bitmap width,
                     * then execute this else block
                     */
                    newBitmapWidth = desiredWidth;
                    // The last step uses desiredHeight as given, not the halved height. The aspect
                    // ratio is therefore kept only if the caller passes a desired width and height
                    // in the source's proportion.
                    newBitmapHeight = desiredHeight;
                    temporaryBitmap = Bitmap.createScaledBitmap(temporaryBitmap, newBitmapWidth, newBitmapHeight, true);
                }

                // The loop runs on the real size of the bitmap just produced rather than the
                // computed values. Once the final step sets the width to desiredWidth, the loop
                // condition becomes false and the loop ends.
                newBitmapWidth = temporaryBitmap.getWidth();
                newBitmapHeight = temporaryBitmap.getHeight();
            }
            scaledBitmap = temporaryBitmap;
        } else {
            // Upscaling gains nothing from stepwise halving, so a single direct scale is enough
            // here.
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
        }

        return scaledBitmap;
    }

    /**
     * A simple wrapper around Color.parseColor() that lower-cases color before parsing.
     *
     * @param color color name or hex {@code String} presentation of color
     * @return color value
     */
    private static int parseColor(String color) {
        // The name is lower-cased before parsing, so mixed-case names such as "Black" resolve to
        // the same color as "black".
        return Color.parseColor(color.toLowerCase());
    }

    /**
     * Fetches watch face config {@link DataMap} so that it can be then checked for existing of differnt keys- values pairs inside it.
     * <p>
     * Wearable Config {@link DataMap} may not have been populated yet, or may not exist on returning null. In that case,
     * we create a new {@link DataMap} object and return it to the user. This can be then passed into different methods that
     * manage Datamap as per application requirements.
     *
     * @param googleApiClient       {@link GoogleApiClient} client instance
     * @param fetchConfigCallback A callback that will return the {@link DataMap}, fetched from data layer
     */
    public static void fetchConfigDataMap(final GoogleApiClient googleApiClient, final FetchConfigDataMapCallback fetchConfigCallback) {
        Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        if (!getLocalNodeResult.getStatus().isSuccess()) {
                            return;
                        }
                        String localNodeId = getLocalNodeResult.getNode().getId();
                        // The authority is the local node id, so only the item this device wrote
                        // is read. The path must stay identical to the one used in
                        // putConfigDataItem.
                        Uri uri = new Uri.Builder().scheme("wear").
                                path("/watch_face_config/Analog").authority(localNodeId).build();
                        Wearable.DataApi.getDataItem(googleApiClient, uri)
                                .setResultCallback(new DataItemResultCallback(fetchConfigCallback));
                    }
                }
        );
    }

    /**
     * Fetches the node-specific config DataItem contents. A missing DataItem is reported as an empty {@link DataMap}.
     *
     * @param googleApiClient     {@link GoogleApiClient} framework client instance
     * @param node                Node used to make a Node-specific URI
     * @param fetchConfigCallback callback
     */
    public static void fetchNodeSpecificConfigDataMap(final GoogleApiClient googleApiClient, Node node,
                                                      final FetchConfigDataMapCallback fetchConfigCallback) {
        String nodeId = node.getId();
        // The authority is the given node's id, so this only finds an item that this node wrote.
        Uri uri = new Uri.Builder().scheme("wear").
                path("/watch_face_config/Analog" + node.getId()).authority(nodeId).build();
        Wearable.DataApi.getDataItem(googleApiClient, uri)
                .setResultCallback(new DataItemResultCallback(fetchConfigCallback));
    }

    /**
     * Overwrites (or sets, if not present) the keys in the current config {@link DataItem}
     * with the ones appearing in the given {@link DataMap}. Asynchronous implementations
     * will call this to update the configuration only with specific keys and values present
     * in the configKeysToOverwrite.
     * <p/>
     * <p/>
     * Example use:
     * <p/>
     * WearableSideUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, updatedDataMap);
     *
     * @param googleApiClient       {@link GoogleApiClient} client instance
     * @param configKeysToOverwrite {@link DataMap} containing keys and values that should be overwritten in
     *                              original wearable config {@link DataMap}
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient googleApiClient,
                                                    final DataMap configKeysToOverwrite) {

        WearableSideUtil.FetchConfigDataMapCallback callback = new WearableSideUtil.FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentDataMap) {
                DataMap overwrittenDataMap = new DataMap();
                // The current values are copied first and the overrides second. Keys present in
                // both therefore take the override value, and all other current keys are kept.
                overwrittenDataMap.putAll(currentDataMap);
                // configKeysToOverwrite is only read here, never modified.
                overwrittenDataMap.putAll(configKeysToOverwrite);
                // The merged map is written back with urgent priority, so the whole item is
                // replaced, not patched.
                WearableSideUtil.putConfigDataItem(googleApiClient, true, overwrittenDataMap);
            }
        };

        WearableSideUtil.fetchConfigDataMap(googleApiClient, callback);
    }

    /**
     * Overwrites (or sets, if not present) the keys in the current node-specific config {@link DataItem}
     * with the ones appearing in the given {@link DataMap}. Asynchronous implementations
     * will call this to update the configuration only with specific keys and values present
     * in the configKeysToOverwrite.
     * <p/>
     * <p/>
     * Example use:
     * <p/>
     * WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(mGoogleApiClient, updatedDataMap, node);
     *
     * @param googleApiClient       {@link GoogleApiClient} client instance
     * @param configKeysToOverwrite Map containing keys and values that should be overwritten in the current
     *                              node-specific config {@link DataItem}
     * @param node                  Node on this node-specific config {@link DataItem} will be overwritten
     */
    public static void overwriteKeysInNodeSpecificConfigDataMap(final GoogleApiClient googleApiClient,
                                                                final DataMap configKeysToOverwrite,
                                                                Node node) {
        final Node nodeFinal = node;
        WearableSideUtil.FetchConfigDataMapCallback callback = new WearableSideUtil.FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentDataMap) {
                DataMap overwrittenDataMap = new DataMap();
                // Same merge order as the shared config: current values first, then overrides, so
                // the overrides win.
                overwrittenDataMap.putAll(currentDataMap);
                overwrittenDataMap.putAll(configKeysToOverwrite);
                // The merged map is sent through putNodeSpecificConfigDataItem. That call also
                // stamps the timestamp and requester node id into it.
                WearableSideUtil.putNodeSpecificConfigDataItem(googleApiClient, overwrittenDataMap, nodeFinal, true);
            }
        };

        WearableSideUtil.fetchNodeSpecificConfigDataMap(googleApiClient, node, callback);
    }

    /**
     * Overwrites (or sets, if not present) the keys in the current node-specific config {@link DataItem}
     * with the ones appearing in the given {@link DataMap}. Asynchronous implementations
     * will call this to update the configuration only with specific keys and values present
     * in the configKeysToOverwrite with a {@link ResultCallback} callback.
     * <p/>
     * <p/>
     * Example use:
     * <p/>
     * WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, updatedDataMap, node, callback);
     *
     * @param googleApiClient       {@link GoogleApiClient} client instance
     * @param configKeysToOverwrite Map containing keys and values that should be overwritten in the current
     *                              node-specific config {@link DataItem}
     * @param node                  Node on this node-specific config {@link DataItem} will be overwritten
     * @param callback              {@link ResultCallback} callback
     */
    public static void overwriteKeysInNodeSpecificConfigDataMapWithCallback(final GoogleApiClient googleApiClient,
                                                                            final DataMap configKeysToOverwrite,
                                                                            Node node,
                                                                            final ResultCallback<DataApi.DataItemResult> callback) {
        final Node nodeFinal = node;

        WearableSideUtil.FetchConfigDataMapCallback fetchConfigDataMapCallback = new WearableSideUtil.FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentDataMap) {
                DataMap overwrittenDataMap = new DataMap();
                // Same merge order: current values first, then overrides.
                overwrittenDataMap.putAll(currentDataMap);
                overwrittenDataMap.putAll(configKeysToOverwrite);
                // The caller's callback receives the result of the put, or the failed fetch result.
                WearableSideUtil.putNodeSpecificConfigDataItemWithCallback(googleApiClient, overwrittenDataMap, nodeFinal, true, callback);
            }

            @Override
            public void onConfigDataMapFetchFailed(DataApi.DataItemResult dataItemResult) {
                callback.onResult(dataItemResult);
            }
        };

        WearableSideUtil.fetchNodeSpecificConfigDataMap(googleApiClient, node, fetchConfigDataMapCallback);
    }

    /**
     * Replaces the config {@link DataItem}'s {@link DataMap} with the contents of {@code newDataMap}.
     * If the config {@link DataItem} doesn't exist, it's created.
     *
     * @param googleApiClient {@link GoogleApiClient} framework client instance
     * @param urgent          Determines whether the {@link DataMap} will be saved as an urgent priority or standard priority.
     * @param newDataMap      {@link DataMap} to overwrite current config
     */
    public static void putConfigDataItem(final GoogleApiClient googleApiClient, final boolean urgent, final DataMap newDataMap) {
        // The item is created by this node, so its URI authority is the local node. That is the
        // same URI fetchConfigDataMap reads.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config/Analog");
        if (urgent) {
            putDataMapRequest.setUrgent();
        }
        DataMap configToPut = putDataMapRequest.getDataMap();
        configToPut.putAll(newDataMap);
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                        // Result is ignored
                    }
                }
        );
    }

    /**
     * Replaces the node-specific config {@link DataItem}'s {@link DataMap} with the contents of {@code newDataMap}.
     * If the config {@link DataItem} doesn't exist, it's created. The creation timestamp and the requester node id
     * are written into {@code newDataMap} before it is put.
     *
     * @param googleApiClient {@link GoogleApiClient} framework client instance
     * @param newDataMap      {@link DataMap} to overwrite current config
     * @param node            {@link Node} to use in this node-specific config item {@link DataMap} contents
     * @param urgent          Determines whether the supplied {@link DataMap} will be saved as an urgent priority or standard priority.
     *                        Note: Generally, Wear related changes to the config DataItem should be sent as urgent.
     */
    public static void putNodeSpecificConfigDataItem(final GoogleApiClient googleApiClient, final DataMap newDataMap,
                                                     final Node node, final boolean urgent) {

        // These two keys are written into the caller's map itself. The caller sees them
        // afterwards, and they override any values it supplied for the same keys.
        newDataMap.putLong("WEARABLE_CONFIG_CREATED_OR_RESET_TIMESTAMP_IN_MILLISECONDS", System.currentTimeMillis());
        newDataMap.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", node.getId());
        // The path is the config path with the node id appended directly. It must stay in step
        // with fetchNodeSpecificConfigDataMap.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config/Analog" + node.getId());
        if (urgent) {
            putDataMapRequest.setUrgent();
        }
        DataMap configToPut = putDataMapRequest.getDataMap();
        configToPut.putAll(newDataMap);
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        // Result is ignored
                    }
                }
        );
    }

    /**
     * Overwrites the current config {@link DataItem}'s {@link DataMap} with default datamap values.
     * If the config {@link DataItem} doesn't exist, it's created.
     *
     * @param context         {@link Context} instance used to build the default config {@link DataMap}
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param node            {@link Node} to use in this node-specific config item {@link DataMap} contents
     * @param urgent          Determines whether the supplied {@link DataMap} will be saved as an urgent priority or standard priority.
     *                        Note: Generally, Wear related changes to the config DataItem should be sent as urgent.
     * @param callback        {@link ResultCallback} to know result of default config datamap being sent
     */
    public static void putNodeSpecificDefaultConfigDataMapWithCallback(final Context context, final GoogleApiClient googleApiClient,
                                                                       final Node node, final boolean urgent,
                                                                       final ResultCallback<DataApi.DataItemResult> callback) {
        // The default map is built fresh on each call, so stamping the timestamp and node id into
        // it has no effect on later calls.
        DataMap newDataMap = ConfigUtils.getDefaultConfigDataMap(context);
        WearableSideUtil.putNodeSpecificConfigDataItemWithCallback(googleApiClient, newDataMap, node, urgent, callback);
    }

    /**
     * Replaces the node-specific config {@link DataItem}'s {@link DataMap} with the contents of {@code newDataMap}.
     * The creation timestamp and the requester node id are written into {@code newDataMap} before it is put.
     *
     * @param googleApiClient {@link GoogleApiClient} framework client instance
     * @param newDataMap      {@link DataMap} (map) to overwrite current config
     * @param node            For node specific datamap DataItem uri
     * @param urgent          {@code true} if want to send this {@link DataMap} as urgent or {@code false} if want to send this {@link DataMap}
     *                        as standard priority.
     *                        Note: Generally, Wear related changes to the config DataItem should be sent as urgent.
     * @param callback        {@link ResultCallback} to know result of putnodespecificwithcallback success
     */
    public static void putNodeSpecificConfigDataItemWithCallback(final GoogleApiClient googleApiClient,
                                                                 final DataMap newDataMap,
                                                                 final Node node,
                                                                 final boolean urgent,
                                                                 final ResultCallback<DataApi.DataItemResult> callback) {

        // As in putNodeSpecificConfigDataItem, the caller's map is modified, and the timestamp and
        // requester id replace any values for those keys.
        newDataMap.putLong("WEARABLE_CONFIG_CREATED_OR_RESET_TIMESTAMP_IN_MILLISECONDS", System.currentTimeMillis());
        newDataMap.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", node.getId());
        // Same node-specific path as the other node-specific config methods, so reads and writes
        // meet.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config/Analog" + node.getId());
        if (urgent) {
            putDataMapRequest.setUrgent();
        }
        DataMap configToPut = putDataMapRequest.getDataMap();
        configToPut.putAll(newDataMap);
        // The caller's callback gets the raw put result, including failures.
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(callback);
    }

    /**
     * Puts the node-specific wearable apps {@link DataItem} with the contents of the given {@link DataMap}.
     *
     * @param googleApiClient {@link GoogleApiClient} framework client instance
     * @param newDataMap      {@link DataMap} to put
     * @param node            node for node specific datamap
     * @param urgent          true if want to send this {@link DataMap} as urgent or false if want to send this {@link DataMap} as standard priority
     * @param callback        {@link ResultCallback} callback of  DataApi.DataItemResult
     */
    public static void putNodeSpecificWearableAppsDataItemWithCallback(final GoogleApiClient googleApiClient,
                                                                       final DataMap newDataMap,
                                                                       final Node node,
                                                                       final boolean urgent,
                                                                       final ResultCallback<DataApi.DataItemResult> callback) {

        // This path also ends in the node id with no separator, and it is separate from the config
        // path. Nothing is added to the map here, unlike the config puts.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config/Analog/wearable_apps" + node.getId());
        if (urgent) {
            putDataMapRequest.setUrgent();
        }
        DataMap configToPut = putDataMapRequest.getDataMap();
        configToPut.putAll(newDataMap);
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(callback);
    }

    /**
     * Updates the local node's status {@link DataItem} on a separate thread, using a new {@link GoogleApiClient}
     * that connects with a blocking call. The supplied keys are merged into the existing status {@link DataMap}.
     * After the update the client connection to Data Layer is terminated.
     *
     * @param context         {@link Context} to associate this {@link GoogleApiClient} instance with
     * @param statusDataMap   Status keys and values to write into the wearable status {@link DataMap}
     * @param urgent          Determines whether the {@link DataMap} will be saved as an urgent priority or standard priority.
     * @param putStatusResultCallback {@link ResultCallback} for when {@link DataItem} is created or updated.
     */
    public static void updateStatusDataMapInSeparateThread(final Context context, final DataMap statusDataMap,
                                                           final boolean urgent, final ResultCallback<DataApi.DataItemResult> putStatusResultCallback) {

        // A private client is built for this call, so the caller's client is never connected or
        // disconnected here. The application context is used so the client does not hold on to an
        // activity.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Wearable.API)
                .build();

        Runnable callbackRunnable = new Runnable() {
            @Override
            public void run() {
                // blockingConnect must not run on the main thread, which is why this runnable runs
                // on its own thread. The call waits at most 30 seconds.
                ConnectionResult connectionResult = googleApiClient.blockingConnect(
                        30L, TimeUnit.SECONDS);
                // Every early exit disconnects the client, so the private client is never left
                // connected. In these early exits putStatusResultCallback is not called at all.
                if (!connectionResult.isSuccess()) {
                    googleApiClient.disconnect();
                    return;
                }

                Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                Status status = getLocalNodeResult.getStatus();

                                if (!status.isSuccess()) {
                                    googleApiClient.disconnect();
                                    return;
                                }

                                final Node localNode = getLocalNodeResult.getNode();
                                if (localNode == null) {
                                    googleApiClient.disconnect();
                                    return;
                                }

                                String localNodeId = localNode.getId();
                                // The status item lives under a path that ends in the local node
                                // id and is read with the local node as authority. Each device
                                // therefore keeps its own status item.
                                final String statusItemPath = "/watch_face_config/Analog/wearable_status" + localNodeId;
                                Uri uri = new Uri.Builder().scheme("wear").
                                        path(statusItemPath).authority(localNodeId).build();
                                Wearable.DataApi.getDataItem(googleApiClient, uri).setResultCallback(
                                        new ResultCallback<DataApi.DataItemResult>() {
                                            @Override
                                            public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                                Status status = dataItemResult.getStatus();
                                                if (status.isSuccess()) {
                                                    PutDataMapRequest putDataMapRequest;
                                                    DataMap updatedStatusDataMap;

                                                    /*
                                                     * Try to fetch DataItem
                                                     */
                                                    DataItem dataItem = dataItemResult.getDataItem();
                                                    /*
                                                     * If DataItem exists
                                                     */
                                                    if (dataItem != null) {
                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);

                                                        // Building the request from the existing item keeps
                                                        // its URI and current contents. Urgency has to be
                                                        // set again because it is not carried over.
                                                        putDataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                                                        if (urgent) {
                                                            putDataMapRequest.setUrgent();
                                                        }
                                                        /*
                                                         * Non empty datamap
                                                         */
                                                        updatedStatusDataMap = dataMapItem.getDataMap();
                                                    } else {
                                                        /*
                                                         * DataItem does not exists. That means now we make our own new DataItem.
                                                         */
                                                        putDataMapRequest = PutDataMapRequest.create(statusItemPath);
                                                        if (urgent) {
                                                            putDataMapRequest.setUrgent();
                                                        }
                                                        /*
                                                         * Empty datamap
                                                         */
                                                        updatedStatusDataMap = new DataMap();
                                                    }

                                                    /*
                                                     * Add missing default status keys and refresh device info and timestamp.
                                                     */
                                                    setDefaultValuesForMissingStatusDataMapKeys(updatedStatusDataMap);

                                                    /*
                                                     * Overwrite status keys with the supplied values
                                                     */
                                                    updatedStatusDataMap.putAll(statusDataMap);

                                                    DataMap configToPut = putDataMapRequest.getDataMap();
                                                    // Copying onto the request's own map is what puts
                                                    // the merged values into the outgoing item.
                                                    configToPut.putAll(updatedStatusDataMap);
                                                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(
                                                            putStatusResultCallback);

                                                } else {
                                                    putStatusResultCallback.onResult((DataApi.DataItemResult) new WearableSideUtil.BadResult());
                                                }
                                                // The client is disconnected on both the success and
                                                // the failure branch of the lookup, right after the
                                                // put is issued.
                                                googleApiClient.disconnect();
                                            }
                                        }
                                );
                            }
                        });
            }
        };

        Thread callbackThread = new Thread(callbackRunnable);
        // A new thread is started on each call, and nothing waits on it or keeps a reference to
        // it.
        callbackThread.start();
    }

    /**
     * Set default values for default status keys if they dont exist. In case they exist, those values
     * would remain unchanged. Device info and the status timestamp are always overwritten.
     *
     * @param statusDataMap status {@link DataMap} to complete
     */
    public static void setDefaultValuesForMissingStatusDataMapKeys(DataMap statusDataMap) {
        // These keys are only added when absent, so values already stored survive. The build
        // fields and the timestamp below are rewritten on every call.
        CommUtils.addKeyIfMissing(statusDataMap, "WEARABLE_WATCHFACE_CHOSEN", false);
        CommUtils.addKeyIfMissing(statusDataMap, "WEARABLE_WATCHFACE_VISIBLE", false);
        CommUtils.addKeyIfMissing(statusDataMap, "WEARABLE_SCREEN_SHAPE_ENUM_ORDINAL",
                StatusValuesAndDefaults.WEARABLE_SCREEN_SHAPE_ENUM_ORDINAL_DEFAULT);
        CommUtils.addKeyIfMissing(statusDataMap, "WEARABLE_CONNECTED_TO_CLOUD_NODE", false);

        /*
         * Model
         */
        statusDataMap.putString("WEARABLE_MODEL", Build.MODEL);
        /*
         * Android release version
         */
        statusDataMap.putString("WEARABLE_VERSION_RELEASE", Build.VERSION.RELEASE);
        /*
         * SDK Integer
         */
        statusDataMap.putInt("WEARABLE_VERSION_SDK_INT", Build.VERSION.SDK_INT);
        /*
         * code Name for Android build
         */
        statusDataMap.putString("WEARABLE_VERSION_CODENAME", Build.VERSION.CODENAME);
        /*
         * Manufacturer
         */
        statusDataMap.putString("WEARABLE_MANUFACTURER", Build.MANUFACTURER);

        /*
         * Put timestamp
         */
        statusDataMap.putLong("STATUS_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * Opens the live wallpaper chooser with this app's watch face service preselected.
     */
    public static void openWatchFacePicker(Context context) {
        ComponentName componentName = new ComponentName(context, WearableWatchFaceService.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the chooser intent, nothing happens and the caller is not told.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The wallpaper chooser is missing
        }
    }

    /**
     * Updates a single key of the local node's status {@link DataItem} on a separate thread, using a new
     * {@link GoogleApiClient} that connects with a blocking call.
     * After the update the client connection to Data Layer is terminated.
     *
     * @param context         {@link Context} to associate this {@link GoogleApiClient} instance with
     * @param configKey       Key used to store configuration setting
     * @param configVal       Val of configuration setting to be stored
     * @param urgent          Determines whether the {@link DataMap} will be saved as an urgent priority or standard priority.
     * @param putStatusResultCallback {@link ResultCallback} for when {@link DataItem} is created or updated.
     */
    public static void updateStatusDataMapInSeparateThread(final Context context, final String configKey, final Object configVal,
                                                           final boolean urgent, final ResultCallback<DataApi.DataItemResult> putStatusResultCallback) {
        // Same connection and lifecycle rules as the DataMap overload, but here only one key is
        // written on top of the stored status.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Wearable.API)
                .build();

        Runnable callbackRunnable = new Runnable() {
            @Override
            public void run() {
                ConnectionResult connectionResult = googleApiClient.blockingConnect(
                        30L, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    googleApiClient.disconnect();
                    return;
                }

                Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                Status status = getLocalNodeResult.getStatus();

                                if (!status.isSuccess()) {
                                    googleApiClient.disconnect();
                                    return;
                                }

                                final Node localNode = getLocalNodeResult.getNode();
                                if (localNode == null) {
                                    googleApiClient.disconnect();
                                    return;
                                }

                                String localNodeId = localNode.getId();
                                final String statusItemPath = "/watch_face_config/Analog/wearable_status" + localNodeId;
                                Uri uri = new Uri.Builder().scheme("wear").
                                        path(statusItemPath).authority(localNodeId).build();
                                Wearable.DataApi.getDataItem(googleApiClient, uri).setResultCallback(
                                        new ResultCallback<DataApi.DataItemResult>() {
                                            @Override
                                            public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                                Status status = dataItemResult.getStatus();
                                                if (status.isSuccess()) {
                                                    PutDataMapRequest putDataMapRequest;
                                                    DataMap updatedStatusDataMap;

                                                    /*
                                                     * Try to fetch DataItem
                                                     */
                                                    DataItem dataItem = dataItemResult.getDataItem();
                                                    /*
                                                     * If DataItem exists
                                                     */
                                                    if (dataItem != null) {
                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);

                                                        putDataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                                                        if (urgent) {
                                                            putDataMapRequest.setUrgent();
                                                        }
                                                        /*
                                                         * Non empty datamap
                                                         */
                                                        updatedStatusDataMap = dataMapItem.getDataMap();
                                                    } else {
                                                        /*
                                                         * DataItem does not exists. That means now we make our own new DataItem.
                                                         */
                                                        putDataMapRequest = PutDataMapRequest.create(statusItemPath);
                                                        if (urgent) {
                                                            putDataMapRequest.setUrgent();
                                                        }
                                                        /*
                                                         * Empty datamap
                                                         */
                                                        updatedStatusDataMap = new DataMap();
                                                    }

                                                    /*
                                                     * Add missing default status keys and refresh device info and timestamp.
                                                     */
                                                    setDefaultValuesForMissingStatusDataMapKeys(updatedStatusDataMap);

                                                    /*
                                                     * Write the supplied key and value into the status DataMap
                                                     */
                                                    CommUtils.putValueIntoDataMap(configKey, configVal, updatedStatusDataMap);

                                                    DataMap configToPut = putDataMapRequest.getDataMap();
                                                    configToPut.putAll(updatedStatusDataMap);
                                                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback(
                                                            putStatusResultCallback);

                                                } else {
                                                    putStatusResultCallback.onResult((DataApi.DataItemResult) new WearableSideUtil.BadResult());
                                                }
                                                // The client is disconnected on both branches, as in
                                                // the DataMap overload.
                                                googleApiClient.disconnect();
                                            }
                                        }
                                );
                            }
                        });
            }
        };

        Thread callbackThread = new Thread(callbackRunnable);
        callbackThread.start();
    }

    /**
     * Sends a message asking the handheld to send the phone battery status. A nearby node is preferred,
     * otherwise a remote node is used.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param context         The wearable Application Context
     */
    public static void sendRequestPhoneBatteryStatusMessageToHandheld(final GoogleApiClient googleApiClient, final Context context) {
        // Only nodes that are currently reachable and advertise the handheld capability are
        // considered.
        Wearable.CapabilityApi.getCapability(googleApiClient,
                context.getResources().getString(R.string.handheld_capability_to_change_config),
                CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        if (getCapabilityResult.getStatus().isSuccess()) {

                            List<Node> nearbyNodes = new ArrayList<>();
                            List<Node> remoteNodes = new ArrayList<>();

                            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                            Collection<Node> connectedNodes = capabilityInfo.getNodes();

                            for (Node node : connectedNodes) {
                                if (node.isNearby()) {
                                    nearbyNodes.add(node);
                                } else {
                                    remoteNodes.add(node);
                                }
                            }

                            // Exactly one message is sent: to the first nearby node, or else to
                            // the first remote node. The order within each list follows the
                            // capability's node collection.
                            if (!nearbyNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_phone_battery_status_message",
                                        nearbyNodes.get(0));
                            } else if (!remoteNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_phone_battery_status_message",
                                        remoteNodes.get(0));
                            }
                        }
                    }
                });
    }

    /**
     * Sends a message asking for the phone battery status to every connected node.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     */
    public static void sendRequestPhoneBatteryStatusBroadcastMessage(final GoogleApiClient googleApiClient) {
        // Unlike the capability-based variant, this sends to every connected node, whether or not
        // it has the handheld app.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                            // Without connected nodes, nothing is sent.
                            if (connectedNodes == null || connectedNodes.isEmpty()) {
                                return;
                            }
                            for (Node node: connectedNodes) {
                                sendEmptyPathMessageToPhone(googleApiClient,
                                        "/watch_face_config/Analog/wearable_to_handheld_request_for_phone_battery_status_message",
                                        node);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends a message asking the handheld for the call info {@link DataMap}. A nearby node is preferred,
     * otherwise a remote node is used.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param context         The wearable Application Context
     */
    public static void sendRequestMissedCallsMessageToHandheld(final GoogleApiClient googleApiClient, final Context context) {
        // Same node choice as the battery request: the first reachable nearby node is preferred,
        // and one message at most is sent.
        Wearable.CapabilityApi.getCapability(googleApiClient,
                context.getResources().getString(R.string.handheld_capability_to_change_config),
                CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        if (getCapabilityResult.getStatus().isSuccess()) {

                            List<Node> nearbyNodes = new ArrayList<>();
                            List<Node> remoteNodes = new ArrayList<>();

                            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                            Collection<Node> connectedNodes = capabilityInfo.getNodes();

                            for (Node node : connectedNodes) {
                                if (node.isNearby()) {
                                    nearbyNodes.add(node);
                                } else {
                                    remoteNodes.add(node);
                                }
                            }

                            if (!nearbyNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_call_info_datamap_message",
                                        nearbyNodes.get(0));
                            } else if (!remoteNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_call_info_datamap_message",
                                        remoteNodes.get(0));
                            }
                        }
                    }
                });
    }

    /**
     * Sends a message asking the handheld for the SMS info {@link DataMap}. A nearby node is preferred,
     * otherwise a remote node is used.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param context         The wearable Application Context
     */
    public static void sendRequestUnreadSmsMessageToHandheld(final GoogleApiClient googleApiClient, final Context context) {
        // Same node choice as the battery request: the first reachable nearby node is preferred,
        // and one message at most is sent.
        Wearable.CapabilityApi.getCapability(googleApiClient,
                context.getResources().getString(R.string.handheld_capability_to_change_config),
                CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        if (getCapabilityResult.getStatus().isSuccess()) {

                            List<Node> nearbyNodes = new ArrayList<>();
                            List<Node> remoteNodes = new ArrayList<>();

                            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                            Collection<Node> connectedNodes = capabilityInfo.getNodes();

                            for (Node node : connectedNodes) {
                                if (node.isNearby()) {
                                    nearbyNodes.add(node);
                                } else {
                                    remoteNodes.add(node);
                                }
                            }

                            if (!nearbyNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_sms_info_datamap_message",
                                        nearbyNodes.get(0));
                            } else if (!remoteNodes.isEmpty()) {
                                sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_request_for_sms_info_datamap_message",
                                        remoteNodes.get(0));
                            }
                        }
                    }
                });
    }

    /**
     * Open handheld config activity on Node specified in node parameter.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param node            Node to send the message to
     */
    public static void sendOpenPhoneConfigActivityOnNodeMessage(final GoogleApiClient googleApiClient, Node node) {
        sendEmptyPathMessageToPhone(googleApiClient, "/watch_face_config/Analog/wearable_to_handheld_start_config_activity_message", node);
    }

    /**
     * Sends a PNG screenshot together with its preset name to the given handheld node.
     * Nothing is sent if the bitmap cannot be compressed.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param nodeId          Id of the node the message is sent to
     * @param presetName      Name of the preset; null is sent as an empty string
     * @param bitmap          Screenshot image
     * @param callback        {@link ResultCallback} for the sent message
     */
    public static void sendScreenshotMessage(final GoogleApiClient googleApiClient, String nodeId, String presetName,
                                             Bitmap bitmap,
                                             ResultCallback<MessageApi.SendMessageResult> callback) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        boolean was_compress_success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        // When compression fails, the callback is never invoked.
        if (!was_compress_success) {
            return;
        }

        byte[] byteArray = bos.toByteArray();
        DataMap map = new DataMap();

        // An empty name is replaced by an empty string, which has no effect. The real effect is
        // that null becomes empty, so the map always carries a non-null string.
        if (presetName == null || presetName.isEmpty()) {
            presetName = "";
        }

        map.putString("IN_DATAMAP_SCREENSHOT_RESPONSE_PRESET_NAME", presetName);
        map.putByteArray("IN_DATAMAP_SCREENSHOT_RESPONSE_IMAGE_BYTES", byteArray);

        // The whole map is serialized and stored under a single key. The receiver must unwrap the
        // byte array first and then read the two keys from it.
        sendMessage(googleApiClient, nodeId,
                "/watch_face_config/Analog/wearable_to_handheld_response_for_screenshot_datamap_message",
                "SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY",
                map.toByteArray(),
                callback);
    }

    /**
     * Sends a message to open the upper content area config activity to all connected nodes.
     * The callback is currently not used.
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param callback        {@link ResultCallback} callback (unused)
     */
    public static void sendOpenConfigForTopNorthContentArea(final GoogleApiClient googleApiClient,
                                                            final ResultCallback<MessageApi.SendMessageResult> callback) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                            if (connectedNodes != null && !connectedNodes.isEmpty()) {
                                for (Node node : connectedNodes) {
                                    sendEmptyPathMessageToPhone(googleApiClient,
                                            "/watch_face_config/Analog/wearable_to_handheld_open_upper_content_area_activity_message",
                                            node);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends a message to all connected nodes for the phone to launch the additional clock configuration (supposingly
     * app is installed on phone).
     *
     * @param googleApiClient           {@link GoogleApiClient} framework client instance
     * @param contentAreaPositionsEnum  {@link ConfigValuesAndDefaults.ContentAreaPositions} enum to associate this intent with
     *                                  any of the content areas on screen.
     * @param callback                  {@link ResultCallback} callback
     */
    public static void sendOpenConfigForAdditionalClock(final GoogleApiClient googleApiClient,
                                                        final ConfigValuesAndDefaults.ContentAreaPositions contentAreaPositionsEnum,
                                                        final ResultCallback<MessageApi.SendMessageResult> callback) {
        // The map is built once, before the lookup, and the same instance is sent to every node.
        final DataMap wrapperDataMap = new DataMap();
        // Only the ordinal is sent, so the receiver must use the same enum constant order.
        // Reordering the enum would change the meaning of the value.
        wrapperDataMap.putInt("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL", contentAreaPositionsEnum.ordinal());
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                            if (connectedNodes != null && !connectedNodes.isEmpty()) {
                                for (Node node : connectedNodes) {
                                    sendMessage(googleApiClient,
                                            node.getId(),
                                            "/watch_face_config/Analog/wearable_to_handheld_open_additional_clock_config_activity_message",
                                            "KEY_INTENT_OPEN_ADDITIONAL_CLOCK_CONFIG_ON_PHONE_DATAMAP",
                                            wrapperDataMap,
                                            callback);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends a message to all connected nodes asking the phone to request runtime permissions for this app
     * (supposingly installed in phone). Nothing is sent if the permission list is null or empty.
     *
     * @param googleApiClient           {@link GoogleApiClient} framework client instance
     * @param permissionsList           The required permission list to request on phone
     * @param requestCode               Request code of this permissions request
     * @param rationaleToShow           Rationale to show in dialog on grant permission dialogs on phone
     * @param contentAreaPositionsEnum  The content area {@link ConfigValuesAndDefaults.ContentAreaPositions} this request belongs to
     * @param callback                  {@link ResultCallback} callback
     */
    public static void sendOpenConfigAndRequestPermissionMessage(final GoogleApiClient googleApiClient,
                                                                 String[] permissionsList, int requestCode, String rationaleToShow,
                                                                 final ConfigValuesAndDefaults.ContentAreaPositions contentAreaPositionsEnum,
                                                                 final ResultCallback<MessageApi.SendMessageResult> callback) {
        // Nothing is sent for a null or empty list, and the callback is not called.
        if (permissionsList == null || permissionsList.length == 0) {
            return;
        }

        final DataMap wrapperDataMap = new DataMap();
        // The request code and rationale travel with the list, so the receiver can match the
        // permission result to this request.
        wrapperDataMap.putStringArray("KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED", permissionsList);
        wrapperDataMap.putInt("KEY_INTENT_PERMISSIONS_REQUEST_CODE", requestCode);
        wrapperDataMap.putString("KEY_INTENT_PERMISSIONS_RATIONALE", rationaleToShow);
        wrapperDataMap.putInt("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL", contentAreaPositionsEnum.ordinal());
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                            if (connectedNodes != null && !connectedNodes.isEmpty()) {
                                for (Node node : connectedNodes) {
                                    sendMessage(googleApiClient,
                                            node.getId(),
                                            "/watch_face_config/Analog/wearable_to_handheld_permissions_needs_to_be_granted",
                                            "KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED_DATAMAP",
                                            wrapperDataMap,
                                            callback);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends message to Data Layer on underlying API
     *
     * @param googleApiClient {@link GoogleApiClient} client instance
     * @param sourceNormalNodeId      Id of the node this message will be sent to
     * @param desiredPath    The destination path for contents of new message
     * @param configKey      Key for configuration setting
     * @param configVal      Val for configuration setting
     * @param callback       {@link ResultCallback} A result callback from sending message.
     */
    public static void sendMessage(final GoogleApiClient googleApiClient, final String sourceNormalNodeId,
                                   final String desiredPath, String configKey, Object configVal,
                                   final ResultCallback<MessageApi.SendMessageResult> callback) {
        if (googleApiClient == null) {
            return;
        }

        // A null or empty node id means no message is sent and the callback is never called.
        if (sourceNormalNodeId == null || sourceNormalNodeId.isEmpty()) {
            return;
        }

        DataMap message = new DataMap();
        // How the value is stored depends on its type. If nothing gets stored under the key, the
        // check below drops the message.
        CommUtils.putValueIntoDataMap(configKey, configVal, message);

        // An empty map means the value produced nothing to send, so no message goes out and the
        // callback is not called.
        if (message.isEmpty()) {
            return;
        }

        byte[] rawData;
        // A serialization failure skips the send without notifying the callback.
        try {
            rawData = message.toByteArray();
        } catch (Exception e) {
            return;
        }

        Wearable.MessageApi.sendMessage(googleApiClient,
                sourceNormalNodeId,
                desiredPath,
                rawData)
                .setResultCallback(callback);
    }

    /**
     * Constructs and sends an empty message on the specified path
     *
     * @param googleApiClient {@link GoogleApiClient} client
     * @param desiredPath    Path to send message on
     * @param nearbyNode     Nearby node (this is recommended; but sending on remote node as fallback)
     */
    protected static void sendEmptyPathMessageToPhone(final GoogleApiClient googleApiClient, final String desiredPath, Node nearbyNode) {
        // Null arguments end the call quietly, with no message sent.
        if (nearbyNode == null || googleApiClient == null) {
            return;
        }

        // The send is only attempted while the client is connected or connecting. Otherwise the
        // call does nothing.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            // An empty payload is used: the path alone tells the receiver what is being asked for.
            Wearable.MessageApi.sendMessage(googleApiClient, nearbyNode.getId(), desiredPath, new byte[0]).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                            // Result is ignored
                        }
                    }
            );
        }
    }

    /**
     * Asynchronously fetches Config  as a {@link DataMap} from the Wear Data Layer ({@link DataApi})
     */
    private static class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult> {

        /**
         * {@link FetchConfigDataMapCallback} instance
         */
        private final FetchConfigDataMapCallback mCallback;

        /**
         * Constructor
         */
        public DataItemResultCallback(FetchConfigDataMapCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
            // A failed lookup is reported through onConfigDataMapFetchFailed. Success with no item
            // is reported as an empty map.
            if (dataItemResult.getStatus().isSuccess()) {
                if (dataItemResult.getDataItem() != null) {
                    DataItem dataItem = dataItemResult.getDataItem();
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap configDataMap = dataMapItem.getDataMap();
                    mCallback.onConfigDataMapFetched(configDataMap);
                } else {
                    /*
                     * DataItem does not exist yet; report an empty DataMap
                     */
                    mCallback.onConfigDataMapFetched(new DataMap());
                }
            } else {
                mCallback.onConfigDataMapFetchFailed(dataItemResult);
            }
        }
    }

    /**
     * Asynchronous config hooks
     */
    public interface FetchConfigDataMapCallback {
        /**
         * Callback invoked with the current config {@link DataMap} from the
         * {@link DataApi}
         */
        void onConfigDataMapFetched(DataMap config);

        /**
         * Callback invoked with the failed result when the config {@link DataItem} cannot be read
         */
        default void onConfigDataMapFetchFailed(DataApi.DataItemResult dataItemResult) {
        }
    }

    /**
     * Private constructor
     */
    private WearableSideUtil() {
    }

    /**
     * This stands in for a failed lookup. Its status always reports CommonStatusCodes.ERROR, so
     * isSuccess() is false.
     */
    static class BadResult implements DataApi.DataItemResult {
        public BadResult() {
        }

        @Override
        public DataItem getDataItem() {
            return null;
        }

        @NonNull
        @Override
        public Status getStatus() {
            // A new Status object is created on every call, so compare the status codes, not the
            // instances.
            return new Status(CommonStatusCodes.ERROR);
        }
    }

}
