/*
 * Turns a JSON policy into sandbox settings. parse looks for the SETTINGS object under the ANDROID
 * object, or at the top level when ANDROID is absent. For each section that is present (share,
 * clipboard, file isolation, screenshot, watermark) it calls the matching ConfigManager setter.
 * Sections that are missing leave their configs untouched. With apply false the method only checks
 * that the text parses, and stops before changing anything.
 */
package com.garsadex.sandbox.policy;

import android.graphics.Color;
import android.text.TextUtils;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.EmmPolicyConstants;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.config.WaterMarkParams;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the EMM policy (JSON, its Android part under "android") and sets the sandbox's configs
 * from its "settings": share, clipboard and file isolation, screenshots and the watermark.
 */
public class PolicyParser {
    private static final String TAG = "PolicyParser";
    /**
     * Created eagerly; the parser keeps no state between calls.
     */
    private static final PolicyParser INSTANCE = new PolicyParser();

    public static PolicyParser getInstance() {
        return INSTANCE;
    }

    /**
     * @param apply true to set the configs from the policy, false only to check it
     * @return false when the policy is empty or not valid JSON
     */
    public boolean parse(String json, boolean apply) {
        if (TextUtils.isEmpty(json)) {
            SFLogN.warn(TAG, "parse: empty policy");
            return false;
        }
        try {
            JSONObject policy = new JSONObject(json);
            JSONObject android = policy.optJSONObject(EmmPolicyConstants.ANDROID);
            JSONObject settings = (android != null ? android : policy).optJSONObject(EmmPolicyConstants.SETTINGS);
            // A policy without SETTINGS still counts as valid and returns true.
            if (settings == null || !apply) {
                return true;
            }
            JSONObject share = settings.optJSONObject(EmmPolicyConstants.SHARE_ISOLATION);
            if (share != null) {
                // optInt gives 0 when MODE is missing or not a number, and 0 means off. The raw
                // mode is also passed on, so a mode of 2 gives enabled true and mode 2.
                int mode = share.optInt(EmmPolicyConstants.MODE);
                ConfigManager.setShareRestrictionConfig(mode != 0, mode,
                        toSet(share.optJSONArray(EmmPolicyConstants.WHITELIST)));
            }
            JSONObject clip = settings.optJSONObject(EmmPolicyConstants.CLIPBOARD_ISOLATION);
            if (clip != null) {
                int mode = clip.optInt(EmmPolicyConstants.MODE);
                // A missing copy-size limit is passed as 0.
                ConfigManager.setClipboardConfig(mode != 0, mode, clip.optInt(EmmPolicyConstants.ALLOW_COPYSIZE));
            }
            JSONObject file = settings.optJSONObject(EmmPolicyConstants.FILE_ISOLATION);
            if (file != null) {
                int mode = file.optInt(EmmPolicyConstants.MODE);
                // Both flags come from the same mode. The whitelist becomes a set, so a missing
                // array gives an empty set.
                ConfigManager.setFileOperationConfig(mode != 0, mode != 0,
                        toSet(file.optJSONArray(EmmPolicyConstants.WHITELIST)), null);
                // The extra path rules go onto the config stored under "file_operation", after
                // setFileOperationConfig has run.
                FileConfig fileConfig = (FileConfig) ConfigManager.getConfig("file_operation");
                fileConfig.setWhitePaths(toSet(file.optJSONArray(EmmPolicyConstants.WHITE_RULES)));
                fileConfig.setCryptoPaths(toSet(file.optJSONArray(EmmPolicyConstants.CRYPTO_RULES)));
                // Domain files are disabled when DOMAIN_FILE is 0 or absent; a value of 1 keeps
                // them enabled.
                fileConfig.setDisableDomainFile(file.optInt(EmmPolicyConstants.DOMAIN_FILE) == 0);
            }
            // has is checked first, so an absent key leaves the screenshot config alone instead of
            // passing false.
            if (settings.has(EmmPolicyConstants.SCREEN_SHOT)) {
                ConfigManager.setCaptureScreenConfig(settings.optInt(EmmPolicyConstants.SCREEN_SHOT) != 0);
            }
            JSONObject mark = settings.optJSONObject(EmmPolicyConstants.WATERMARK);
            if (mark != null) {
                // A missing MODE falls back to OFF, so the watermark is enabled only by a mode
                // string other than OFF.
                String onOff = mark.optString(EmmPolicyConstants.MODE, EmmPolicyConstants.OFF);
                // Defaults when keys are missing: empty content, gray color, size 14, opacity 1,
                // spacings 0, both flags off.
                WaterMarkParams params = new WaterMarkParams(
                        mark.optString(EmmPolicyConstants.WATERMARK_CONTENT),
                        parseColor(mark.optString(EmmPolicyConstants.WATERMARK_CONTENT_COLOR)),
                        mark.optInt(EmmPolicyConstants.WATERMARK_FONT_SIZE, 14),
                        (float) mark.optDouble(EmmPolicyConstants.WATERMARK_CONTENT_OPACITY, 1d),
                        mark.optInt(EmmPolicyConstants.WATERMARK_INTERVAL_X),
                        mark.optInt(EmmPolicyConstants.WATERMARK_INTERVAL_Y),
                        mark.optInt(EmmPolicyConstants.WATERMARK_USERNAME) != 0,
                        mark.optInt(EmmPolicyConstants.WATERMARK_TIMESTAMP_ONOFF) != 0);
                ConfigManager.setWaterMarkConfig(!EmmPolicyConstants.OFF.equals(onOff), params);
            }
            return true;
        } catch (JSONException e) {
            SFLogN.error(TAG, "parse: policy is not valid JSON", e);
            return false;
        }
    }

    /**
     * A null array gives an empty set. Duplicates collapse and non-string items are turned into
     * strings, so ["a","a",1] becomes {"a","1"}.
     */
    private static Set<String> toSet(JSONArray array) {
        Set<String> set = new HashSet<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        }
        return set;
    }

    /**
     * Empty or unparseable colors fall back to gray. For example "#FF0000" is parsed as red, while
     * "#12" throws and returns gray.
     */
    private static int parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }
}
