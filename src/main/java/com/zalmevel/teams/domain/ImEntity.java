/*
 * Lists the kinds of business object an entity message can refer to. Each constant pairs a string
 * resource for its label with a drawable for its icon. fromName turns a name from incoming data
 * into a constant and never throws.
 */
package com.zalmevel.teams.domain;

import com.zalmevel.teams.imlib.R;

public enum ImEntity {

    task(R.string.et_im_entity_task, R.drawable.et_wechat_message_icon_task),
    /**
     * attachment and document share the same icon drawable but have separate labels.
     */
    attachment(R.string.et_im_entity_attachment, R.drawable.et_wechat_message_icon_document),
    document(R.string.et_im_entity_document, R.drawable.et_wechat_message_icon_document),
    workflow(R.string.et_im_entity_workflow, R.drawable.et_wechat_message_icon_workflow),
    mainline(R.string.et_im_entity_mainline, R.drawable.et_wechat_message_icon_worktarget),
    customer(R.string.et_im_entity_customer, R.drawable.et_wechat_message_icon_customer),
    saleChance(R.string.et_im_entity_salechance, R.drawable.et_wechat_message_icon_salechance),
    contract(R.string.et_im_entity_contract, R.drawable.et_wechat_message_icon_contract),
    production(R.string.et_im_entity_product, R.drawable.et_wechat_message_icon_production),
    competitor(R.string.et_im_entity_competitor, R.drawable.et_wechat_message_icon_competitor),
    contact(R.string.et_im_entity_contact, R.drawable.et_wechat_message_icon_contact),
    workreport(R.string.et_app_workreport_title, R.drawable.et_wechat_message_icon_workreport),
    placard(R.string.et_app_placard_title, R.drawable.et_wechat_message_icon_placard),
    marketActivity(R.string.et_app_market_activity_title, R.drawable.et_wechat_message_icon_market_activity),
    form(R.string.et_app_form_title, R.drawable.et_wechat_message_icon_form),
    attend(R.string.et_app_attend_title, R.drawable.et_wechat_message_icon_attend),
    email(R.string.et_app_mail, R.drawable.et_wechat_message_icon_email),
    blog(R.string.et_app_blog_title, R.drawable.et_wechat_message_icon_blog),
    calendar(R.string.et_app_calendar_title, R.drawable.et_wechat_message_icon_calendar),
    clue(R.string.et_app_clue_title, R.drawable.et_wechat_message_icon_clue),

    /**
     * unknown carries -1 for both resources, which is not a usable resource id, so callers must
     * check for it before loading a label or icon.
     */
    unknown(-1, -1);

    public final int name;
    public final int img;

    ImEntity(int name, int image){
        this.name = name;
        this.img = image;
    }

    /**
     * Two spellings are mapped by hand: "marketactivity" in lower case, and "mainlineReport",
     * which reuses mainline. Other names go through valueOf, which is case sensitive. A null or
     * unmatched name makes it throw, and the catch turns that into unknown.
     */
    public static ImEntity fromName(String name) {
        try {
            if ("marketactivity".equals(name)){
                return marketActivity;
            } else if ("mainlineReport".equals(name)) {
                return mainline;
            } else {
                return ImEntity.valueOf(name);
            }
        }catch (Exception e) {
            return unknown;
        }
    }
}
