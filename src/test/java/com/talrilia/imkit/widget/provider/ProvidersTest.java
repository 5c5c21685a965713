/*
 * Draws message contents through the templates registered in RongContext and checks what the rows
 * show. row builds a received private message from user 1002, looks up the provider by the
 * content's class, creates its view inside nested frames and binds it at position 0. The tests
 * cover a share whose colour is written in short form, a call record with no length, a notice
 * whose ${s_object} placeholder alone is coloured, and the quote text a link gets when replied to.
 */
package com.talrilia.imkit.widget.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.ContentExtraMessage;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.CustomShareNotifyMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.VoIpMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import weaver.fw.com.Journey;

/** Rows of a chat as the kit's registered message templates draw what bob sends. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /** Draws content as a row received from bob, in a chat row's container; returns the row. */
    private static View row(MessageContent content) {
        // Each row gets a new activity as the context for its views.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Message message = Message.obtain("1002", Conversation.ConversationType.PRIVATE, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId("1002");
        // The template is found by the content's runtime class, so each test's content type picks
        // its own provider.
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        FrameLayout outer = new FrameLayout(activity);
        FrameLayout container = outer;
        // After the loop, container is the third inner frame, four FrameLayouts deep counting
        // outer. The new view is added there before it is bound.
        for (int i = 0; i < 3; i++) {
            FrameLayout inner = new FrameLayout(activity);
            container.addView(inner);
            container = inner;
        }
        View view = provider.newView(activity, container);
        container.addView(view);
        // bindView runs only after the view is in the container, with position 0 and a UIMessage
        // wrapping the received message.
        provider.bindView(view, 0, content, UIMessage.obtain(message));
        return view;
    }

    /**
     * Writes the JSON as the content's extra text and returns the same object, so a test can build
     * and pass it in one expression.
     */
    private static ContentExtraMessage extra(ContentExtraMessage content, JSONObject extra) {
        content.setExtra(extra.toString());
        return content;
    }

    @Test
    public void aShareWhoseTypeColourIsShortHandShowsItsType() throws Exception {
        CustomShareMessage content = new CustomShareMessage();
        content.setContent("Quarterly report");
        // "#fff" is the three-digit colour form; the assertion only needs the type name "Report"
        // to appear in the row.
        content.setExtra(new JSONObject().put("msg_id", "m1").put("sharetype", "doc").put("sharetypename", "Report").put("sharetypebgcolor", "#fff").toString());
        View share = row(content);
        assertTrue(Journey.texts(share).toString(), Journey.texts(share).contains("Report"));
    }

    @Test
    public void aCallRecordWithoutItsLengthShowsTheCallLabel() throws Exception {
        // voip_type is given but no length key, so the row must fall back to the "Call duration "
        // label.
        View call = row(extra(new VoIpMessage(), new JSONObject().put("msg_id", "m2").put("voip_type", "1")));
        assertTrue(Journey.texts(call).toString(), Journey.texts(call).contains("Call duration "));
    }

    @Test
    public void aNoticeColoursItsObjectAndNotTheTextAfterIt() throws Exception {
        View notice = row(extra(new CustomShareNotifyMessage(),
                new JSONObject().put("s_action", "Bob shared ${s_object} with you").put("s_userid", "1002").put("s_object", "Plan")));
        // Collects the text under every ForegroundColorSpan in brackets. For "Bob shared Plan with
        // you" only "[Plan]" may result, so " with you" after the object must carry no colour
        // span.
        Spanned text = (Spanned) ((TextView) notice.findViewById(weaver.fw.com.weaverlibrary.R.id.rc_msg)).getText();
        StringBuilder coloured = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            coloured.append('[').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(']');
        }
        assertEquals("[Plan]", coloured.toString());
    }

    @Test
    public void aReplyToALinkQuotesItsTitleOnce() {
        NewRichContentMessage link = new NewRichContentMessage();
        link.setContent("Roadmap");
        // The link's content "Roadmap" must come back with the "[Links]" prefix exactly once.
        assertEquals("[Links]Roadmap", RongContext.getInstance().getMessageTemplate(NewRichContentMessage.class).getReplayContent(link).toString());
    }
}
