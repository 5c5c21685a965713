/*
 * Builds the certificate application request. The constructor stores its 32 string arguments in
 * final fields, which become the JSON body, and passes the interface name applyCert to BaseModel,
 * whose transient field keeps that name out of the body. Nothing is checked or converted here.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Applies for a certificate for the container's public key in the holder's name.
 */
public class ApplyCert extends BaseModel {
    /**
     * Field names serve as the JSON keys, so renaming one changes what the service receives even
     * though the Java code still compiles.
     */
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String appId;
    private final String caFlag;
    private final String serialNumber;
    private final String cipherEquipmentId;
    private final String systemVersion;
    private final String systemPatch;
    private final String phoneModel;
    private final String containerId;
    private final String isSoftOrHard;
    /**
     * userName through userOrg carry the holder's details and match User's items, though the
     * spelling differs, for example postalCode here and postalcode in User.
     */
    private final String userName;
    private final String keyType;
    private final String cardType;
    private final String cardNum;
    /**
     * This is the key the certificate is applied for, so it should come from the same container
     * that containerId names.
     */
    private final String publicKey;
    private final String mobilePhone;
    private final String address;
    private final String postalCode;
    private final String mail;
    private final String province;
    private final String city;
    private final String unitName;
    private final String userOrg;
    /**
     * ext1 to ext7 are passed through without being read by this class.
     */
    private final String ext1;
    private final String ext2;
    private final String ext3;
    private final String ext4;
    private final String ext5;
    private final String ext6;
    private final String ext7;

    /**
     * Every parameter is a String and position alone decides which field it fills, so swapped
     * arguments compile and send wrong values; keep call sites in the order of this list.
     */
    public ApplyCert(String timestamp,
            String sid,
            String testAppFlag,
            String appId,
            String caFlag,
            String serialNumber,
            String cipherEquipmentId,
            String systemVersion,
            String systemPatch,
            String phoneModel,
            String containerId,
            String isSoftOrHard,
            String userName,
            String keyType,
            String cardType,
            String cardNum,
            String publicKey,
            String mobilePhone,
            String address,
            String postalCode,
            String mail,
            String province,
            String city,
            String unitName,
            String userOrg,
            String ext1,
            String ext2,
            String ext3,
            String ext4,
            String ext5,
            String ext6,
            String ext7) {
        super("applyCert");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.appId = appId;
        this.caFlag = caFlag;
        this.serialNumber = serialNumber;
        this.cipherEquipmentId = cipherEquipmentId;
        this.systemVersion = systemVersion;
        this.systemPatch = systemPatch;
        this.phoneModel = phoneModel;
        this.containerId = containerId;
        this.isSoftOrHard = isSoftOrHard;
        this.userName = userName;
        this.keyType = keyType;
        this.cardType = cardType;
        this.cardNum = cardNum;
        this.publicKey = publicKey;
        this.mobilePhone = mobilePhone;
        this.address = address;
        this.postalCode = postalCode;
        this.mail = mail;
        this.province = province;
        this.city = city;
        this.unitName = unitName;
        this.userOrg = userOrg;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.ext4 = ext4;
        this.ext5 = ext5;
        this.ext6 = ext6;
        this.ext7 = ext7;
    }
}
