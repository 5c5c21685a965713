package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * The watermark the server asks for: its text and where it is shown (everywhere, on the contact
 * screens, on pictures being previewed or saved, on message screens). A new Watermark shows
 * nowhere.
 */
public class Watermark implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Text of the watermark; empty for the logged-in user's name and login id. */
    public String content;
    public boolean enable_all;
    public boolean enable_contact_home;
    public boolean enable_contact_list;
    public boolean enable_contact_view;
    public boolean enable_image_preview;
    public boolean enable_msg_prop;
}
