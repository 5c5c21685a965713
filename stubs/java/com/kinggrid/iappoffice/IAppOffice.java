// Stand-in for the office document SDK (com.kinggrid.iappoffice), which drives the office program installed on the
// device under a licence (the copyright key). Plain stand-in: it keeps the settings and tells whether the office
// program is installed; the licence cannot be verified here, so opening a document is always refused.
package com.kinggrid.iappoffice;

import android.app.Activity;
import android.content.pm.PackageManager;

public class IAppOffice {
    /** appOpen's answer when the licence is not valid. */
    public static final int ERROR_LICENCE = -1;

    private static final String[] OFFICE_PACKAGES = {"cn.wps.moffice_eng", "cn.wps.moffice_pro", "com.kingsoft.moffice_pro"};

    private final Activity activity;
    private String copyRight;
    private String fileName;
    private String fileType;
    private String userName;
    private String serialNumber;
    private String fileProviderAuthor;
    private boolean editMode;
    private boolean reviseMode;
    private boolean clearTrace;
    private boolean needUnProtect;
    private String protectPassword;
    private boolean initialised;

    public IAppOffice(Activity activity) {
        this.activity = activity;
    }

    public void setCopyRight(String copyRight) { this.copyRight = copyRight; }
    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setIsReviseMode(boolean reviseMode) { this.reviseMode = reviseMode; }
    public void setIsClearTrace(boolean clearTrace) { this.clearTrace = clearTrace; }
    public void setFileProviderAuthor(String author) { this.fileProviderAuthor = author; }

    public void setNeedUnProtectDocument(boolean need, String password) {
        this.needUnProtect = need;
        this.protectPassword = password;
    }

    public void init() {
        initialised = true;
    }

    public void unInit() {
        initialised = false;
    }

    /** Whether an office program the SDK drives is installed. */
    public boolean isWPSInstalled() {
        PackageManager pm = activity.getPackageManager();
        for (String name : OFFICE_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return false;
    }

    /** The licence cannot be verified here: the document is not opened. */
    public int appOpen(boolean showOnOpen) {
        return ERROR_LICENCE;
    }
}
