/*
 * Keeps one list of every tag used by any of its sets and hands out TagSets that each hold one
 * page's tags; adding a tag to a set also adds it to that shared list. A set is written as a count
 * followed by its tags, and loadTagSet reads them back in the same order.
 */
package com.nj.wellsign.young.quill.jtar.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tags (keywords) that pages carry.
 */
public class TagManager {
    private final List<String> allTags = new ArrayList<>();

    /** The tags of one page. */
    public class TagSet {
        private final List<String> tags = new ArrayList<>();

        public TagSet copy() {
            TagSet set = new TagSet();
            set.tags.addAll(tags);
            return set;
        }

        /**
         * A tag already in the set, or already in the shared list, is not added to it a second
         * time.
         */
        public void add(String tag) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
            if (!allTags.contains(tag)) {
                allTags.add(tag);
            }
        }

        public List<String> getTags() {
            return tags;
        }

        public void write_to_stream(DataOutputStream out) throws IOException {
            out.writeInt(tags.size());
            for (String tag : tags) {
                out.writeUTF(tag);
            }
        }
    }

    public TagSet newTagSet() {
        return new TagSet();
    }

    public TagSet loadTagSet(DataInputStream in) throws IOException {
        TagSet set = new TagSet();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            set.add(in.readUTF());
        }
        return set;
    }
}
