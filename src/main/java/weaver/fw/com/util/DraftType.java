package weaver.fw.com.util;

/** The kinds of unsent text a conversation keeps: the text being typed, and a reply being written. */
public enum DraftType {
    TEXT_DRAFT,
    REPLAY_DRAFT
}
