/*
 * Turns numeric codes and file names into Android resources. Message type codes become localized
 * strings read through TalriLiaClient's context. System-message read and handle filters become
 * string ids, file names become icon drawables by extension, and session type constants become
 * message-center icons. The getString helpers need TalriLiaClient.getContext() to return a usable
 * context at call time.
 */
package com.zalmevel.teams.utils;

import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.TalriLiaClient;

public class ResourcesUtils {

    /**
     * Session type codes checked by getSessionImgBy; the numbering jumps from 21 to 24.
     */
    public static final int WatchApplication = 1;
    public static final int JoinApplication = 2;
    public static final int UnReadItem = 3;
    public static final int NewFinishedItem = 4;
    public static final int UnreadNewComment = 5;
    public static final int UnreadRemind = 6;
    public static final int TodayTask = 7;
    public static final int NewUser = 8;
    public static final int TodayAgenda = 9;
    public static final int WillDoWorkFlow = 10;
    public static final int UnReadReport = 11;
    public static final int UnreadAtMe = 12;
    public static final int ShareApplication = 13;
    public static final int ReceiveApplication = 14;
    public static final int UnreadPlacard = 15;
    public static final int SubWorkResult = 16;

    public static final int CommentMeReport = 17;
    public static final int ReplyMeReport = 18;
    public static final int RecentChat = 19;
    public static final int Employee = 20;
    public static final int Channel = 21;
	
	public static final int UnfinishedEntity = 24;
	public static final int DelayEntity = 25;
	public static final int TeamShare = 26;
	public static final int TeamWorkProcess = 27;
    /**
     * Resolves resId through the client's context; an id that is not a string resource makes the
     * Android call throw.
     */
    public static String getString(int resId) {
        return TalriLiaClient.getContext().getString(resId);
    }

    /**
     * The resource text is used as a format pattern and formatArgs fill it in order.
     */
    public static String getString(int resId, Object... formatArgs) {
        return TalriLiaClient.getContext().getString(resId, formatArgs);
    }

    /**
     * Maps message type codes to display text: 1 text, 2 picture, 3 voice, 4 file, 5 location, 6
     * picture-text, 7 media, 8 entity, 11 shake. Any other code, such as 9 or 10, gets the default
     * message text.
     */
    public static String getTypeString(int type) {
        // The initial 0 is never used, because every branch of the switch, default included,
        // assigns a real id.
        int strId = 0;
        switch (type) {
            case 1:
                strId = R.string.et_msg_type_txt;
                break;
            case 2:
                strId = R.string.et_msg_type_pic;
                break;
            case 3:
                strId = R.string.et_msg_type_voice;
                break;
            case 4:
                strId = R.string.et_msg_type_file;
                break;
            case 6:
                strId = R.string.et_msg_type_pic_text;
                break;
            case 7:
                strId = R.string.et_msg_type_media;
                break;
            case 8:
                strId = R.string.et_msg_type_entity;
                break;
            case 11:
                strId = R.string.et_msg_type_shake;
                break;
            case 5:
                strId = R.string.et_msg_type_location;
                break;
            default:
                strId = R.string.et_msg_default;
                break;
        }
        return getString(strId);
    }

    /**
     * Returns a string resource id rather than text, so callers resolve it themselves. 0 means
     * all, 1 read and 2 unread. Any other value, negatives included, maps to unknown.
     */
    public static int getSysMsgReadTypeString(long read) {
        if (read == 0) {
            return R.string.et_all;
        } else if (read == 1) {
            return R.string.et_read;
        } else if (read == 2) {
            return R.string.et_unread;
        } else {
            return R.string.et_unknown;
        }
    }

    /**
     * Same scheme as the read filter, but here 1 means unhandled and 2 means handled.
     */
    public static int getSysMsgHandleTypeString(long handle) {
        if (handle == 0) {
            return R.string.et_all;
        } else if (handle == 1) {
            return R.string.et_unhandled;
        } else if (handle == 2) {
            return R.string.et_handled;
        } else {
            return R.string.et_unknown;
        }
    }

    /**
     * Picks an icon by the end of the file name. Matching is case-sensitive, so "A.PDF" gets the
     * default icon. A null name is treated as empty and also gets the default.
     */
    public static int getFileIconByName(String fileName) {
        if (fileName == null) {
            fileName = "";
        }
        int resId = R.drawable.et_ic_file_default;
        // Branches are tried top to bottom and the first match wins. A name matching no branch
        // keeps the default icon set just above.
        if (fileName.endsWith(".png") || fileName.endsWith(".jpeg")
                || fileName.endsWith(".jpg") || fileName.endsWith(".bmp")
                || fileName.endsWith(".gif")) {
            resId = R.drawable.et_ic_file_picture;
        } else if (fileName.endsWith(".pdf")) {
            resId = R.drawable.et_ic_file_pdf;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            resId = R.drawable.et_ic_file_word;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            resId = R.drawable.et_ic_file_ppt;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            resId = R.drawable.et_ic_file_excel;
        } else if (fileName.endsWith(".mp3")) {
            resId = R.drawable.et_ic_file_mp3;
        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".mpge")
                || fileName.endsWith(".mpg") || fileName.endsWith(".dat")
                || fileName.endsWith(".avi") || fileName.endsWith(".mov")
                || fileName.endsWith(".asf") || fileName.endsWith(".wmv")
                || fileName.endsWith(".navi") || fileName.endsWith(".3gp")
                || fileName.endsWith(".mkv") || fileName.endsWith(".flv")
                || fileName.endsWith(".rmvb")) {
            resId = R.drawable.et_ic_file_video;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar")
                || fileName.endsWith(".7z") || fileName.endsWith(".tar.gz")
                || fileName.endsWith(".gzip") || fileName.endsWith(".iso")
                || fileName.endsWith(".jar")) {
            resId = R.drawable.et_ic_file_zip;
        } else if (fileName.endsWith(".txt") || fileName.endsWith(".rtf")) {
            resId = R.drawable.et_ic_file_txt;
        } else if (fileName.endsWith("html") || fileName.endsWith("htm")) {
            resId = R.drawable.et_ic_file_html;
        }
        return resId;
    }
    
    /**
     * @Description 根据会话类型返回消息中心图标，无对应图标时返回 -1
     */
    public static int getSessionImgBy(int sessionType) {
        // Only eleven of the type constants have icons. RecentChat (19), Employee (20) and the
        // other remaining codes reach the default branch.
        switch (sessionType) {

            case CommentMeReport:  //评论我的日志
                return R.drawable.et_ic_msg_center_commentme_blog;

            case ReplyMeReport:  //回复我的日志
                return R.drawable.et_ic_msg_center_replayme_blog;

            case UnReadReport: //未读日志
                return R.drawable.et_ic_msg_center_unreadblog;

            case TodayAgenda: //今日日程
                return R.drawable.et_ic_msg_center_todayschedule;

            case TodayTask: //今日任务
                return R.drawable.et_ic_msg_center_todaytask;

            case WillDoWorkFlow: //待办工作流
                return R.drawable.et_ic_msg_center_todoflow;
                
            case SubWorkResult://上级成果
                return R.drawable.et_ic_msg_center_superiors;
                
            case UnfinishedEntity:
            	return R.drawable.et_ic_msg_center_unfinishedentity;
            case DelayEntity:
            	return R.drawable.et_ic_msg_center_delayentity;
            case TeamShare:
            	return R.drawable.et_ic_msg_center_teamshare;
            case TeamWorkProcess:
            	return R.drawable.et_ic_msg_center_workdynamic;
            default:
                return -1;
        }
    }
}
