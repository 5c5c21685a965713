/*
 * Wraps the enterprise search's answer in read-only objects. Every field is private and has only a
 * getter, so values can only arrive through reflection or deserialization, never from callers. The
 * outer object simply exposes the nested ESearchData.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

/** The answer of the enterprise search to a message: its hits and the automatic reply it offers. */
public class ESearchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private ESearchData data;

    public ESearchData getData() {
        // Null unless the data part was filled in.
        return data;
    }

    /** The hits and the automatic reply (title, text, picture, colour) of one search. */
    public static class ESearchData implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Number of hits; it is 0 when absent.
         */
        private int total;
        private String msgId;
        private String question;
        private String view;
        private String reqType;
        private String alert_title;
        /**
         * Kept as an int, not a boolean; nothing here interprets its values.
         */
        private int automaticSwitch;
        private String automaticTitle;
        private String automaticContent;
        /**
         * A colour kept as text; nothing here parses or checks it, and it may be null.
         */
        private String automaticContentColor;
        private String automaticImage;

        public int getTotal() {
            return total;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getQuestion() {
            return question;
        }

        public String getView() {
            return view;
        }

        public String getReqType() {
            return reqType;
        }

        public String getAlert_title() {
            return alert_title;
        }

        public int getAutomaticSwitch() {
            return automaticSwitch;
        }

        public String getAutomaticTitle() {
            return automaticTitle;
        }

        public String getAutomaticContent() {
            return automaticContent;
        }

        public String getAutomaticContentColor() {
            return automaticContentColor;
        }

        public String getAutomaticImage() {
            return automaticImage;
        }
    }
}
