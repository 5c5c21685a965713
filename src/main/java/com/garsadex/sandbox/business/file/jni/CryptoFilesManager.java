/*
 * Sets up and drives a native layer that encrypts the app's file I/O and redirects it into a
 * hidden sandbox subtree (".garsadex/isofs" under each storage root). installFileHook is the entry
 * point. Under a class-wide lock it caches the package info, derives two key byte arrays, and
 * picks the path-encoding version from flag directories on external storage. It then registers
 * crypto, crypto-whitelist, redirect and redirect-whitelist rules with native code, computes the
 * isofs flags, and only then calls nativeInitCryptoFiles. Afterwards, onPolicyUpdated can toggle
 * the personal-area flag, and checkNeedClearSecureData or clearSecureData can wipe sandbox data
 * and accounts and then broadcast an exit request.
 */
package com.garsadex.sandbox.business.file.jni;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.garsadex.json.JsonCodec;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.file.model.ClearDataList;
import com.garsadex.sandbox.common.SandboxKeyUtil;
import com.garsadex.sandbox.common.StorageKeyUtil;
import com.garsadex.sandbox.common.apps.PackageClassifier;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.FileReadUtil;
import com.garsadex.sdk.utils.FileWriteUtil;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Every rule-setup method reads mPackageInfo, so it only works after
 * installFileHook (or another getPackageInfo call) has filled that cache.
 */
public class CryptoFilesManager
{
    /**
     * Name of a directory under the external ".garsadex" root. Its existence marks the V2 path
     * encoding (see getPathCryptoFlagDir and getPathCryptoVersion).
     */
    private static final String PATH_CRYPTO_VERSION2 = ".AA3A6FB6AA5E15133DE941DE4A6BACA7";
    
    /**
     * Path-encoding versions. The int value, not the ordinal, is what nativeResetPathEncoder and
     * nativeInitCryptoFiles receive. getPathCryptoVersion only ever yields V1 or V2; NONE is just
     * the starting value of mPathEncodeVersion.
     */
    public enum PathEncodeVersion
    {
        NONE(0),
        V1(1),
        V2(2),
        VMAX(3);
        
        int value;
        
        PathEncodeVersion(int value)
        {
            this.value = value;
        }
    }
    
    private static final String TAG = "CryptoFilesManager";
    
    /**
     * File name read and rewritten by checkNeedClearSecureData, under <external
     * storage>/.garsadex/jsonDir.
     */
    private static final String CLEAR_DATA_LIST_JSON = "ClearDataList.json";
    
    private static final String CLEAR_DATA_LIST_JSON_DIR = "/jsonDir";
    
    /**
     * Delay in milliseconds between the end of clearSecureData's wipe steps and the exit
     * broadcast.
     */
    private static final int CLEAR_SECURE_DATA_DELAYED = 500;
    
    /**
     * Public because other code builds paths from it. Here it roots the flag directory, the
     * sandbox name, the migration source and the whitelist rules.
     */
    public static final String HIDE_GARSADEX_DIR = ".garsadex";
    
    // 沙盒iso文件存放目录路径
    private static final String SANDBOX_NAME = HIDE_GARSADEX_DIR + "/" + "isofs";
    
    /**
     * Bit flags OR-ed into mIsofsFlags. computeIsofsFlags yields 0 (feature off), 1 (safe area
     * only) or 3 (safe plus personal area).
     */
    public static final int FLAG_ACCESS_SAFE_AREA = 1;
    
    public static final int FLAG_ALLOWED_ACCESS_PERSONAL_AREA = 2;
    
    /**
     * Created lazily by getInstance.
     */
    private static CryptoFilesManager sInstance = null;
    
    /**
     * A no-argument Handler binds to the looper of the thread that first builds the singleton.
     * That thread must therefore have a Looper, and the posted exit broadcasts run on it.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Set once installFileHook gets past the package lookup, whether or not the file config is
     * enabled. Later installFileHook calls then return at once.
     */
    private boolean mInit = false;
    
    /**
     * Filled on first getPackageInfo call. The rule builders and broadcastProcessExit read
     * packageName from it directly.
     */
    private PackageInfo mPackageInfo = null;
    
    /**
     * Version the native encoder was last told about. It stays NONE until installFileHook or
     * resetPathCryptoVersionFileIfNeed sets it.
     */
    private PathEncodeVersion mPathEncodeVersion = PathEncodeVersion.NONE;
    
    /**
     * Non-null only when the version is V2. setupIORedirectRules adds it as a redirect-whitelist
     * entry so the flag directory is not moved into the sandbox.
     */
    private File mPathCryptoFlagDir = null;
    
    /**
     * Config captured by installFileHook. checkIsNeedDisableDomainFile reads it later, also during
     * policy updates.
     */
    private FileConfig mFileConfig;
    
    /**
     * Packages whose whole data directory gets redirect and crypto exemptions via
     * addWhiteSandboxPath in setupSpecialRules.
     */
    private Set<String> mSanboxPathWhiteApps = new HashSet<String>();
    
    /**
     * Current isofs bit set, mirrored into native code by nativeInitCryptoFiles and
     * nativeUpdateIsofsFlags.
     */
    private int mIsofsFlags = 0;
    
    /**
     * Seeds the package whitelist consulted by setupSpecialRules. Nothing else in this class adds
     * to or removes from it.
     */
    private CryptoFilesManager()
    {
        mSanboxPathWhiteApps.add("com.lenovo.browser");
        mSanboxPathWhiteApps.add("com.quark.browser");
        mSanboxPathWhiteApps.add("com.cn21.ecloud"); // 天翼云
        mSanboxPathWhiteApps.add("com.opera.mini.native");
        mSanboxPathWhiteApps.add("cn.mozilla.firefox");
        
    }
    
    /**
     * Double-checked lazy creation. The fast path skips the lock once the instance exists, and the
     * second null check under the lock stops two racing threads from each building one.
     */
    public static CryptoFilesManager getInstance()
    {
        if (sInstance != null)
        {
            return sInstance;
        }
        
        synchronized (CryptoFilesManager.class)
        {
            if (sInstance == null)
            {
                sInstance = new CryptoFilesManager();
            }
        }
        return sInstance;
    }
    
    /**
     * 检查路径加密版本
     * 
     */
    private PathEncodeVersion getPathCryptoVersion()
    {
        // Looks for the sandbox directory under the primary external storage root only, not under
        // the other storage aliases.
        File externalDir = Environment.getExternalStorageDirectory();
        File file = new File(externalDir, SANDBOX_NAME);
        SFLogN.info(TAG, "iso file exists =" + file.exists());
        // With no isofs directory yet, the newest encoding V2 is chosen.
        if (!file.exists())
        {
            return PathEncodeVersion.V2;
        }
        // An existing isofs directory counts as V2 only if the V2 flag directory also exists;
        // otherwise the data is treated as V1.
        File cryptoFlagDir = getPathCryptoFlagDir(PathEncodeVersion.V2);
        if (cryptoFlagDir != null && cryptoFlagDir.exists())
        {
            return PathEncodeVersion.V2;
        }
        
        return PathEncodeVersion.V1;
    }
    
    /**
     * Returns <external>/.garsadex/<V2 flag name> for V2 only. V1, NONE and VMAX all give null, so
     * callers skip flag handling for them.
     */
    private File getPathCryptoFlagDir(PathEncodeVersion version)
    {
        if (version == null)
        {
            return null;
        }
        File cryptoFlagDir = null;
        File externalDir = Environment.getExternalStorageDirectory();
        File rootDir = new File(externalDir, HIDE_GARSADEX_DIR);
        if (version == PathEncodeVersion.V2)
        {
            cryptoFlagDir = new File(rootDir, PATH_CRYPTO_VERSION2);
        }
        return cryptoFlagDir;
        
    }
    
    /**
     * 创建 path version 目录
     * 
     * @param version
     */
    private void createPathCryptoVersionFileIfNeed(PathEncodeVersion version)
    {
        SFLogN.info(TAG, "createPathCryptoVersionFileIfNeed version:" + version);
        if (version == null)
        {
            SFLogN.warn(TAG, "createPathCryptoVersionFileIfNeed failed! version is null");
            return;
        }
        
        // Null here for any version other than V2, so V1 creates nothing and only logs a warning.
        File cryptoFlagDir = getPathCryptoFlagDir(version);
        if (cryptoFlagDir == null)
        {
            SFLogN.warn(TAG, "getPathCryptoFlagDir failed!");
            return;
        }
        
        if (!cryptoFlagDir.exists())
        {
            // An existing directory is left alone. Creation goes through the native direct mkdir,
            // and a failure is only logged; the caller gets no result.
            if (!makeDirectoryDirect(cryptoFlagDir.getAbsolutePath()))
            {
                SFLogN.warn(TAG, "create dir failed! dir:" + cryptoFlagDir.getAbsolutePath());
                return;
            }
        }
    }
    
    /**
     * 从 Android 11 起外部存储根目录下的沙盒数据需迁入应用私有目录
     * 
     * @param context
     */
    public boolean isNeedConversionDataOnAndroid11(Context context)
    {
        // The context argument plays no part. The answer is true only on API 30 or later while the
        // legacy external ".garsadex" directory still exists.
        File oldDir = new File(Environment.getExternalStorageDirectory(), HIDE_GARSADEX_DIR);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && oldDir.isDirectory();
    }
    
    /**
     * 迁移在调用线程上完成,无后台迁移需等待
     */
    public boolean waitingMigratingIfNeed(boolean wait)
    {
        // Returns true for either value of wait, matching the Javadoc that nothing runs in the
        // background.
        return true;
    }
    
    /**
     * Moves the whole legacy directory to <filesDir>/.garsadex in a single rename. It does nothing
     * if the destination already exists. If the rename fails (File.renameTo can fail, for example
     * across filesystems), the old directory stays, so isNeedConversionDataOnAndroid11 keeps
     * returning true on later calls.
     */
    public void doConVersionDataAndMigrate(Context context)
    {
        if (!isNeedConversionDataOnAndroid11(context))
        {
            return;
        }
        File oldDir = new File(Environment.getExternalStorageDirectory(), HIDE_GARSADEX_DIR);
        File newDir = new File(context.getFilesDir(), HIDE_GARSADEX_DIR);
        SFLogN.info(TAG, "migrate %s to %s", oldDir.getAbsolutePath(), newDir.getAbsolutePath());
        if (!newDir.exists() && !oldDir.renameTo(newDir))
        {
            SFLogN.warn(TAG, "migrate failed! dir:" + oldDir.getAbsolutePath());
        }
    }
    
    public void resetPathCryptoVersionFileIfNeed()
    {
        SFLogN.info(TAG, "resetPathCryptoVersionFileIfNeed versionbefore:" + mPathEncodeVersion);
        // 创建加密文件路径
        PathEncodeVersion version = getPathCryptoVersion();
        // The native encoder is switched before the cached version is updated, so
        // mPathEncodeVersion only changes once the native side has been told.
        if (mPathEncodeVersion != version)
        {
            resetPathEncoder(version);
            mPathEncodeVersion = version;
        }
        SFLogN.info(TAG, "resetPathCryptoVersionFileIfNeed versionafter:" + mPathEncodeVersion);
        // 创建加密标识文件
        if (mPathEncodeVersion == PathEncodeVersion.NONE)
        {
            SFLogN.warn(TAG, "createPathCryptoVersionFileIfNeed failed! version is null");
            return;
        }
        // Also re-creates the V2 flag directory if it was deleted while the version stayed the
        // same.
        createPathCryptoVersionFileIfNeed(mPathEncodeVersion);
    }
    
    /**
     * Passes the enum's int value (0 to 3), not its ordinal.
     */
    private void resetPathEncoder(PathEncodeVersion pathEncodeVersion)
    {
        nativeResetPathEncoder(pathEncodeVersion.value);
    }
    
    /**
     * Runs setup at most once per process under the class lock. It derives keys, registers all
     * rules, then initialises native code. The rule order is fixed: rule methods run before
     * nativeInitCryptoFiles, and the whitelist and special rules run after the branch-specific
     * crypto and redirect rules.
     */
    public void installFileHook(Context context, FileConfig fileConfig)
    {
        synchronized (CryptoFilesManager.class)
        {
            SFLogN.info(TAG, "installFileHook");
            // The check and the set of mInit sit in the same synchronized block, so concurrent
            // callers cannot both register rules.
            if (mInit)
            {
                SFLogN.info(TAG, "sandbox already init, nothing to do.");
                return;
            }
            mFileConfig = fileConfig;
            // If getCacheDir returns null, native code receives an empty cache path; otherwise the
            // path ends with a separator, e.g. "/data/user/0/<pkg>/cache/".
            File cacheDir = context.getCacheDir();
            String cachePath = "";
            if (cacheDir != null)
            {
                cachePath = cacheDir.getAbsolutePath() + File.separatorChar;
            }
            
            PackageInfo packageInfo = getPackageInfo(context);
            // Returning here leaves mInit false, so a later call can retry the whole setup.
            if (packageInfo == null)
            {
                SFLogN.error(TAG, "sandbox init failed, getPackage info failed .");
                return;
            }
            
            // Both keys are derived even when the config is disabled. They are 16-byte MD5
            // digests, or the 8-byte fallback if hashing fails.
            byte[] cryptoKeys = getCryptoKeys(context);
            byte[] cryptoKeysV1 = getCryptoKeys_V1(context);
            SFLogN.info(TAG, "installFileHook...mFileConfig.isEnabled():" + mFileConfig.isEnabled());
            // When disabled, no rules or native init happen, yet mInit still becomes true below.
            if (mFileConfig.isEnabled())
            {
                // 创建加密文件路径
                mPathEncodeVersion = getPathCryptoVersion();
                SFLogN.info(TAG, "mPathEncodeVersion:" + mPathEncodeVersion);
                // Must be read before setupIORedirectRules, which whitelists this directory when
                // it is non-null.
                mPathCryptoFlagDir = getPathCryptoFlagDir(mPathEncodeVersion);
                SFLogN.info(TAG, "mPathCryptoFlagDir:" + mPathCryptoFlagDir);
                createPathCryptoVersionFileIfNeed(mPathEncodeVersion);
                
                Set<String> cryptoPath = mFileConfig.getCryptoPaths();
                // A non-empty configured path set switches from whole-storage encryption to
                // per-path encryption and redirection. An empty or null set falls back to the
                // default rule sets.
                if (cryptoPath != null && cryptoPath.size() > 0)
                {
                    // 加入白名单路径
                    setupCryptoRedirectRules(cryptoPath);
                }
                else
                {
                    // 配置加密目录
                    setupCryptoRules();
                    
                    // 配置跳转目录
                    setupIORedirectRules();
                    
                }
                
                // Added in both branches, so lib, code_cache, the local data directory and the
                // sandbox root are never redirected.
                setupIORedirectWhiteRules();
                
                // 特殊软件针对性处理
                setupSpecialRules(packageInfo.packageName, cacheDir, mFileConfig.getWhitePaths());
                
                // 计算isofs 标识
                mIsofsFlags = computeIsofsFlags(fileConfig);
                
                // native 初始化
                SFLogN.info(TAG, "isoFlags:" + mIsofsFlags);
                // Called last, after every rule has been queued. Arguments are the legacy key, the
                // current key, the SDK level, logging on, the flag bits and the encoder version
                // value.
                nativeInitCryptoFiles(cachePath, cryptoKeysV1, cryptoKeys, Build.VERSION.SDK_INT, true, mIsofsFlags,
                    mPathEncodeVersion.value);
            }
            
            mInit = true;
        }
        
    }
    
    /**
     * Before installFileHook sets a version, mPathEncodeVersion is NONE, so the flag-directory
     * step just logs and returns.
     */
    public void initRedirectPath()
    {
        SFLogN.info(TAG, "initRedirectPath...");
        nativeCreateRedirectPath();
        createPathCryptoVersionFileIfNeed(mPathEncodeVersion);
        
    }
    
    public void redirectFilepath(String filepath, boolean isNeedCrypto)
    {
        nativeRedirecFilepath(filepath, isNeedCrypto);
    }
    
    public void redirectFilepathTo(String fromFilename, String toFilename)
    {
        nativeRedirectFilepathTo(fromFilename, toFilename);
    }
    
    public void makeDirectory(String filepath)
    {
        nativeMakeDirectory(filepath);
    }
    
    /**
     * Native code receives a path ending in "/", e.g. "/a/b" becomes "/a/b/". A null argument
     * throws NullPointerException at endsWith.
     */
    public boolean makeDirectoryDirect(String filepath)
    {
        if (!filepath.endsWith("/"))
        {
            filepath = filepath + "/";
        }
        
        return nativeMakeDirectoryDirect(filepath);
    }
    
    /**
     * Native code reports failure as a negative descriptor, which becomes an IOException.
     * Otherwise the raw int is wrapped by reflection in createFileDescriptor.
     */
    public FileDescriptor openFileDirect(String filepath) throws IOException
    {
        int fd = nativeOpenFileDirect(filepath);
        if (fd < 0)
        {
            throw new IOException("cannot open file " + filepath);
        }
        else
        {
            return createFileDescriptor(fd);
        }
    }
    
    public void closeFileDescriptor(FileDescriptor fd)
    {
        nativeCloseFileDescriptor(fd);
    }
    
    // 发送文件通知
    private void postFileCopyMsg(final String filepath, final int fdp, final int flags)
    {
        // Hands the work to mHandler's looper thread; only filepath and flags reach
        // notifyFileCopy.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyFileCopy(filepath, flags);
            }
        });
    }
    
    /**
     * Only logs the path. The catch guards against any exception from the logger.
     */
    private static void notifyFileCopy(String filepath, int flags)
    {
        try
        {
            SFLogN.info(TAG, "notifyFileCopy: filepath =" + filepath);
        }
        catch (Exception e)
        {
            SFLogN.error(TAG, "notifyFileCopy exep:" + e.getLocalizedMessage());
        }
    }
    
    public void addRemoteDescriptor(FileDescriptor fd)
    {
        nativeAddRemoteDescriptor(fd);
    }
    
    /**
     * 检查是否需要清除缓存数据
     * 
     * @param context
     */
    public void checkNeedClearSecureData(Context context)
    {
        SFLogN.info(TAG, "checkNeedClearSecureData start ...");
        boolean needClear = false;
        if (context == null)
        {
            SFLogN.error(TAG, "checkNeedClearSecureData failed! Context is null!");
            return;
        }
        
        String externalDir = null;
        try
        {
            externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            
        }
        catch (Exception e)
        {
            SFLogN.error(TAG, "getExternalStorageDirectory failed!", e);
            return;
        }
        
        // Resolves to <external>/.garsadex/jsonDir/ClearDataList.json. The same jsonDir gets
        // redirect and crypto exemptions in setupSpecialRules.
        File appJsonFile =
            new File(externalDir + File.separator + HIDE_GARSADEX_DIR + CLEAR_DATA_LIST_JSON_DIR, CLEAR_DATA_LIST_JSON);
        if (!appJsonFile.exists())
        {
            SFLogN.info(TAG, "checkNeedClearSecureData execute,ClearDataList.json is not exists TargetPath: %s",
                appJsonFile.getAbsolutePath());
            return;
        }
        
        // An empty or unreadable file ends the check without clearing anything.
        String jsonData = FileReadUtil.readFile(appJsonFile);
        SFLogN.info(TAG, "ClearDataList.json :" + jsonData);
        if (TextUtils.isEmpty(jsonData))
        {
            SFLogN.error(TAG, "checkNeedClearSecureData failed!getJsonData String empty");
            return;
        }
        
        JsonCodec jsonCodec = new JsonCodec();
        ClearDataList clearList = null;
        try
        {
            // A parse failure and a null result are handled the same way: log and return.
            clearList = jsonCodec.fromJson(jsonData, ClearDataList.class);
        }
        catch (Exception e)
        {
            SFLogN.error(TAG, "Gson format jsonData to ClearDataList failed!", e);
            clearList = null;
        }
        
        if (clearList == null)
        {
            SFLogN.error(TAG, "Gson format jsonData to ClearDataList failed! jsonObject get null!");
            return;
        }
        // Reuses the cached package info. The package name compared below is this process's own.
        String currentPackage = getPackageInfo(context).packageName;
        if (TextUtils.isEmpty(currentPackage))
        {
            SFLogN.error(TAG, "checkNeedClearSecureData failed!get currentPackage null or empty");
            return;
        }
        
        List<String> safeappsList = clearList.getSafeapps();
        if (safeappsList == null || safeappsList.isEmpty())
        {
            SFLogN.error(TAG, "get List<ClearDataList.SafeappsBean> null or empty");
            return;
        }
        
        // Only the first matching entry is removed. If the package is listed twice, the rewritten
        // file still names it, so a later check clears again. Example: ["a","b"] with current "b"
        // is rewritten as ["a"] and the data is cleared.
        for (Iterator<String> iterator = safeappsList.iterator(); iterator.hasNext();)
        {
            String packageNameContent = iterator.next();
            if (!TextUtils.isEmpty(packageNameContent) && packageNameContent.equals(currentPackage))
            {
                needClear = true;
                iterator.remove();
                break;
            }
        }
        if (needClear)
        {
            clearList.setSafeapps(safeappsList);
            
            // The list is rewritten before clearing, so a crash during clearSecureData does not
            // trigger a second wipe for the same entry.
            FileWriteUtil.writeFile(appJsonFile, new JsonCodec().toJson(clearList));
            
            clearSecureData(context);
        }
        
    }
    
    public void clearSecureData2(Context context)
    {
        SFLogN.info(TAG, "clearSecureData2 start ...");
        // 先清除缓存数据,然后在退出进程,接下来需要系统保证沙盒重启
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.clearApplicationUserData exists only from API 19, hence the KITKAT
        // guard. On older devices only the exit broadcast happens.
        if (activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            boolean clearUserDataResult = activityManager.clearApplicationUserData();
            SFLogN.warn(TAG, "Clear application user data result:" + clearUserDataResult);
        }
        
        broadcastProcessExit(context);// exit process
    }
    
    /**
     * Wipes the sandbox tree under both data-directory aliases with a shell rm -rf. It then
     * removes every account whose authenticator type is declared by this package, and finally
     * posts the exit broadcast after a delay. Each step swallows its own exceptions, so later
     * steps still run.
     */
    public void clearSecureData(Context context)
    {
        SFLogN.debug(TAG, "clearSecureData start .");
        
        // remove path
        PackageInfo packageInfo = getPackageInfo(context);
        
        try
        {
            // waitFor blocks the calling thread until rm finishes. The exit code is ignored, and
            // so is any failure to start the process.
            String cmd = String.format("rm -rf %s", String.format("/data/data/%s/%s", packageInfo.packageName, SANDBOX_NAME));
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
            process.destroy();
            SFLogN.info(TAG, "clearSecureData command " + cmd);
        }
        catch (Exception e)
        {
        }
        
        try
        {
            // Same removal via the /data/user/0 alias, which normally points at the same storage
            // as /data/data.
            String cmd = String.format("rm -rf %s", String.format("/data/user/0/%s/%s", packageInfo.packageName, SANDBOX_NAME));
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
            process.destroy();
            SFLogN.info(TAG, "clearSecureData command " + cmd);
        }
        catch (Exception e)
        {
        }
        
        // 删除所有安全应用的账号
        try
        {
            String packageName = context.getPackageName();
            AccountManager am = AccountManager.get(context);
            // A null type asks AccountManager for accounts of every type visible to this app. They
            // are filtered below by authenticator owner.
            Account[] as = am.getAccountsByType(null);
            AuthenticatorDescription[] typeArrays = am.getAuthenticatorTypes();
            // Authenticator types declared by this package. Only accounts of these types are
            // removed.
            Set<String> removed = new HashSet<String>(5);
            if (typeArrays != null)
            {
                for (AuthenticatorDescription desc : typeArrays)
                {
                    if (packageName.equals(desc.packageName))
                    {
                        // safe area type
                        SFLogN.info(TAG, "secure authtype:" + desc.type);
                        removed.add(desc.type);
                    }
                }
            }
            
            if (as != null)
            {
                for (Account account : as)
                {
                    if (removed.contains(account.type))
                    {
                        SFLogN.info(TAG, "remove secure account:" + account);
                        // Removal is asynchronous; with no callback or handler, the result is
                        // never checked.
                        am.removeAccount(account, null, null);
                    }
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        SFLogN.info(TAG, "clearSecureData end .");
        
        // The runnable captures context and fires CLEAR_SECURE_DATA_DELAYED ms later on mHandler's
        // thread.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // exit process
                broadcastProcessExit(context);
            }
        }, CLEAR_SECURE_DATA_DELAYED);
    }
    
    /**
     * Scopes the exit intent to this app's own package via setPackage, so only receivers in this
     * package get it.
     */
    private void broadcastProcessExit(final Context context)
    {
        Intent intent = new Intent();
        intent.setAction("com.garsadex.vpn.ACTION_EXIT_PROCESS");
        intent.setPackage(mPackageInfo.packageName);
        context.sendBroadcast(intent);
    }
    
    // 获取packageinfo
    private PackageInfo getPackageInfo(Context context)
    {
        String packageName;
        
        if (mPackageInfo == null)
        {
            try
            {
                packageName = context.getPackageName();
                mPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                SFLogN.error(TAG, "getPackage info failed, packageinfo is null.");
            }
        }
        return mPackageInfo;
    }
    
    // 获取加密秘钥
    private byte[] getCryptoKeys(Context context)
    {
        
        byte[] cryptoKeys = new byte[]
        {'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'}; // 默认密钥
            
        try
        {
            String metaPasswd = SandboxKeyUtil.getKeySeed(context);
            
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(metaPasswd.getBytes(Charset.defaultCharset()));
            cryptoKeys = digester.digest();
            
        }
        catch (Exception e)
        {
            // nothing
        }
        
        return cryptoKeys;
    }
    
    /**
     * Legacy key: the MD5 of the legacy seed concatenated with the storage seed. On any exception
     * it uses getCryptoKeys instead, so it never returns null.
     */
    private byte[] getCryptoKeys_V1(Context context)
    {
        byte[] cryptoKeys = new byte[]
        {'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'}; // 默认密钥
            
        try
        {
            String metaPasswd = SandboxKeyUtil.getLegacyKeySeed(context) + StorageKeyUtil.getStorageSeed(context);
            
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(metaPasswd.getBytes(Charset.defaultCharset()));
            cryptoKeys = digester.digest();
            
        }
        catch (Exception e)
        {
            cryptoKeys = getCryptoKeys(context);
        }
        
        return cryptoKeys;
    }
    
    /**
     * Registers paths that must stay at their real location: lib and code_cache under both data
     * aliases, the local data storage directory, a log directory under the external store, and
     * ".garsadex" under six external-storage aliases. This keeps the sandbox root from being
     * redirected into itself.
     */
    private void setupIORedirectWhiteRules()
    {
        String libpath = String.format("/data/data/%s/lib", mPackageInfo.packageName);
        String codePath = String.format("/data/data/%s/code_cache", mPackageInfo.packageName);
        
        String libpath1 = String.format("/data/user/0/%s/lib", mPackageInfo.packageName);
        String codePath1 = String.format("/data/user/0/%s/code_cache", mPackageInfo.packageName);
        
        // 配置目录
        String logspath = StoreInfoManager.getInstance().getExternStorePath() + "/" + "sangforlogs" + "/";
        
        String dynamicValuesDir = new File(StoreInfoManager.getInstance().getLocalDataStorageDir()).getAbsolutePath();
        SFLogN.debug(TAG, "addRedirectWhiteRule... confDir:" + dynamicValuesDir);
        addRedirectWhiteRule(dynamicValuesDir);
        
        if (!dynamicValuesDir.endsWith("/"))
        {
            dynamicValuesDir = dynamicValuesDir + "/";
        }
        // 加入加密白名单
        String cryptoWhiteRule = dynamicValuesDir + "*";
        SFLogN.debug(TAG, "addCryptoWhiteRule... cryptoRule:" + cryptoWhiteRule);
        nativeAddCryptoWihteRule(cryptoWhiteRule);
        
        addRedirectWhiteRule(logspath);
        addRedirectWhiteRule(libpath);
        addRedirectWhiteRule(codePath);
        
        addRedirectWhiteRule(libpath1);
        addRedirectWhiteRule(codePath1);
        
        // iso subfolder
        String space1 = String.format("/storage/emulated/0/%s", HIDE_GARSADEX_DIR);
        String space2 = String.format("/sdcard/%s", HIDE_GARSADEX_DIR);
        String space3 = String.format("/mnt/sdcard/%s", HIDE_GARSADEX_DIR);
        String space4 = String.format("/storage/sdcard0/%s", HIDE_GARSADEX_DIR);
        String space5 = String.format("/storage/sdcard1/%s", HIDE_GARSADEX_DIR);
        String space6 = String.format("/storage/emulated/legacy/%s", HIDE_GARSADEX_DIR);
        
        addRedirectWhiteRule(space1);
        addRedirectWhiteRule(space2);
        addRedirectWhiteRule(space3);
        addRedirectWhiteRule(space4);
        addRedirectWhiteRule(space5);
        addRedirectWhiteRule(space6);
    }
    
    // 配置路径跳转
    private void setupIORedirectRules()
    {
        if (mPathCryptoFlagDir != null)
        {
            addRedirectWhiteRule(mPathCryptoFlagDir.getAbsolutePath());
        }
        
        String srcPathRule;
        String dstPathRule;
        
        // /data/data/pkg
        srcPathRule = String.format("/data/data/%s", mPackageInfo.packageName);
        dstPathRule = String.format("/data/data/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/data/user/0/%s", mPackageInfo.packageName);
        dstPathRule = String.format("/data/user/0/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        // /storage/emulated/0
        srcPathRule = String.format("/storage/emulated/0");
        dstPathRule = String.format("/storage/emulated/0/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        // /storage/emulated/legacy
        srcPathRule = String.format("/storage/emulated/legacy");
        dstPathRule = String.format("/storage/emulated/legacy/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        // /sdcard
        srcPathRule = String.format("/sdcard");
        dstPathRule = String.format("/sdcard/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        // /mnt/sdcard
        srcPathRule = String.format("/mnt/sdcard");
        dstPathRule = String.format("/mnt/sdcard/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/storage/sdcard0");
        dstPathRule = String.format("/storage/sdcard0/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/storage/sdcard1");
        dstPathRule = String.format("/storage/sdcard1/%s", SANDBOX_NAME);
        nativeAddRedirectRule(srcPathRule, dstPathRule);
        
        // Adds removable volumes found at runtime. An empty list, for example when reflection
        // failed, just adds nothing.
        ArrayList<String> extranSdcards = getExternalStoragePath();
        
        for (int i = 0; i < extranSdcards.size(); i++)
        {
            String path = extranSdcards.get(i);
            SFLogN.info(TAG, "setupIORedirectRules: extran sdcard path = " + path);
            
            String rule = null;
            // Avoids a doubled separator: both "/storage/X" and "/storage/X/" map to
            // "/storage/X/.garsadex/isofs".
            if (path.endsWith(File.separator))
            {
                rule = String.format(path + "%s", SANDBOX_NAME);
            }
            else
            {
                rule = String.format(path + File.separator + "%s", SANDBOX_NAME);
            }
            
            nativeAddRedirectRule(path, rule);
        }
    }
    
    /**
     * Canonicalises the path, resolving ".." and symlinks, so it can be prefix-matched against the
     * storage roots. An IOException yields null, which the caller skips.
     */
    private String genFilepath(String filepath)
    {
        
        File file = new File(filepath);
        String absolutePath = null;
        try
        {
            if (file.getCanonicalFile() != null)
            {
                absolutePath = file.getCanonicalFile().getAbsolutePath();
            }
        }
        catch (IOException e)
        {
            SFLogN.error2(TAG, "genFilepath error. filepath:" + filepath, "path invalid.");
        }
        
        return absolutePath;
    }
    
    // 按指定目录配置加密和跳转规则
    private void setupCryptoRedirectRules(Set<String> paths)
    {
        SFLogN.info(TAG, "setupCryptoRedirectRules:" + paths);
        // HashMap, so when several roots match one path, their redirect rules are registered in no
        // fixed order.
        Map<String, String> redirectRules = new HashMap<String, String>();
        String srcPathRule;
        String dstPathRule;
        
        // /data/data/pkg
        srcPathRule = String.format("/data/data/%s", mPackageInfo.packageName);
        dstPathRule = String.format("/data/data/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/data/user/0/%s", mPackageInfo.packageName);
        dstPathRule = String.format("/data/user/0/%s/%s", mPackageInfo.packageName, SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        // /storage/emulated/0
        srcPathRule = String.format("/storage/emulated/0");
        dstPathRule = String.format("/storage/emulated/0/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        // /storage/emulated/legacy
        srcPathRule = String.format("/storage/emulated/legacy");
        dstPathRule = String.format("/storage/emulated/legacy/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        // /sdcard
        srcPathRule = String.format("/sdcard");
        dstPathRule = String.format("/sdcard/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        // /mnt/sdcard
        srcPathRule = String.format("/mnt/sdcard");
        dstPathRule = String.format("/mnt/sdcard/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/storage/sdcard0");
        dstPathRule = String.format("/storage/sdcard0/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        srcPathRule = String.format("/storage/sdcard1");
        dstPathRule = String.format("/storage/sdcard1/%s", SANDBOX_NAME);
        redirectRules.put(srcPathRule, dstPathRule);
        
        ArrayList<String> extranSdcards = getExternalStoragePath();
        
        SFLogN.info(TAG, "extranSdcards:" + extranSdcards);
        for (int i = 0; i < extranSdcards.size(); i++)
        {
            String path = extranSdcards.get(i);
            SFLogN.info(TAG, "setupIORedirectRules: extran sdcard path = " + path);
            
            String rule = "";
            if (path.endsWith(File.separator))
            {
                rule = String.format(path + "%s", SANDBOX_NAME);
            }
            else
            {
                rule = String.format(path + File.separator + "%s", SANDBOX_NAME);
            }
            redirectRules.put(path, rule);
        }
        
        // Unlike the default branch, only lib and code_cache are exempted from encryption here.
        // The rest of the data directory is encrypted only if a configured path covers it.
        String libpath = String.format("/data/data/%s/lib/*", mPackageInfo.packageName);
        String codePath = String.format("/data/data/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoWihteRule(libpath);
        nativeAddCryptoWihteRule(codePath);
        
        String libpath1 = String.format("/data/user/0/%s/lib/*", mPackageInfo.packageName);
        String codePath1 = String.format("/data/user/0/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoWihteRule(libpath1);
        nativeAddCryptoWihteRule(codePath1);
        
        for (String filepath : paths)
        {
            String filePathGen = genFilepath(filepath);
            if (TextUtils.isEmpty(filePathGen))
            {
                SFLogN.error(TAG, "get file abs path error. filePath <%s>", filepath);
                continue;
            }
            
            SFLogN.info(TAG, "get file abs path, rule path <%s>, abs path <%s>", filepath, filePathGen);
            
            // 加入加密黑名单
            String cryptoRule = filepath + "/*";
            // Built from the path as configured, not the canonical form. The canonical form is
            // used only for matching roots.
            nativeAddCryptoRule(cryptoRule);
            
            for (String rule : redirectRules.keySet())
            {
                if (filePathGen.startsWith(rule))
                {
                    // The source of the rule is the configured path, and the destination is the
                    // sandbox of the matched root.
                    nativeAddRedirectRule(filepath, redirectRules.get(rule));
                    SFLogN.info(TAG, "file abs path match rule ok. , rule <%s>, absPath <%s>", rule, filePathGen);
                }
            }
        }
        
    }
    
    /**
     * Default encryption: everything under both data aliases and the fixed external roots, minus
     * lib and code_cache. Removable volumes get redirect rules here, and setupIORedirectRules,
     * which runs right after in installFileHook, registers the same ones again.
     */
    private void setupCryptoRules()
    {
        // 默认部分加密白名单
        String racePath = String.format("/data/data/%s/*", mPackageInfo.packageName);
        String libpath = String.format("/data/data/%s/lib/*", mPackageInfo.packageName);
        String codePath = String.format("/data/data/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoRule(racePath);
        nativeAddCryptoWihteRule(libpath);
        nativeAddCryptoWihteRule(codePath);
        
        racePath = String.format("/data/user/0/%s/*", mPackageInfo.packageName);
        libpath = String.format("/data/user/0/%s/lib/*", mPackageInfo.packageName);
        codePath = String.format("/data/user/0/%s/code_cache/*", mPackageInfo.packageName);
        nativeAddCryptoRule(racePath);
        nativeAddCryptoWihteRule(libpath);
        nativeAddCryptoWihteRule(codePath);
        
        // /storage/emulated/0
        String space1 = String.format("/storage/emulated/0/*");
        nativeAddCryptoRule(space1);
        
        // /storage/emulated/legacy
        String space6 = String.format("/storage/emulated/legacy/*");
        nativeAddCryptoRule(space6);
        
        String space2 = String.format("/sdcard/*");
        String space3 = String.format("/mnt/sdcard/*");
        String space4 = String.format("/storage/sdcard0/*");
        String space5 = String.format("/storage/sdcard1/*");
        nativeAddCryptoRule(space2);
        nativeAddCryptoRule(space3);
        nativeAddCryptoRule(space4);
        nativeAddCryptoRule(space5);
        
        ArrayList<String> extranSdcards = getExternalStoragePath();
        for (int i = 0; i < extranSdcards.size(); i++)
        {
            String path = extranSdcards.get(i);
            SFLogN.info(TAG, "setupCryptoRules: extran sdcard path = " + path);
            
            String rule = null;
            if (path.endsWith(File.separator))
            {
                rule = String.format(path + "%s", SANDBOX_NAME);
            }
            else
            {
                rule = String.format(path + File.separator + "%s", SANDBOX_NAME);
            }
            
            nativeAddRedirectRule(path, rule);
        }
    }
    
    /**
     * Reads StorageManager.getVolumeList and StorageVolume.getPath and isRemovable by reflection,
     * keeping only removable volumes. Any failure is logged and returns the paths collected so
     * far, possibly none.
     */
    private ArrayList<String> getExternalStoragePath()
    {
        StorageManager sm = (StorageManager) SandboxManager.getContext().getSystemService(Context.STORAGE_SERVICE);
        ArrayList<String> paths = new ArrayList<String>();
        
        try
        {
            Class<?> cls = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = cls.getMethod("getPath");
            Method isRemovable = cls.getMethod("isRemovable");
            getVolumeList.setAccessible(true);
            getPath.setAccessible(true);
            isRemovable.setAccessible(true);
            Object result = getVolumeList.invoke(sm);
            
            int len = Array.getLength(result);
            for (int i = 0; i < len; i++)
            {
                Object volume = Array.get(result, i);
                String path = (String) getPath.invoke(volume);
                // Unboxing the reflected Boolean. A null would throw and end the scan through the
                // catch below.
                boolean removable = (Boolean) isRemovable.invoke(volume);
                if (removable)
                {
                    paths.add(path);
                }
            }
            
        }
        catch (Exception e)
        {
            SFLogN.error(TAG, "getStoragePath: get external sdcard failed", e);
        }
        
        return paths;
    }
    
    private void setupSpecialRules(String packageName, File cacheDir, Set<String> recyleBoxPath)
    {
        String[] space = new String[]
        {String.format("/storage/emulated/0"), String.format("/storage/emulated/legacy"), String.format("/sdcard"),
            String.format("/mnt/sdcard"), String.format("/storage/sdcard0"), String.format("/storage/sdcard1")};
        if (PackageClassifier.isSgLibApp(packageName))
        {
            String safeSDKpath = String.format("/data/data/%s/app_SGLib", packageName);
            addRedirectWhiteRule(safeSDKpath);
            nativeAddCryptoWihteRule(safeSDKpath + "/*");
            
            String safeSDKpath1 = String.format("/data/user/0/%s/app_SGLib", packageName);
            addRedirectWhiteRule(safeSDKpath1);
            nativeAddCryptoWihteRule(safeSDKpath1 + "/*");
            
        }
        else if (PackageClassifier.isChromeApp(packageName))
        {
            
            String chromeDir = String.format("/data/data/%s/app_chrome", packageName);
            addRedirectWhiteRule(chromeDir);
            nativeAddCryptoWihteRule(chromeDir + "/*");
            
            String chromeDir1 = String.format("/data/user/0/%s/app_chrome", packageName);
            addRedirectWhiteRule(chromeDir1);
            nativeAddCryptoWihteRule(chromeDir1 + "/*");
            
            
        }
        
        else if (PackageClassifier.needsFontWhiteRule(packageName))
        {
            
            // 字体文件不加密
            String zhifei1 = String.format("/data/data/%s/*.ttf", packageName);
            // Globs by extension rather than by directory, so only .ttf and .ttc files directly
            // matched by the pattern skip encryption. They are still redirected.
            String zhifei2 = String.format("/data/data/%s/*.ttc", packageName);
            nativeAddCryptoWihteRule(zhifei1);
            nativeAddCryptoWihteRule(zhifei2);
            
            zhifei1 = String.format("/data/user/0/%s/*.ttf", packageName);
            zhifei2 = String.format("/data/user/0/%s/*.ttc", packageName);
            nativeAddCryptoWihteRule(zhifei1);
            nativeAddCryptoWihteRule(zhifei2);
            
        }
        
        else if (PackageClassifier.isTbsApp(packageName))
        {
            
            // for tbs 白名单
            String[] tbsWhiteDirs = new String[]
            {"app_tbs", "app_textures", "app_webview", "app_dynamic_jar_output", "files/xLog"};
            // Five subdirectories under both aliases, ten entries each for redirect and crypto
            // whitelists. The loop below adds "SecureMail/Log" under each of the six fixed roots.
            for (String dir : tbsWhiteDirs)
            {
                String tbsWhitePath = String.format("/data/data/%s/%s", packageName, dir);
                String tbsWhitePath2 = String.format("/data/user/0/%s/%s", packageName, dir);
                SFLogN.info(TAG, "add tbs white rule:%s %s", tbsWhitePath, tbsWhitePath2);
                addRedirectWhiteRule(tbsWhitePath);
                addRedirectWhiteRule(tbsWhitePath2);
                nativeAddCryptoWihteRule(tbsWhitePath + "/*");
                nativeAddCryptoWihteRule(tbsWhitePath2 + "/*");
            }
            for (String string : space)
            {
                String qlyPath1 = String.format("%s/%s", string, "SecureMail/Log");
                addRedirectWhiteRule(qlyPath1);
                nativeAddCryptoWihteRule(qlyPath1 + "/*");
            }
            
        }
        else if (PackageClassifier.isQqPluginApp(packageName))
        {
            
            // Exact file paths, exempted from encryption only. No redirect-whitelist entry is
            // added, so these files are still redirected.
            String sgAppBackdoorSO1 = String.format("/data/data/%s/app_e_qq_com_plugin/libyaqpro.28020090.so", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO1);
            String sgAppBackdoorSO2 = String
                .format("/data/user/0/%s/app_e_qq_com_plugin/libyaqpro.28020090.so", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO2);
            
            sgAppBackdoorSO1 = String.format("/data/data/%s/app_e_qq_com_plugin/libyaqbasic.28020090.so", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO1);
            sgAppBackdoorSO2 = String
                .format("/data/user/0/%s/app_e_qq_com_plugin/libyaqbasic.28020090.so", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO2);
            
            sgAppBackdoorSO1 = String.format("/data/data/%s/app_e_qq_com_plugin/gdt_plugin.odex", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO1);
            sgAppBackdoorSO2 = String
                .format("/data/user/0/%s/app_e_qq_com_plugin/gdt_plugin.odex", packageName);
            nativeAddCryptoWihteRule(sgAppBackdoorSO2);
            
        }
        
        // Independent of the else-if chain above, so a whitelisted package also keeps its
        // class-specific rules.
        if (mSanboxPathWhiteApps.contains(packageName))
        {
            addWhiteSandboxPath(packageName);
        }
        
        // for sdcard white path
        {
            
            for (String string : space)
            {
                // For example "/sdcard/.garsadex/jsonDir", so files written there are neither
                // redirected nor encrypted.
                String jsonDirPath = String.format("%s/%s", string, HIDE_GARSADEX_DIR + "/jsonDir"); // json目录
                addRedirectWhiteRule(jsonDirPath);
                nativeAddCryptoWihteRule((jsonDirPath + "/*"));
            }
            
            String space7 = String.format("%s/%s", StoreInfoManager.getInstance().getExternStorePath(), "garsadex-download"); // 安全下载
            
            addRedirectWhiteRule(space7);
            
            nativeAddCryptoWihteRule((space7 + "/*"));
            
        }
        
        // 传入目录白名单处理
        if (recyleBoxPath != null)
        {
            for (String path : recyleBoxPath)
            {
                nativeAddRedirectWhiteRule(path);
                nativeAddCryptoWihteRule(path);
            }
        }
    }
    
    private void addWhiteSandboxPath(String packageName)
    {
        // 添加整个沙盒目录的跳转和加密白名单
        String sanboxpath1 = String.format("/data/data/%s", packageName);
        addRedirectWhiteRule(sanboxpath1);
        addRedirectWhiteRule(String.format("/data/user/0/%s", packageName));
        
        nativeAddCryptoWihteRule(String.format("/data/data/%s/*", packageName));
        nativeAddCryptoWihteRule(String.format("/data/user/0/%s/*", packageName));
    }
    
    /**
     * Builds a FileDescriptor around a raw native fd by calling the no-argument constructor and
     * writing the private int field "descriptor". Any reflection failure becomes an IOException
     * that keeps the cause.
     */
    private static FileDescriptor createFileDescriptor(int fd) throws IOException
    {
        FileDescriptor fileDescriptor = null;
        
        try
        {
            Constructor<FileDescriptor> constructor = FileDescriptor.class.getConstructor((Class[]) null);
            constructor.setAccessible(true);
            Field field = FileDescriptor.class.getDeclaredField("descriptor");
            field.setAccessible(true);
            
            fileDescriptor = constructor.newInstance();
            field.set(fileDescriptor, fd);
            
            return fileDescriptor;
        }
        catch (Exception e)
        {
            throw new IOException("createFileDescriptor failed", e);
        }
    }
    
    // jni native methods
    private native void nativeInitCryptoFiles(String cachePath, byte[] cryptoKeysV1, byte[] cryptoKeys, int android_version,
        boolean log, int flags, int pathVersion);
    
    private native void nativeCreateRedirectPath();
    
    private native void nativeRedirecFilepath(String filepath, boolean isNeedCrypto);
    
    private native void nativeRedirectFilepathTo(String fromFilename, String toFilename);
    
    private native void nativeRemovePath(String filepath);
    
    private native void nativeMakeDirectory(String filepath);
    
    private static native boolean nativeMakeDirectoryDirect(String filepath);
    
    private static native int nativeOpenFileDirect(String filepath);
    
    private static native void nativeCloseFileDescriptor(FileDescriptor fd);
    
    private native void nativeAddCryptoRule(String filepath);
    
    private native void nativeAddCryptoWihteRule(String filepath);
    
    private native void nativeAddRemoteDescriptor(FileDescriptor fd);
    
    private native void nativeAddRedirectWhiteRule(String path);
    
    private native void nativeAddRedirectRule(String srcPathRule, String dstPathRule);
    
    public static native boolean nativeIsRemoteFileEncrypted(FileDescriptor fd, boolean decode);
    
    private native void nativeUpdateIsofsFlags(int flags);
    
    private native void nativeResetPathEncoder(int version);
    
    
    /**
     * Thin wrapper. Direct nativeAddRedirectWhiteRule calls elsewhere have the same effect.
     */
    private void addRedirectWhiteRule(String path)
    {
        nativeAddRedirectWhiteRule(path);
        
    }
    
    /**
     * 策略更新时刷新isofs标识
     * 
     * @param config
     */
    public void onPolicyUpdated(FileConfig config)
    {
        // Only the null check uses config. The decision below reads mFileConfig, which
        // installFileHook captured.
        if (config == null)
        {
            return;
        }
        
        // Returns early when the stored bit already matches the policy, so native code is updated
        // only on a real change.
        boolean isDisable = checkIsNeedDisableDomainFile();
        // 检查flag是否变化
        if (!isDisable == isEnableDomainFile())
        {
            return;
        }
        
        // Toggles only the personal-area bit. Example: 3 with isDisable true gives 3 & ~2 = 1, and
        // 1 with isDisable false gives 1 | 2 = 3.
        int flags = getIsofsFlags();
        if (isDisable)
        {
            flags &= ~FLAG_ALLOWED_ACCESS_PERSONAL_AREA;
        }
        else
        {
            flags |= FLAG_ALLOWED_ACCESS_PERSONAL_AREA;
        }
        
        updateIsofsFlags(flags);
    }
    
    public boolean isEnableDomainFile()
    {
        // True when bit 2 is set, i.e. for flags 3; false for 0 or 1.
        return (getIsofsFlags() & FLAG_ALLOWED_ACCESS_PERSONAL_AREA) != 0;
        
    }
    
    private synchronized int getIsofsFlags()
    {
        return mIsofsFlags;
    }
    
    /**
     * Stores the value and pushes it to native code inside one lock on the instance, so the Java
     * copy and the native copy change together.
     */
    private synchronized void updateIsofsFlags(int flags)
    {
        SFLogN.info(TAG, "updateIsofsFlags...flags:" + flags);
        mIsofsFlags = flags;
        nativeUpdateIsofsFlags(mIsofsFlags);
    }
    
    /**
     * Gives 0 when the config is disabled, 1 (safe area only) when domain files are disabled, and
     * 3 (safe plus personal area) otherwise.
     */
    private int computeIsofsFlags(FileConfig config)
    {
        if (!config.isEnabled())
        {
            // nothing to do
            return 0;
        }
        
        boolean disableDomainFile = checkIsNeedDisableDomainFile();
        SFLogN.info(TAG, "disableDomainFile:" + disableDomainFile);
        if (disableDomainFile)
        {
            return FLAG_ACCESS_SAFE_AREA;
        }
        else
        {
            return FLAG_ALLOWED_ACCESS_PERSONAL_AREA | FLAG_ACCESS_SAFE_AREA;
        }
    }
    
    /**
     * With no config captured yet, the answer is true, so the personal-area bit stays off by
     * default.
     */
    private boolean checkIsNeedDisableDomainFile()
    {
        // 不加密个人域时,个人域文件访问不受限制
        // 缺省禁止个人域文件访问
        if (mFileConfig == null)
        {
            return true;
        }
        
        return mFileConfig.isDisableDomainFile();
    }
    
    
}
