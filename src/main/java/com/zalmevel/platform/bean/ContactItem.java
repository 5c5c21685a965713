package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * A person's card read from a QR code: name, company, department, job, phones, e-mail, address
 * and extra rows (custominfo: a JSON array of {"name", "value"}).
 */
public class ContactItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String lastname;
    public String subcom;
    public String dept;
    public String jobtitle;
    public String mobile;
    public String telephone;
    public String email;
    public String location;
    public String custominfo;
}
