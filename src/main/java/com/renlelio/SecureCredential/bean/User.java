/*
 * Holds the certificate holder's details for a certificate application and offers getters only.
 * The constructor sets the name, card type, card number and mobile phone. The other seven fields
 * cannot be set by anything in this class, so their getters return null for every User.
 */
package com.renlelio.SecureCredential.bean;

/**
 * The holder a certificate is applied for.
 */
public class User {
    private String username;
    private String cardtype;
    private String cardnum;
    private String mobilephone;
    private String address;
    private String postalcode;
    private String mail;
    private String province;
    private String city;
    private String unitname;
    private String userorg;

    /**
     * These are the four required items; none is checked for null or format here.
     */
    public User(String username, String cardtype, String cardnum, String mobilephone) {
        this.username = username;
        this.cardtype = cardtype;
        this.cardnum = cardnum;
        this.mobilephone = mobilephone;
    }

    public String getUsername() {
        return username;
    }

    public String getCardtype() {
        return cardtype;
    }

    public String getCardnum() {
        return cardnum;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public String getMail() {
        return mail;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getUnitname() {
        return unitname;
    }

    public String getUserorg() {
        return userorg;
    }
}
