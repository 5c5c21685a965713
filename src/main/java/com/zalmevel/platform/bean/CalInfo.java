/*
 * Holds one calendar event as plain mutable state that other code fills and reads. Each setter
 * stores its argument unchanged and each getter returns it, with no parsing, range check or
 * derivation. So the text dates, the long times and the int date parts are independent fields that
 * stay in step only if callers set them together. Strings start null, numbers 0 and flags false,
 * while appDetailsList starts as an empty list rather than null.
 */
package com.zalmevel.platform.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A calendar event, from the server's schedule or from the phone's calendar: its ids, title and
 * notes, start and end (as "yyyy-MM-dd HH:mm" texts, as times and as date parts), reminder and
 * the server's fields about who made it and who may change it.
 */
public class CalInfo {

    /** Ids of the server's schedule entries written into this event. */
    public List<String> appDetailsList = new ArrayList<>();
    /** Deleted on the phone. */
    public boolean isLocationDelete;

    /**
     * Two separate ids; nothing here links calId to id, and both stay null until set.
     */
    private String id;
    private String calId;
    private String title;
    private String notes;
    private String description;
    /**
     * Kept exactly as given: a text in another format, or an empty one, is stored without
     * complaint, and dtstart and the start_ date parts are not recomputed from it.
     */
    private String startdate;
    private String enddate;
    /**
     * Both times default to 0, which this class cannot tell apart from a time deliberately set to
     * 0.
     */
    private long dtstart;
    private long dtend;
    /**
     * Date parts are stored as given with no range check, so whether a month counts from 0 or 1 is
     * decided by the code that fills them, and an unset part reads as 0.
     */
    private int start_year;
    private int start_month;
    private int start_day;
    private int end_year;
    private int end_month;
    private int end_day;
    /**
     * The reminder fields are strings that this class never interprets.
     */
    private String alarmstart;
    private String alarmend;
    private String alarmtype;
    /**
     * The permission flags are held as strings, not booleans, so callers compare their text; both
     * are null until a value is set.
     */
    private String canEdit;
    private String canFinish;
    private String createdate;
    private String creator;
    private String creatorid;
    private String scheduletype;
    private String touser;
    private String urgentlevel;
    private String customAppPackage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCalId() {
        return calId;
    }

    public void setCalId(String calId) {
        this.calId = calId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public long getDtstart() {
        return dtstart;
    }

    /**
     * Changes only dtstart; startdate and the start date parts keep their old values, so update
     * them alongside when the start moves.
     */
    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    /**
     * As with setDtstart, enddate and the end date parts are left as they were.
     */
    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public int getStart_year() {
        return start_year;
    }

    public void setStart_year(int start_year) {
        this.start_year = start_year;
    }

    public int getStart_month() {
        return start_month;
    }

    public void setStart_month(int start_month) {
        this.start_month = start_month;
    }

    public int getStart_day() {
        return start_day;
    }

    public void setStart_day(int start_day) {
        this.start_day = start_day;
    }

    public int getEnd_year() {
        return end_year;
    }

    public void setEnd_year(int end_year) {
        this.end_year = end_year;
    }

    public int getEnd_month() {
        return end_month;
    }

    public void setEnd_month(int end_month) {
        this.end_month = end_month;
    }

    public int getEnd_day() {
        return end_day;
    }

    public void setEnd_day(int end_day) {
        this.end_day = end_day;
    }

    public String getAlarmstart() {
        return alarmstart;
    }

    public void setAlarmstart(String alarmstart) {
        this.alarmstart = alarmstart;
    }

    public String getAlarmend() {
        return alarmend;
    }

    public void setAlarmend(String alarmend) {
        this.alarmend = alarmend;
    }

    public String getAlarmtype() {
        return alarmtype;
    }

    public void setAlarmtype(String alarmtype) {
        this.alarmtype = alarmtype;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public String getCanFinish() {
        return canFinish;
    }

    public void setCanFinish(String canFinish) {
        this.canFinish = canFinish;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getUrgentlevel() {
        return urgentlevel;
    }

    public void setUrgentlevel(String urgentlevel) {
        this.urgentlevel = urgentlevel;
    }

    public String getCustomAppPackage() {
        return customAppPackage;
    }

    public void setCustomAppPackage(String customAppPackage) {
        this.customAppPackage = customAppPackage;
    }
}
