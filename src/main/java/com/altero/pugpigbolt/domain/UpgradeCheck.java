/*
 * Fetches a remote properties document a few seconds after scheduling and acts on it in two
 * independent ways. When the advertised configuration version is higher than the active bundle's,
 * it downloads, unzips and validates that bundle. When the installed app version is below the
 * minimum given for this store, it shows an update dialog. A static flag stops a second check from
 * being scheduled while one is pending, and it is cleared once the fetch has no URL or its
 * callback ends. The bundle download and the dialog both start from the properties callback, and
 * the dialog is posted to the main thread.
 */
package com.altero.pugpigbolt.domain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppActivityLifeCycleCallbacks;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ZipUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UpgradeCheck {
	/**
	 * Set by schedulePropertiesUpdate and cleared in fetchProperties; while it is true, further
	 * schedule calls do nothing.
	 */
	private static boolean isChecking;  // If a check is in progress

	public static void schedulePropertiesUpdate() {
		if (!isChecking) {
			isChecking = true;

			// The no-argument Handler binds to the calling thread's looper, so callers need a
			// looper thread. The delay is 1 second in configuration mode and 15 seconds otherwise.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					fetchProperties();
				}
			}, (App.isConfigurationModeActive() ? 1000 : 15000));
		}
	}

	private static void fetchProperties() {
		String propertiesUrl = App.getBoltPropertiesUrl();

		// No request goes out, so the flag is cleared here to let a later schedule try again.
		if (TextUtils.isEmpty(propertiesUrl)) {
			App.getLog().w("Failed config update check: No properties URL at %s?", propertiesUrl);
			isChecking = false;
		}
		else {
			App.getDownloader().asyncResponse(propertiesUrl, new IRunnableWith<Response>() {
				@Override
				public void run(Response response) {
					if (response != null) {
						if (response.isSuccessful()) {
							ResponseBody body = response.body();

							if (body != null) {
								try {
									JSONObject propertiesJson = JSONUtils.parse(body.string());

									// Configuration mode follows the newest published version and
									// normal mode follows the approved one; a missing key yields
									// 0.
									int targetConfigVersion = propertiesJson.optInt(App.isConfigurationModeActive() ? "latest_version" : "active_version");
									updateConfigBundleIfNecessary(targetConfigVersion);

									JSONObject versionsMap = propertiesJson.optJSONObject("min_supported_build_versions");
									if (null != versionsMap) {
										final String appTargetOS = App.getContext().getString(R.string.app_target_os);
										// A target OS of "amazon" reads
										// min_build_version_amazonstore; any other value reads
										// min_build_version_googleplay.
										final String jsonKey = "min_build_version_" + (appTargetOS.equals("amazon") ? "amazonstore" : "googleplay");

										String minRequiredVersion = JSONUtils.string(versionsMap, jsonKey);
										if (!minRequiredVersion.isEmpty()) {
											String currentVersion = App.getContext().getString(R.string.app_version_name);

											// Only a negative comparison, meaning the running
											// build is older than the minimum, triggers the
											// dialog.
											if (StringUtils.versionCompare(currentVersion, minRequiredVersion) < 0) {
												showUpdateMessage(currentVersion, minRequiredVersion);
											}
										}
									}
								}

								catch (IOException e) {
									App.getLog().w("Failed config update check: %s", e);
								}
							}
						}
						// Closed after any response, successful or not, to release the connection.
						response.close();
					}

					// Reached for a null response too, so the next schedule call is not blocked.
					isChecking = false;
				}
			});
		}
	}

	private static void updateConfigBundleIfNecessary(final int targetConfigVersion) {
		// Only a strictly higher version is fetched; an equal or lower one is ignored, so a
		// repeated report of the current version costs nothing.
		if (targetConfigVersion > BoltBundle.activeBundle.version) {
			final String mode = (App.isConfigurationModeActive() ? "latest" : "active");

			App.getLog().d("Configuration: updating %s to %d", mode, targetConfigVersion);

			final String configBaseUrl = App.getConfigurationUrlForVersion(targetConfigVersion);

			App.getDownloader().asyncResponse(configBaseUrl, new IRunnableWith<Response>() {
				@Override
				public void run(Response response) {
					// Starts as a failure text and is nulled only after a successful unzip, so a
					// null response, a failed request or a missing body all end in the warning
					// below.
					String errorMessage = "malformed response";

					if (response != null) {
						try {
							if (response.isSuccessful()) {
								ResponseBody body = response.body();

								if (body != null) {
									// Unzips into the target version's container path; the app
									// switches to it only if validate() passes.
									boolean unzipSucceeded = ZipUtils.unzip(body.byteStream(), BoltBundle.getLocalBundleContainerPathForVersion(targetConfigVersion));

									if (!unzipSucceeded) {
										errorMessage = "bad zip";
									}
									else {
										// A bundle rejected by validate() is still treated as no
										// error and is logged only at debug level.
										errorMessage = null;    // reset to successful
										App.getLog().d("Configuration: fetched %s v.%d", mode, targetConfigVersion);

										BoltBundle bundle = new BoltBundle(targetConfigVersion);

										if (bundle.validate()) {
											App.getLog().d("Configuration: marked good %s v.%d", mode, targetConfigVersion);
											App.setActiveConfigurationVersion(targetConfigVersion);
										}
										else {
											App.getLog().d("Configuration: rejected %s v.%d", mode, targetConfigVersion);
										}
									}
								}
							}
						}
						catch (Exception e) {
							errorMessage = e.toString();
						}
						finally {
							response.close();
						}
					}
					if (errorMessage != null) {
						App.getLog().w("Configuration: updating %s to %d FAILED: %s", mode, targetConfigVersion, errorMessage);
					}
				}
			});
		}
	}

	private static void showUpdateMessage(final String currentVersion, final String requiredVersion) {
		final Context context = App.getContext();

		if (context != null) {
			// The download callback may run off the main thread, and dialogs must be built on it.
			Handler mainThreadHandler = new Handler(context.getMainLooper());

			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Built on the activity in the foreground: the application context has no
					// window to show it in. With no activity resumed, it is not shown.
					final Activity activity = AppActivityLifeCycleCallbacks.resumedActivity;
					if (activity == null)
						return;
					// Guarded dialog to avoid crashes
					try {
						new AlertDialog.Builder(activity)
								.setTitle(StringUtils.getLocalisableString(R.string.version_nag_title))
								.setMessage(StringUtils.getLocalisableString(R.string.version_nag_message, currentVersion, requiredVersion))
								.setCancelable(true)
								.setPositiveButton(StringUtils.getLocalisableString(R.string.version_nag_update), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										final String marketUrl = "market://details?id=" + context.getString(R.string.app_id);
										try {
											// Opening a market: link can throw when no app handles
											// it; the exception is caught and logged.
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
										}
										catch (Exception e) {
											App.getLog().w("Could not link to the store: %s", e.getLocalizedMessage());
										}
									}
								})
								.setNegativeButton(StringUtils.getLocalisableString(R.string.version_nag_later), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Nothing to do; the dialog just closes
									}
								})
								.show();
					}
					catch (Exception ignored) { }
				}
			});
		}
	}
}
