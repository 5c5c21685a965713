// Stand-in for the rich text library's RichType (com.zzhoujay.richtext): the markup of a source text.
package com.zzhoujay.richtext;

public enum RichType {
    html, markdown
}
