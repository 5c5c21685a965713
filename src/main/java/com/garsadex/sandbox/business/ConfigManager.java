/*
 * Keeps one process-wide map from fixed feature names such as "capture_screen", "clipboard" and
 * "water_mark" to Config objects. Each setter looks up its config and, on first use, creates it,
 * seeds it with the hook entry names for that feature and registers it. It then overwrites enabled
 * state and feature fields on that same object, so later getConfig callers see the updates.
 * initConfig pulls the policy string for the current package from native code and passes it to
 * PolicyParser. It then notifies EmmPolicyNotifier and finally turns shortcuts off.
 */
package com.garsadex.sandbox.business;

import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.config.ClipConfig;
import com.garsadex.sandbox.config.Config;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.config.WaterMarkConfig;
import com.garsadex.sandbox.config.WaterMarkParams;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigManager {
	private static final String TAG = "ConfigManager";

	/**
	 * Created lazily by get() under the class lock, and never reset afterwards.
	 */
	private static ConfigManager sConfigManager = null;

	/**
	 * Keys are the feature names used by the setters. Writes go through addConfig under the
	 * ConfigManager.class lock, which is the same monitor the static synchronized setters hold.
	 */
	private final Map<String, Config> mConfigMaps = new HashMap<String, Config>(
			13);

	private static final boolean DEFAULT_CONFIG_ON_OFF = true;

	private ConfigManager() {
	}

	/**
	 * Locks on every call rather than only on first creation, so exactly one instance is ever
	 * built.
	 */
	private static ConfigManager get() {
		synchronized (ConfigManager.class) {
			if (sConfigManager == null) {
				sConfigManager = new ConfigManager();
			}
		}
		return sConfigManager;
	}

	/**
	 * A null config or an empty name is logged and ignored, leaving the map unchanged. A name that
	 * is already present has its config replaced.
	 */
	private static void addConfig(String name, Config config) {
		if (config == null) {
			SFLogN.error(TAG, "addConfig name:" + name + " config:" + config);
			return;
		}
		if (TextUtils.isEmpty(name)) {
			SFLogN.error(TAG, "addConfig failed.name is empty:" + name,
					new Throwable());
			return;
		}
		synchronized (ConfigManager.class) {
			get().mConfigMaps.put(name, config);
		}
	}

	/**
	 * Returns null for a name that was never registered; every setter relies on that null to
	 * create its config on first use.
	 */
	static public Config getConfig(String name) {
		return get().mConfigMaps.get(name);
	}

	/**
	 * Only the first call builds the config, as a plain Config with the single "hook_all" entry;
	 * later calls just change the enabled state.
	 */
	static public synchronized void setCaptureScreenConfig(boolean enable) {
		Config config = getConfig("capture_screen");
		if (config == null) {
			config = new Config();
			config.addEntry(new Config.Entry(true, "hook_all"));
			addConfig("capture_screen", config);
		}

		config.setEnabled(enable);
		SFLogN.info(TAG, "capture screen init config done,config "
				+ config.toString());
	}

	/**
	 * mode is a bitmask, per the log lines: 1 copies to the system clipboard, 2 pastes from it, 4
	 * copies to the secure clipboard, 8 pastes from it. For example, mode 3 (1|2) logs both system
	 * flags and neither secure flag. If "clipboard" holds a different Config type, the cast throws
	 * ClassCastException.
	 */
	static public synchronized void setClipboardConfig(boolean enable,
			int mode, int level) {
		SFLogN.info(TAG, "setClipboardConfig mode:" + mode);
		ClipConfig config = (ClipConfig) getConfig("clipboard");
		if (config == null) {
			SFLogN.info(TAG, "setClipboardConfig new ClipConfig");
			config = new ClipConfig();
			config.addEntry(new Config.Entry(true, "hook_all"));
			SFLogN.info(TAG, "setClipboardConfig config is null");
			addConfig("clipboard", config);
		}

		config.setEnabled(enable);
		config.setMode(mode);
		config.setLevel(level);

		if ((mode & 2) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
		}

		if ((mode & 1) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
		}

		if ((mode & 8) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
		}

		if ((mode & 4) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
		}

		SFLogN.info(TAG, "clipboard init config done,config "
				+ config.toString());
	}

	/**
	 * Same flow as setClipboardConfig, but stored under its own key, and a newly created config
	 * gets no "hook_all" entry.
	 */
	static public synchronized void setOtherAppClipboardConfig(boolean enable,
			int mode, int level) {
		SFLogN.info(TAG, "setOtherAppClipboardConfig mode:" + mode);
		ClipConfig config = (ClipConfig) getConfig("other_app_clipboard");
		if (config == null) {
			SFLogN.info(TAG, "setOtherAppClipboardConfig new ClipConfig");
			config = new ClipConfig();
			addConfig("other_app_clipboard", config);
		}

		config.setEnabled(enable);
		config.setMode(mode);
		config.setLevel(level);

		if ((mode & 2) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
		}

		if ((mode & 1) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
		}

		if ((mode & 8) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
		}

		if ((mode & 4) != 0) {
			SFLogN.info(TAG,
					"clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
		}

		SFLogN.info(TAG, "otherapp clipboard init config done,config "
				+ config.toString());
	}

	/**
	 * The first call registers eleven activity-launch and intent-resolution hook names. A non-null
	 * package set is handed to both the allow-from and allow-to lists; null leaves both lists
	 * untouched.
	 */
	static public synchronized void setShareRestrictionConfig(boolean enable,
			int mode, Set<String> packages) {
		ShareConfig config = (ShareConfig) getConfig("share_restriction");
		if (config == null) {
			config = new ShareConfig(enable);
			config.addEntry(new Config.Entry(true, "newActivity"));
			config.addEntry(new Config.Entry(true, "callActivityOnCreate"));
			config.addEntry(new Config.Entry(true, "startActivity"));
			config.addEntry(new Config.Entry(true, "startActivityAsUser"));
			config.addEntry(new Config.Entry(true, "startActivityAsCaller"));
			config.addEntry(new Config.Entry(true, "startActivityAndWait"));
			config.addEntry(new Config.Entry(true, "startActivityWithConfig"));
			config.addEntry(new Config.Entry(true, "queryIntentActivities"));
			config.addEntry(new Config.Entry(true, "resolveIntent"));
			config.addEntry(new Config.Entry(true, "handleLaunchActivity"));
			config.addEntry(new Config.Entry(true, "execStartActivity"));
			addConfig("share_restriction", config);
		}
		config.setEnabled(enable);
		config.setMode(mode);

		if (packages != null) {
			config.addAllowShareFromPackages(packages);
			config.addAllowShareToPackages(packages);
		}

		SFLogN.info(TAG, "share restriction config done,config "
				+ config.toString());
	}

	/**
	 * Same as setShareRestrictionConfig, but the newly created config gets no hook entries.
	 */
	static public synchronized void setOtherAppShareRestrictionConfig(
			boolean enable, int mode, Set<String> packages) {
		ShareConfig config = (ShareConfig) getConfig("other_app_share_restriction");
		if (config == null) {
			config = new ShareConfig(enable);
			addConfig("other_app_share_restriction", config);
		}
		config.setEnabled(enable);
		config.setMode(mode);

		if (packages != null) {
			config.addAllowShareFromPackages(packages);
			config.addAllowShareToPackages(packages);
		}

		SFLogN.info(TAG, "other app share restriction config done,config "
				+ config.toString());
	}

	/**
	 * Stored as a ClipConfig whose mode is set to 2 only at creation, with a single
	 * "broadcastIntent" entry; later calls change only the enabled state.
	 */
	static public synchronized void setShortcutConfig(boolean enable) {
		Config config = getConfig("shortcut");
		if (config == null) {
			config = new ClipConfig();
			config.setMode(2);
			config.addEntry(new Config.Entry(true, "broadcastIntent"));
			addConfig("shortcut", config);
		}

		config.setEnabled(enable);

		SFLogN.info(TAG, "shortcut config init done " + config.toString());
	}

	/**
	 * enable reaches only the FileConfig constructor on first creation. Later calls leave the
	 * enabled state as it is and only replace forbidden and the two package sets.
	 */
	static public synchronized void setFileOperationConfig(boolean enable,
			boolean forbidden, Set<String> white, Set<String> invisibleWhite) {
		FileConfig config = (FileConfig) getConfig("file_operation");
		if (config == null) {
			config = new FileConfig(enable);
			config.addEntry(new Config.Entry(true, "getContentProvider"));
			config.addEntry(new Config.Entry(true, "getIntentSender"));
			config.addEntry(new Config.Entry(true, "broadcastIntent"));
			addConfig("file_operation", config);
		}

		config.setForbidden(forbidden);
		config.setWhitePackages(white);
		config.setInvisibleWhitePackages(invisibleWhite);

		SFLogN.info(TAG, "file config done " + config.toString());
	}

	/**
	 * When waterMarkParams is null, the call at most creates the config; neither its fields nor
	 * its enabled state change.
	 */
	public static synchronized void setWaterMarkConfig(boolean enable,
			WaterMarkParams waterMarkParams) {
		WaterMarkConfig config = (WaterMarkConfig) getConfig("water_mark");
		if (config == null) {
			config = new WaterMarkConfig();
			config.addEntry(new Config.Entry(true, "add"));
			config.addEntry(new Config.Entry(true, "addToDisplay"));
			config.addEntry(new Config.Entry(true, "addToDisplayForTranslate"));
			addConfig("water_mark", config);
		}
		SFLogN.debug(TAG, "setWaterMarkConfig enable:  " + enable);
		if (waterMarkParams != null) {
			config.content = waterMarkParams.getContent();
			config.fontColor = waterMarkParams.getFontColor();

			// Each spacing is written to both the current and the default field, so they start out
			// equal.
			config.defaultHorizontalSpacing = config.horizontalSpacing = waterMarkParams.getHorizontalSpacing();
			config.defaultVerticalSpacing = config.verticalSpacing = waterMarkParams.getVerticalSpacing();

			config.alpha = waterMarkParams.getAlpha();
			// Stored negated; for example, a font size of 14 from the params is kept as -14.
			int fontSize = 0 - waterMarkParams.getFontSize();
			config.fontSize = fontSize;
			config.backgroundColor = waterMarkParams.getBackgroundColor();
			config.fontStyle = waterMarkParams.getFontStyle();
			config.density = waterMarkParams.getDensity();

			// Flag 2 marks showing the user name and flag 4 marks showing a timestamp, per the log
			// text.
			if (waterMarkParams.isShowUserName()) {
				SFLogN.info(TAG, "water mark flag add FLAG_SHOW_USERNAME");
				config.addFlag(2);
			}

			if (waterMarkParams.isShowTimestamp()) {
				SFLogN.info(TAG, "water mark flag add FLAG_SHOW_TIMESTAMP");
				config.addFlag(4);
			}

			config.setEnabled(enable);
		}

		SFLogN.info(TAG, "water mark init config done " + config.toString());
	}

	/**
	 * setShortcutConfig(false) runs after the policy parse, so any enabled value set for shortcuts
	 * during parsing is replaced by false.
	 */
	public static void initConfig() {
		SFLogN.info(TAG, "initConfig");
		dispatchPolicyChanged();
		setShortcutConfig(false);
	}

	private static void dispatchPolicyChanged() {
		SFLogN.info(TAG, "dispatchPolicyChanged from native to java");
		onUpdateEmmPolicyChanged();
	}

	/**
	 * Requires SandboxManager to already hold a context. An empty package name logs an error and
	 * returns before parsing, so listeners are not notified.
	 */
	public static void onUpdateEmmPolicyChanged() {
		SFLogN.info(TAG, "parseEmmPolicy start");
		String packageName = SandboxManager.getContext().getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			SFLogN.error(TAG,
					"onUpdateEmmPolicyChanged can not get packageName");
			return;
		}
		String jsonStr = getEmmPolicy(packageName);
		// The second argument is passed as true on this path; the parsed result drives the setters
		// above before listeners are told.
		com.garsadex.sandbox.policy.PolicyParser.getInstance().parse(jsonStr, true);
		EmmPolicyNotifier.onPolicyUpdated();
	}

	/**
	 * Implemented in native code; returns the policy string for the given package, which
	 * onUpdateEmmPolicyChanged passes straight to the parser.
	 */
	public static native String getEmmPolicy(String packageName);

	public static native ArrayList<String> getEmmWhiteAppList();
	public static native String getFileIsolationExtra();
	public static native boolean getFileIsolationEnableStatus();
}
