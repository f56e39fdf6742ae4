/*
 * Describes one intent query for activities outside the launcher: action, categories, MIME type
 * and a system feature the device must have. It also holds a label and icon resource to show in
 * place of the activity's own. AppInfoManager reads these through the getters to build its
 * non-launcher list and to pick replacement labels.
 */
package com.prilanix.watch.face.ksana.shared.systemInfo;

import java.util.Set;

public class NonLauncherAppDescriptor {
	private final String mAction;
	private final Set<String> mCategories;
	private final String mMimeDataType;
	private final String mReplacementLabel;
	/**
	 * AppInfoManager uses this icon only when it is greater than 0.
	 */
	private int mReplacementIconResourceId;

	private final String mNeededSystemFeature;

	/**
	 * The shorter constructors leave MIME type and needed feature null. Such descriptors skip the
	 * feature check, and AppInfoManager applies replacements only to queries with a MIME type, so
	 * they keep the activities' own labels.
	 */
	public NonLauncherAppDescriptor(String action, String replacementLabel, int replacementIconResourceId) {
		this(action, null, null, null, replacementLabel, replacementIconResourceId);
	}

	public NonLauncherAppDescriptor(String action, Set<String> categories, String replacementLabel, int replacementIconResourceId) {
		this(action, categories, null, null, replacementLabel, replacementIconResourceId);
	}

	public NonLauncherAppDescriptor(String action, Set<String> categories, String mimeDataType, String neededSystemFeature, String replacementLabel, int replacementIconResourceId) {
		super();
		mAction = action;
		mCategories = categories;
		mNeededSystemFeature = neededSystemFeature;
		mMimeDataType = mimeDataType;
		mReplacementLabel = replacementLabel;
		mReplacementIconResourceId = replacementIconResourceId;
	}

	public String getAction() {
		return mAction;
	}

	public Set<String> getCategories() {
		return mCategories;
	}

	public String getMimeDataType() {
		return mMimeDataType;
	}

	public String getNeededSystemFeature() {
		return mNeededSystemFeature;
	}

	public int getReplacementIconResourceId() {
		return mReplacementIconResourceId;
	}

	public String getReplacementLabel() {
		return mReplacementLabel;
	}
}
