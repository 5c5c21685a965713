/*
 * Pairs a text string with a list of AtLink entries, storing both references as given.
 */
package com.zalmevel.teams.domain;

import java.util.List;

/**
 *
 * AT转化后的文字内容
 */
public class AtContent {

    public String content;

    public List<AtLink> atLinkList;

    public AtContent(String content , List<AtLink> atLinkList){
        this.content = content;
        this.atLinkList = atLinkList;
    }
}
