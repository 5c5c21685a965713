/*
 * Declares an empty public class with no fields, methods or nested types.
 */
package com.zalmevel.teams.im.ettalk;

public class ConversationUtils {

}
