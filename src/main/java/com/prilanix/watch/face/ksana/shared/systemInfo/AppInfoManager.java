/*
 * Builds lists of the device's activities and uses them to look up and launch apps. Each entry is
 * an AppInfoDataMap holding a label, package, class, icon bitmap and the intent fields used to
 * find it. initApps queries the package manager for launcher activities and for the intents in the
 * non-launcher descriptors. It sorts both lists by label, merges them, numbers duplicate labels
 * and then notifies the listener. The constructor runs this either on the calling thread or in an
 * AsyncTask on the serial executor, so the launcher list stays null until that work ends.
 */
package com.prilanix.watch.face.ksana.shared.systemInfo;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.PowerManager;

import androidx.core.content.res.ResourcesCompat;

import com.prilanix.watch.face.ksana.shared.R;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class AppInfoManager {
	private static final String TAG = "AppInfoManager";
	private static final String CATEGORY_LAUNCHER = Intent.CATEGORY_LAUNCHER;
	private static final String CATEGORY_LEANBACK_LAUNCHER = Intent.CATEGORY_LEANBACK_LAUNCHER;
	private final PackageManager mPackageManager;
	private final Context mContext;
	/**
	 * Merged, label-sorted list holding the same objects as the two lists below, so relabeling
	 * here also changes entries there. Only initApps fills it, and it is never cleared.
	 */
	private final List<AppInfoDataMap> mLauncherAndNonLauncherApps = new ArrayList<AppInfoDataMap>();
	/**
	 * Null until initApps has run; the lookup methods below dereference it, so they need
	 * initialization to have finished.
	 */
	private List<AppInfoDataMap> mLauncherApps;
	private List<AppInfoDataMap> mNonLauncherApps;
	/**
	 * Filled lazily by searchBestAppFor, and only while it is empty.
	 */
	List<AppInfoDataMap> mTimeZoneConfigApps = new ArrayList<AppInfoDataMap>();
	List<AppInfoDataMap> mCustomTextConfigApps = new ArrayList<AppInfoDataMap>();

	private final boolean mDoInBackground;
	private InitAppsTask mInitAppsTask;
	private final AppInfoListener mAppInfoListener;
	/**
	 * Read from a dimension resource and used only for the fallback icon size in
	 * getBitmapFromDrawable.
	 */
	private final float mOneDpInPx;

	@Override
	public String toString() {
		// Shows only the package manager and the launcher list, printing "is NULL" for the list
		// while it is not built yet.
		return "AppInfoManager{" +
				"mPackageManager=" + (mPackageManager != null ? mPackageManager.toString() : "is NULL") +
				", apps=" + (mLauncherApps != null ? mLauncherApps.toString() : "is NULL") +
				"}";
	}

	/**
	 * Builds the app lists at once, on the calling thread, for a caller that reads them itself.
	 */
	public AppInfoManager(Context context) {
		this(context, false, null);
	}

	/**
	 * With doInBackground true the lists are built later on a background thread, and the listener
	 * is called from that thread; otherwise they are ready before the constructor returns.
	 */
	public AppInfoManager(Context context, boolean doInBackground, AppInfoListener appInfoListener) {
		super();
		this.mContext = context;
		mOneDpInPx = mContext.getResources().getDimension(R.dimen.one_dp_in_px);
		mDoInBackground = doInBackground;
		mAppInfoListener = appInfoListener;
		mPackageManager = context.getPackageManager();
		if (doInBackground) {
			try {
				mInitAppsTask = new InitAppsTask();
				// SERIAL_EXECUTOR runs this task after any tasks already queued on it. If the call
				// throws IllegalStateException the task is dropped, and the lists stay unbuilt.
				mInitAppsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			} catch (final IllegalStateException ignored) {}
		} else {
			initApps();
		}
	}

	public boolean isDoingInitAppsInBackground() {
		// False before the task's onPreExecute has run and again after it finishes or is
		// cancelled.
		return mInitAppsTask != null && mInitAppsTask.mIsRunning;
	}

	public boolean cancelOnGoingInitAppsInBackground() {
		if (mDoInBackground && mInitAppsTask != null) {
			// Hands over to AsyncTask.cancel(true), which may interrupt the worker thread; false
			// when no background task was made.
			return mInitAppsTask.cancel(true);
		}
		return false;
	}

	private void initApps() {
		System.gc();
		mLauncherApps = constructLauncherAppsList();
		// All three sorts use String.compareTo on labels, which is case-sensitive, so every
		// upper-case initial sorts before any lower-case one.
		Collections.sort(mLauncherApps, new Comparator<AppInfoDataMap>() {
			@Override
			public int compare(AppInfoDataMap o1, AppInfoDataMap o2) {
				return o1.getLabel().compareTo(o2.getLabel());
			}
		});
		mNonLauncherApps = constructNonLauncherAppsList();
		Collections.sort(mNonLauncherApps, new Comparator<AppInfoDataMap>() {
			@Override
			public int compare(AppInfoDataMap o1, AppInfoDataMap o2) {
				return o1.getLabel().compareTo(o2.getLabel());
			}
		});
		// constructAppsList always returns a list, so both checks pass once the lists are built.
		if (mLauncherApps != null) {
			mLauncherAndNonLauncherApps.addAll(mLauncherApps);
		}
		if (mNonLauncherApps != null) {
			mLauncherAndNonLauncherApps.addAll(mNonLauncherApps);
		}
		Collections.sort(mLauncherAndNonLauncherApps, new Comparator<AppInfoDataMap>() {
			@Override
			public int compare(AppInfoDataMap o1, AppInfoDataMap o2) {
				return o1.getLabel().compareTo(o2.getLabel());
			}
		});
		//Add (1), (2), (3) etc. to duplicated launcher label in "mLauncherAndNonLauncherApps"
		for (AppInfoDataMap i : mLauncherAndNonLauncherApps) {
			// The count runs over the whole list on each step, and labels change as it goes, so a
			// group of n equal labels is numbered downward. Three "Clock" entries give counts 3, 2
			// and 1 and become "Clock (2)", "Clock (1)" and "Clock". The renamed entries are not
			// re-sorted.
			if (getAppNameOccurencies(mLauncherAndNonLauncherApps, i.getLabel()) > 1) {
				i.setLabel(i.getLabel() + " (" + (getAppNameOccurencies(mLauncherAndNonLauncherApps, i.getLabel()) - 1) + ")");
			}
		}
		if (mAppInfoListener == null) {
			return;
		}
		// The listener gets the object list, then the DataMap form, then this manager, all on the
		// thread that ran initApps.
		mAppInfoListener.onFullAppListInitialized(mLauncherAndNonLauncherApps);
		mAppInfoListener.onFullAppListInitialized(getLauncherAndNonLauncherAppsAsDataMaps());
		mAppInfoListener.onAppInfoAvailible(this);
	}

	private List<AppInfoDataMap> constructLauncherAppsList() {
		// Launcher activities are those answering ACTION_MAIN with the launcher category.
		final Set<String> categories = new HashSet<String>();
		categories.add(Intent.CATEGORY_LAUNCHER);
		return constructAppsList(Intent.ACTION_MAIN, categories, null);
	}

	private List<AppInfoDataMap> constructNonLauncherAppsList() {
		final List<AppInfoDataMap> sum = new ArrayList<AppInfoDataMap>();
		// A descriptor whose needed system feature is set but missing on the device is skipped; a
		// null or empty feature means no check.
		for (final NonLauncherAppDescriptor descr : AppInfo.NON_LAUNCHER_APP_DESCRIPTORS) {
			final String neededSystemFeature = descr.getNeededSystemFeature();
			boolean hasNeededFeatureOrNotNeeded = neededSystemFeature == null || neededSystemFeature.isEmpty();
			if (!hasNeededFeatureOrNotNeeded) {
				hasNeededFeatureOrNotNeeded = mPackageManager.hasSystemFeature(neededSystemFeature);
			}
			if (!hasNeededFeatureOrNotNeeded) {
				continue;
			}
			sum.addAll(constructAppsList(descr.getAction(), descr.getCategories(), descr.getMimeDataType()));
		}
		//SPECIAL APPS HANDLING:
		// find plugin activities --- CATEGORY_WEARABLE_CONFIGURATION external apps!
		// The action that external apps with watch-face config activities have to use:
		final Set<String> configActivityCategories = new HashSet<String>();
		configActivityCategories.add("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION");
		// Activities declaring this custom action with the wearable-configuration category become
		// extra non-launcher entries. No MIME type is passed, so they keep their own labels.
		final List<AppInfoDataMap> configActivityApps = constructAppsList("com.prilanix.watch.face.ksana.configActivities.CONFIG_WATCH_FACE", configActivityCategories, null);
		sum.addAll(configActivityApps);
		return sum;
	}

	/**
	 * totalMemory minus freeMemory is the heap in use. The result is the memory class in bytes
	 * minus that amount. For example, 192 MB minus 40 MB used gives 152 MB. It returns -1 when
	 * there is no ActivityManager.
	 */
	public static long availableMemory(final Context context) {
		final Runtime rt = Runtime.getRuntime();
		long usedHeap = rt.totalMemory() - rt.freeMemory();
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return -1;
		}
		final long maxMemory = activityManager.getMemoryClass() * 1024L * 1024L; // in bytes
		return maxMemory - usedHeap;
	}

	/**
	 * Queries activities matching the action, the non-empty categories and the optional MIME type,
	 * and turns each into an AppInfoDataMap. Every entry records this intent's action, categories
	 * and type.
	 */
	private List<AppInfoDataMap> constructAppsList(String action, Set<String> categories, String mimeData) {
		final List<AppInfoDataMap> apps = new ArrayList<AppInfoDataMap>();
		final Intent mainIntent = new Intent(action);
		if (categories != null && !categories.isEmpty()) {
			for (final String cat : categories) {
				if (cat != null && !cat.isEmpty()) {
					mainIntent.addCategory(cat);
				}
			}
		}
		if (mimeData != null) {
			mainIntent.setType(mimeData);
		}
		// Pre-load the icons for every application
		final List<ResolveInfo> appResolveInfos = mPackageManager.queryIntentActivities(mainIntent, 0);
		for (final ResolveInfo info : appResolveInfos) {
			String appName = info.activityInfo.loadLabel(mPackageManager).toString();
			Drawable appIcon = null;
			final String appPackageName = info.activityInfo.packageName;
			final String className = info.activityInfo.name;
			// Falls back to getIconResource when the activity declares no icon of its own.
			int appIconResourceId = info.activityInfo.icon;
			if (appIconResourceId == 0) {
				appIconResourceId = info.activityInfo.getIconResource();
			}
			// For a launcher query the icon is loaded only for labelled activities. An
			// OutOfMemoryError just leaves it null, so the fallback below applies.
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
				try {
					if (!appName.isEmpty()) {
						appIcon = info.activityInfo.loadIcon(mPackageManager);
					}
				} catch (final java.lang.OutOfMemoryError ignored) {
				}
			} else if (!mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && mimeData != null) {
				//Non-launcher app
				NonLauncherAppDescriptor replacement = null;
				// Non-launcher query with both action and MIME type: the first descriptor with the
				// same type and action supplies a label. It also supplies its icon when the
				// resource id is positive, but only if the label was replaced.
				for (final NonLauncherAppDescriptor descr : AppInfo.NON_LAUNCHER_APP_DESCRIPTORS) {
					if (mimeData.equals(descr.getMimeDataType()) && action.equals(descr.getAction())) {
						replacement = descr;
						break;
					}
				}
				if (replacement != null) {
					final String replacementLabel = replacement.getReplacementLabel();
					if (replacementLabel != null && !replacementLabel.isEmpty()) {
						appName = replacementLabel;
						final int replacementIconResourceId = replacement.getReplacementIconResourceId();
						if (replacement.getReplacementIconResourceId() > 0) {
							final Resources resources = mContext.getResources();
							final Resources.Theme theme = mContext.getTheme();
							appIcon = ResourcesCompat.getDrawable(resources, replacementIconResourceId, theme);
							appIconResourceId = replacementIconResourceId;
						}
					}
				}
			}
			// Activities whose label is empty after any replacement are left out.
			if (appName.isEmpty()) {
				continue;
			}
			Bitmap appIconAsBitmap = null;
			// When no icon was loaded above, ResolveInfo.loadIcon supplies one. An
			// OutOfMemoryError while converting leaves the bitmap null, and the entry is still
			// added.
			try {
				if (appIcon != null) {
					appIconAsBitmap = getBitmapFromDrawable(appIcon);
				} else {
					final Drawable appIconAsDrawable = info.loadIcon(mPackageManager);
					if (appIconAsDrawable != null) {
						appIconAsBitmap = getBitmapFromDrawable(appIconAsDrawable);
					}
				}
			} catch (final java.lang.OutOfMemoryError ignored) {
			}
			final boolean isDefaultLauncherApp =  info.isDefault;
			// FLAG_SYSTEM marks apps installed in the system image.
			final boolean isSystemApp = ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			apps.add(new AppInfoDataMap(appName, appPackageName, className, appIconResourceId, appIconAsBitmap, isDefaultLauncherApp, isSystemApp, mainIntent.getAction(), mainIntent.getCategories(), mainIntent.getType()));
		}
		return apps;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap rather than a copy, so the entry shares it with
	 * the drawable. Other drawables are rendered into a new ARGB_8888 bitmap.
	 */
	private Bitmap getBitmapFromDrawable(Drawable appIcon) {
		final Bitmap appIconAsBitmap;
		if (appIcon instanceof BitmapDrawable) {
			final BitmapDrawable appIconBitmapDrawable = (BitmapDrawable) appIcon;
			appIconAsBitmap = appIconBitmapDrawable.getBitmap();
			if (appIconAsBitmap == null) {
				return null;
			}
		} else {
			// The size comes from the intrinsic size, then the minimum size, and a missing side
			// copies the other one, so 0 by 48 becomes 48 by 48.
			int width = appIcon.getIntrinsicWidth();
			int height = appIcon.getIntrinsicHeight();
			if (width <= 0) {
				width = appIcon.getMinimumWidth();
			}
			if (height <= 0) {
				height = appIcon.getMinimumHeight();
			}
			if (width <= 0 && height <= 0) {
				// The cast applies to mOneDpInPx before the multiplication, so 2.625 px per dp
				// gives 2 * 24 = 48 px.
				width = height = (int) mOneDpInPx * 24;
			} else if (width <= 0) {
				width = height;
			} else if (height <= 0) {
				height = width;
			}
			appIconAsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(appIconAsBitmap);
			// A drawable paints inside its bounds, which start empty, so they are set to the whole
			// canvas before drawing.
			appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			appIcon.draw(canvas);
		}
		return appIconAsBitmap;
	}


	/**
	 * Exact, case-sensitive count on the current labels, including any suffixes already added.
	 */
	private int getAppNameOccurencies(final List<AppInfoDataMap> apps, final String appName) {
		int occ = 0;
		for (final AppInfoDataMap ai : apps) {
			if (ai.getLabel().equals(appName)) {
				occ++;
			}
		}
		return occ;
	}

	/**
	 * Starts the package's default launch activity. It returns false for a null or empty name, for
	 * a package without a launch intent and on ActivityNotFoundException.
	 */
	public boolean startLauncherActivity(Context context, String packageName) {
		if (packageName == null || packageName.isEmpty()) {
			return false;
		}
			final Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (appIntent == null) {
				return false;
			}
			// Makes sure the intent carries a launcher category, adding the plain one unless the
			// leanback one is already there.
			if (!appIntent.hasCategory(CATEGORY_LAUNCHER) &&
					!appIntent.hasCategory(CATEGORY_LEANBACK_LAUNCHER)) {
				appIntent.addCategory(CATEGORY_LAUNCHER);
			}
			try {
				context.startActivity(appIntent);
			} catch (final ActivityNotFoundException ane) {
				return false;
			}
			return true;
	}

	/**
	 * Uses the package's default launch intent only when it already targets className. Otherwise
	 * it builds an explicit intent for that class through getLaunchIntentFor.
	 */
	public boolean startLauncherActivity(Context context, final String packageName, final String className) {
		if (packageName == null || packageName.isEmpty()|| className == null || className.isEmpty()) {
			return false;
		}
		Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (appIntent == null || appIntent.getComponent() == null ||
				!appIntent.getComponent().getClassName().equals(className)) {

			appIntent = getLaunchIntentFor(packageName, className);
			if (appIntent == null) {
				return false;
			}
		}
		if (!appIntent.hasCategory(CATEGORY_LAUNCHER) &&
				!appIntent.hasCategory(CATEGORY_LEANBACK_LAUNCHER)) {
			appIntent.addCategory(CATEGORY_LAUNCHER);
		}
		try {
			context.startActivity(appIntent);
		} catch (final ActivityNotFoundException ane) {
			return false;
		}
		return true;
	}


	public static class PackageClassNameAndPreferredTitle {
		public final String packageName;
		public final String className;
		public final String preferredTitle;
		public PackageClassNameAndPreferredTitle(final String packageName, final String className, final String preferredTitle) {
			this.packageName = packageName;
			this.className = className;
			this.preferredTitle = preferredTitle;
		}
	}

	/**
	 * Icon resource of the first activity matching the intent, or 0 when none matches.
	 */
	private int getActivityIconResourceId(Intent actIntent) {
		final List<ResolveInfo> acts = mPackageManager.queryIntentActivities(actIntent, 0);
		if (acts.size() <= 0) {
			return 0;
		}
		return acts.get(0).getIconResource();
	}

	/**
	 * Builds an explicit ACTION_MAIN intent for the class and returns a copy only if the package
	 * manager resolves it; otherwise it returns null.
	 */
	public Intent getLaunchIntentFor(final String packageName, final String className) {
		final Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
		baseIntent.setPackage(packageName);
		baseIntent.setClassName(packageName, className);
		final List<ResolveInfo> activities = mPackageManager.queryIntentActivities(baseIntent, 0);
		if (activities.size() <= 0) {
			return null;
		}
		// Found one
		final Intent intent = new Intent(baseIntent);
		// setFlags replaces any flags set before. NEW_TASK lets a context that is not an activity
		// start it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name);
		return intent;
	}



	public Intent getLeanBackLaunchIntentCompat(final String packageName) {
		final Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
		baseIntent.addCategory(CATEGORY_LEANBACK_LAUNCHER);
		baseIntent.setPackage(packageName);
		// MATCH_ALL turns off the platform's result filtering; the first resolved leanback
		// activity is the one used.
		final List<ResolveInfo> activities = mPackageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_ALL);
		if (activities.size() <= 0) {
			return null;
		}
		// Found one
		final Intent intent = new Intent(baseIntent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name);
		return intent;
	}

	public interface AppInfoListener {
		/**
		 * initApps calls both overloads, the DataMap one second.
		 */
		void onFullAppListInitialized(ArrayList<DataMap> fullAppListDataMap);

		void onFullAppListInitialized(List<AppInfoDataMap> fullAppList);

		void onAppInfoAvailible(AppInfoManager appInfoManager);
	}

	/**
	 * Loads the app lists off the main thread under a partial wake lock. onPreExecute sets
	 * mIsRunning on the starting thread before doInBackground checks it, and both end callbacks
	 * release the lock and clear the flag.
	 */
	private class InitAppsTask extends AsyncTask<Void, Void, Void> {

		private boolean mIsRunning = false;
		/**
		 * Partial wake lock held whilst loading the apps.
		 */
		private PowerManager.WakeLock mWakeLock;

		@Override
		protected Void doInBackground(Void... params) {
			if (mIsRunning) {
				final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
				if (powerManager != null) {
					final String name = TAG + "com.prilanix.watch.face.ksana:FetchAppsWakeLock";
					mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
					// The 30-second timeout lets the lock lapse on its own if loading runs longer
					// or no end callback runs.
					mWakeLock.acquire(TimeUnit.SECONDS.toMillis(30));
					//A single release() frees the partial wake lock
					mWakeLock.setReferenceCounted(false);
				}
				initApps();
			}
			return null;
		}

		private void releaseWakeLock() {
			// Releases only a lock still held, since the timeout may already have let it go.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			releaseWakeLock();
			mIsRunning = false;
		}

		@Override
		protected void onCancelled() {
			releaseWakeLock();
			mIsRunning = false;
		}

		@Override
		protected void onPreExecute() {
			this.mIsRunning = true;
		}
	}

	public List<AppInfoDataMap> getLauncherAndNonLauncherApps() {
		return this.mLauncherAndNonLauncherApps;
	}

	public List<AppInfoDataMap> getLauncherApps() {
		return this.mLauncherApps;
	}

	/**
	 * Builds a new list each call, in the merged list's label order.
	 */
	public ArrayList<DataMap> getLauncherAndNonLauncherAppsAsDataMaps() {
		final ArrayList<DataMap> asDataMaps = new ArrayList<DataMap>();
		for (final AppInfoDataMap appLabelAndIcon : this.mLauncherAndNonLauncherApps) {
			asDataMaps.add(appLabelAndIcon.getDataMap());
		}
		return asDataMaps;
	}
	public ArrayList<DataMap> getLauncherAppsAsDataMaps() {
		final ArrayList<DataMap> asDataMaps = new ArrayList<DataMap>();
		for (final AppInfoDataMap appLabelAndIcon : this.mLauncherApps) {
			asDataMaps.add(appLabelAndIcon.getDataMap());
		}
		return asDataMaps;
	}

	/**
	 * Search order is the custom-text config apps, then the time-zone config apps, then the merged
	 * list. A keyword equal to an app's class name or label, ignoring case, returns that app at
	 * once, even if other apps were already collected. Otherwise the first app collected is
	 * returned, or null when none is.
	 */
	public AppInfoDataMap searchBestAppFor(String... keywords) {
		if (keywords == null) {
			return null;
		}
		final List<AppInfoDataMap> possibilities = new ArrayList<AppInfoDataMap>();
		final List<AppInfoDataMap> allApps = new ArrayList<AppInfoDataMap>();
		if (mCustomTextConfigApps.isEmpty()) {
			// Queried again on every call while no activity answers this action, since an empty
			// result keeps the list empty.
			mCustomTextConfigApps = constructAppsList("com.prilanix.watch.face.ksana.configActivities.CONFIG_CUSTOM_TEXT", null, null);
		}
		if (mTimeZoneConfigApps.isEmpty()) {
			mTimeZoneConfigApps = constructAppsList("com.prilanix.watch.face.ksana.configActivities.CONFIG_A_TIMEZONE", null, null);
		}
		allApps.addAll(mCustomTextConfigApps);
		allApps.addAll(mTimeZoneConfigApps);
		allApps.addAll(mLauncherAndNonLauncherApps);

		for (final AppInfoDataMap ai : allApps) {
			final String appName = ai.getLabel();
			final String className = ai.getClassName();
			final String packageName = ai.getPackageName();
			out:
			for (final String keyword : keywords) {
				if (className != null && className.equalsIgnoreCase(keyword)) {
					return ai;
				}
				if (appName != null && appName.equalsIgnoreCase(keyword)) {
					return ai;
				}
				// containsIgnoreCase is false when either string is null, so entries without a
				// class or package never match this strict test.
				if (StringUtils.containsIgnoreCase(appName, keyword) && StringUtils.containsIgnoreCase(className, keyword) && StringUtils.containsIgnoreCase(packageName, keyword)) {
					possibilities.add(ai);
					break out;
				}
			}
			//If still not predicted and if "possibilities" is empty
			if (possibilities.isEmpty()) {
				// possibilities is shared across apps, so once any app is collected these looser
				// tiers are skipped for all later apps. Those can then be added only by the strict
				// test above.
				for (final String keyword : keywords) {
					if (StringUtils.containsIgnoreCase(appName, keyword) && StringUtils.containsIgnoreCase(className, keyword)) {
						possibilities.add(ai);
						break;
					}
				}
				//If STILL not predicted and if "possibilities" is still empty
				if (possibilities.isEmpty()) {
					// Loosest tier: for each keyword, the label is checked first, then the class,
					// then the package.
					for (final String keyword : keywords) {
						if (StringUtils.containsIgnoreCase(appName, keyword)) {
							possibilities.add(ai);
							break;
						}
						else if (StringUtils.containsIgnoreCase(className, keyword)) {
							possibilities.add(ai);
							break;
						}
						else if (StringUtils.containsIgnoreCase(packageName, keyword)) {
							possibilities.add(ai);
							break;
						}
					}
				}
			}
		}
		if (possibilities.isEmpty()) {
			return null;
		}
		final int pos = 0;
		return possibilities.get(pos);
	}

	/**
	 * Ignores case and returns the first match in label order. Duplicate labels carry " (n)"
	 * suffixes from initApps, so a numbered entry matches only with its suffix.
	 */
	public AppInfoDataMap getLauncherAppByLabel(String appLabel) {
		final Iterator<AppInfoDataMap> it = this.mLauncherApps.iterator();
		while (it.hasNext()) {
			final AppInfoDataMap ai = it.next();
			if (ai.getLabel().equalsIgnoreCase(appLabel)) {
				return ai;
			}
		}
		return null;
	}

	/**
	 * When a package has several launcher activities, the one whose label sorts first is returned.
	 */
	public AppInfoDataMap getLauncherAppByPackage(String appPackage) {
		final Iterator<AppInfoDataMap> it = this.mLauncherApps.iterator();
		while (it.hasNext()) {
			final AppInfoDataMap ai = it.next();
			if (ai.getPackageName().equalsIgnoreCase(appPackage)) {
				return ai;
			}
		}
		return null;
	}

	public AppInfoDataMap getLauncherAppByPackageAndLabel(String appPackage, String appLabel) {
		final Iterator<AppInfoDataMap> it = this.mLauncherApps.iterator();
		while (it.hasNext()) {
			final AppInfoDataMap ai = it.next();
			if (ai.getPackageName().equalsIgnoreCase(appPackage) && ai.getLabel().equalsIgnoreCase(appLabel)) {
				return ai;
			}
		}
		return null;
	}

	/**
	 * Package and class name are both compared ignoring case.
	 */
	public AppInfoDataMap getLauncherAppByPackageAndClassName(String appPackage, String className) {
		final Iterator<AppInfoDataMap> it = this.mLauncherApps.iterator();
		while (it.hasNext()) {
			final AppInfoDataMap ai = it.next();
			if (ai.getPackageName().equalsIgnoreCase(appPackage) && ai.getClassName().equalsIgnoreCase(className)) {
				return ai;
			}
		}
		return null;
	}

	public Intent getAppLaunchIntentByPackage(String appPackage) {
		// Null when the package has no launch activity.
		return this.mPackageManager.getLaunchIntentForPackage(appPackage);
	}

	public Intent getLaunchAppLaunchIntentByLabel(String appLabel) {
		// Resolves the label to a package, then returns that package's default launch intent,
		// which may open a different activity than the matched entry.
		final AppInfoDataMap ainfo = getLauncherAppByLabel(appLabel);
		if (ainfo != null) {
			return getAppLaunchIntentByPackage(ainfo.getPackageName());
		}
		return null;
	}

	public Intent getLaunchAppLaunchIntentByPackageAndLabel(String appPackage, String appLabel) {
		final AppInfoDataMap ainfo = getLauncherAppByPackageAndLabel(appPackage, appLabel);
		if (ainfo != null) {
			return getAppLaunchIntentByPackage(ainfo.getPackageName());
		}
		return null;
	}

	/**
	 * Encodes the bitmap as WEBP at quality 35 and falls back to PNG, for which the quality value
	 * is ignored. The bytes are wrapped in a wearable Asset. Zero-size bitmaps, failed encoding
	 * and empty output give null.
	 */
	public static Asset createAssetFromBitmap(Bitmap bitmap) {
		if (!(bitmap.getWidth() > 0 && bitmap.getHeight() > 0)) {
			return null;
		}
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		boolean ok = bitmap.compress(Bitmap.CompressFormat.WEBP, 35, byteStream);
		if (!ok) {
			ok = bitmap.compress(Bitmap.CompressFormat.PNG, 35, byteStream);
		}
		if (!ok) {
			try {
				byteStream.close();
			} catch (IOException ignored) {
			}
			return null;
		}
		final byte[] byteArray = byteStream.toByteArray();
		try {
			byteStream.close();
		} catch (IOException ignored) {
		}
		if (byteArray.length == 0) {
			return null;
		}
		return Asset.createFromBytes(byteArray);
	}

	public String prettyPrint() {
		return "";
	}
}
