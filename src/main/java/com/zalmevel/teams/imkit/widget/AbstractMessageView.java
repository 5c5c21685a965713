/*
 * Renders one chat message into a layout that a subclass supplies, and reports taps on its parts
 * to a MessageViewListener. The constructor inflates the layout, finds every child view, wires the
 * avatar, read-flag, resend and reply-header taps, and works out the image size bounds. setMessage
 * stores the message and calls refreshUI, which shows one content panel chosen by messageType,
 * hides the others, fills it in, and sets the read flag, sender line and reply header. A message
 * that is only a URL starts a TextCrawler preview, and its result is dropped if the view has since
 * been bound to another message. setChatTarget must be called before setMessage, because refreshUI
 * reads the chat target; setIsHistory and hideSenderName shape the next refresh.
 */
package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.listener.MessageContentListener;
import com.zalmevel.teams.imkit.preview.LinkPreviewCallback;
import com.zalmevel.teams.imkit.preview.SourceContent;
import com.zalmevel.teams.imkit.preview.TextCrawler;
import com.zalmevel.teams.imkit.provider.LinkColorProvider;
import com.zalmevel.teams.imkit.provider.ProgressDrawableProvider;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.utils.DensityUtils;
import com.zalmevel.teams.imkit.utils.EmojiConversionUtil;
import com.zalmevel.teams.imkit.utils.RenderUtils;
import com.zalmevel.teams.imkit.utils.ThemeUtils;
import com.zalmevel.teams.imkit.utils.Utility;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.utils.CacheUtils;
import com.zalmevel.teams.utils.DateTimeUtils;
import com.zalmevel.teams.utils.FileUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base row view for one message; subclasses only choose the layout through getInflateLayout, and
 * all binding logic lives here.
 */
public abstract class AbstractMessageView extends LinearLayout {

    /**
     * Theme primary color, used for clickable at-links of target type "1" in messages from other
     * users.
     */
    protected int colorPrimary;
    protected int chatBubbleColor;
    /**
     * Despite its name, this is the color getReadableUrl gives to URL spans; at-link spans use
     * colorPrimary or white instead.
     */
    protected int atLinkColor;
    protected View tvLine;
    protected ViewGroup replyHeaderLayout;
    protected TextView tvReplyHeaderPrefix;
    protected TextView tvReplyHeaderSuffix;
    protected TextView tvReplyContent;
    protected TextView tvShake;
    protected ViewGroup shakeLayout;
    protected View vReEdit;
    protected TextView tvDateTime;
    protected FrescoView avatar;
    protected TextView tvSender;
    protected ViewGroup tvLayout;
    protected TextView tvContent;
    protected FrameLayout contentLayout;
    protected TextView tvReadFlag;
    protected FrescoView imgContent;
    protected View imgLayout;
    protected AbstractVoiceMessageView voiceContent;
    protected View txtImgContent;
    protected TextView txtImgTitle;
    protected TextView txtImgSubtitle;
    protected FrescoView txtImg;
    protected FrescoView imgLocation;
    protected View fileContent;
    protected FrescoView fileIcon;
    protected TextView fileName;
    protected TextView fileLength;
    protected TextView fileDownloadStatus;
    protected TextView tvLocationTitle;
    protected TextView tvLocationDetail;
    protected View urlPreviewLayout;
    protected FrescoView urlPreviewImage;
    protected TextView urlPreviewTitle;
    protected TextView urlPreviewDesc;
    protected View locationContent;
    protected ImageView ivFailedMsg;
    protected FrescoView entityIcon;
    protected TextView tvEntityName;
    protected TextView tvEntityType;
    protected View entityContent;
    protected ImageView ivVideoPlayer;
    /**
     * Matched against the emoji-converted message text to find the ranges that become clickable
     * URL spans.
     */
    private Pattern urlPattern;

    /**
     * Message currently bound; the preview callback compares against it to discard results meant
     * for an earlier binding.
     */
    protected UIMessage message;
    /**
     * True when the sender is the logged-in user; it picks the read-flag logic, the link colors,
     * the reply line side and whether the sender name shows.
     */
    protected boolean myMessage;
    protected boolean hideSenderName;
    protected boolean isChatHistory;
    private MessageViewListener mListener;
    /**
     * Half of the screen width left after 65dp; e.g. a 1080px screen at density 3 gives (1080 -
     * 195) / 2 = 442px.
     */
    private int maxImgWidth;

    private int minImgWidth;

    /**
     * Lower bound on the text bubble width once a URL preview is shown, so the preview card has
     * room.
     */
    private int urlPreviewWidth;
    /**
     * One crawler per view, cancelled at every refresh and on detach so a pending preview does not
     * outlive its binding.
     */
    private TextCrawler textCrawler = new TextCrawler();
    /**
     * Must be set before setMessage, since refreshUI dereferences it to read the conversation
     * type.
     */
    private ChatTarget mChatTarget;
    /**
     * Width of the reply prefix as inflated; it is restored before each reply measurement because
     * an earlier binding may have shrunk it.
     */
    private int replyHeaderPrefixWidth;

    public AbstractMessageView(Context context) {
        this(context, null);
    }

    public AbstractMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflation must come first, since every findViewById below looks inside the inflated layout;
     * getInflateLayout is called here from the constructor.
     */
    private void init(Context context) {
        inflate(context, getInflateLayout(), this);

        colorPrimary = ThemeUtils.getPrimaryColor(context);
        chatBubbleColor = ThemeUtils.getChatBubbleColor(context);
        atLinkColor = Color.parseColor("#1085FF");
        urlPattern = TalriLia.getUrlPattern();
        tvDateTime = findViewById(R.id.et_tv_date_time);
        tvShake = findViewById(R.id.et_tv_shake);
        shakeLayout = findViewById(R.id.et_shake_layout);

        vReEdit = findViewById(R.id.et_tv_re_edit);

        avatar = findViewById(R.id.et_avatar);
        tvSender = findViewById(R.id.et_tv_sender);
        tvLayout = findViewById(R.id.et_tv_layout);
        replyHeaderLayout = findViewById(R.id.et_reply_header_layout);
        tvContent = findViewById(R.id.et_tv_content);
        tvReplyHeaderPrefix = findViewById(R.id.et_tv_reply_header_prefix);
        // Captured straight after lookup, before refreshUI can overwrite the prefix's layout
        // params with a shrunken width.
        replyHeaderPrefixWidth = tvReplyHeaderPrefix.getLayoutParams().width;
        tvReplyHeaderSuffix = findViewById(R.id.et_tv_reply_header_suffix);
        tvReplyContent = findViewById(R.id.et_tv_reply_content);
        tvLine = findViewById(R.id.et_tv_line);
        urlPreviewLayout = findViewById(R.id.et_url_preview_layout);
        urlPreviewImage = findViewById(R.id.et_url_preview_image);
        urlPreviewTitle = findViewById(R.id.et_url_preview_title);
        urlPreviewDesc = findViewById(R.id.et_url_preview_desc);
        imgLayout = findViewById(R.id.et_img_layout);
        imgContent = findViewById(R.id.et_img_content);
        ivVideoPlayer = findViewById(R.id.et_video_play);
        voiceContent = findViewById(R.id.et_voice_content);

        tvLocationTitle = findViewById(R.id.et_tv_location_title);
        tvLocationDetail = findViewById(R.id.et_tv_location_detail);
        locationContent = findViewById(R.id.et_location_content);
        imgLocation = findViewById(R.id.et_location_img);

        fileContent = findViewById(R.id.et_file_content);
        fileName = findViewById(R.id.et_tv_file_name);
        fileLength = findViewById(R.id.et_tv_file_length);
        fileIcon = findViewById(R.id.et_file_icon);
        fileDownloadStatus = findViewById(R.id.et_tv_file_downloaded);

        entityIcon = findViewById(R.id.et_entity_icon);
        tvEntityName = findViewById(R.id.et_tv_entity_name);
        // Clears any movement method on the entity name, so it does not handle link taps or
        // scrolling itself.
        tvEntityName.setMovementMethod(null);
        tvEntityType = findViewById(R.id.et_tv_entity_type);
        entityContent = findViewById(R.id.et_entity_content);

        contentLayout = findViewById(R.id.et_content_layout);
        tvReadFlag = findViewById(R.id.et_tv_read_flag);
        ivFailedMsg = findViewById(R.id.et_iv_failed_msg);
        txtImgContent = findViewById(R.id.et_txt_img_content);
        txtImgTitle = findViewById(R.id.et_txt_img_title);
        txtImgSubtitle = findViewById(R.id.et_txt_img_subtitle);
        txtImg = findViewById(R.id.et_txt_img);

        // Listeners read mListener and message when tapped, not when registered, so they follow
        // later setMessageViewListener and setMessage calls without being set again.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(v, message);
                }
            }
        });
        avatar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, leaving the long press unconsumed.
                return mListener != null && mListener.onAvatarLongClick(v, message);
            }
        });
        tvReadFlag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReadStatusClick(v, message);
                }
            }
        });
        // The failed-message icon is optional in the layout; every use of ivFailedMsg checks it
        // for null.
        if (ivFailedMsg != null) {
            ivFailedMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMessageResend(v, message);
                    }
                }
            });
        }

        replyHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReplyContentClick(v, message);
                }
            }
        });

        // The reply header responds to taps only, while the whole row is made long-clickable
        // below.
        replyHeaderLayout.setLongClickable(false);

        setLongClickable(true);

        // Image bounds in pixels: maxImgWidth caps displayed image and video width, and
        // minImgWidth (40dp) is the floor for small images.
        maxImgWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(65)) / 2;
        minImgWidth = DensityUtils.dp2px(40);

        urlPreviewWidth = DensityUtils.dp2px(220);

        // A FrescoView without a hierarchy from XML gets a default one, so the progress bar image
        // can be attached below.
        GenericDraweeHierarchy hierarchy = imgContent.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            imgContent.setHierarchy(hierarchy);
        }
        // Uses the globally registered progress drawable if there is one, else Fresco's
        // ProgressBarDrawable; its value is set later through setProgress in the image and video
        // cases.
        ProgressDrawableProvider provider = TalriLia.getProgressDrawableProvider();
        if (provider != null) {
            hierarchy.setProgressBarImage(provider.newProgressDrawable());
        } else {
            hierarchy.setProgressBarImage(new ProgressBarDrawable());
        }
    }

    /**
     * A null listener is allowed; every callback site checks mListener before calling it.
     */
    public void setMessageViewListener(MessageViewListener listener) {
        mListener = listener;
    }

    /**
     * myMessage must be set before refreshUI, which reads it. Mark-read is requested for an unread
     * message from another, non-helper sender, and only when a listener is present; message.read
     * is not changed here, so each rebind of a still-unread message asks again.
     */
    public void setMessage(UIMessage message) {
        this.message = message;
        this.myMessage = message.sender.isLoginUser();
        if (mListener != null) {
            if (!message.read && !myMessage && !message.sender.isHelper()) {
                mListener.onMessageMarkRead(message);
            }
        }
        refreshUI();
    }

    public void setChatTarget(ChatTarget target) {
        mChatTarget = target;
    }

    /**
     * Sets visibility at once using the current myMessage, which is from the previous message if
     * called before setMessage; refreshUI recomputes the sender visibility from more conditions.
     */
    public void hideSenderName(boolean hide) {
        this.hideSenderName = hide;
        tvSender.setVisibility(hide || myMessage ? GONE : VISIBLE);
    }

    /**
     * In history mode the read flag is blanked and no link preview is fetched on the next refresh.
     */
    public void setIsHistory(boolean isHistory) {
        isChatHistory = isHistory;
    }

    /**
     * Registers the menu listener on the panel for the current message type instead of the row, so
     * a message must already be bound; for types without a panel nothing is registered.
     */
    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        View contentView = getContentView();
        if (contentView != null) {
            contentView.setOnCreateContextMenuListener(l);
        }
    }

    /**
     * Maps messageType to its tappable panel: 1 and 12 to the text view, 2 and 7 to the shared
     * image view, 3 voice, 4 file, 5 location, 6 text-image card, 8 entity. Any other type,
     * including shake types 10, 11 and 14, yields null.
     */
    private View getContentView() {
        switch (message.messageType) {
            case 1:
            case 12:
                return tvContent;
            case 2:
                return imgContent;
            case 3:
                return voiceContent;
            case 5:
                return locationContent;
            case 4:
                return fileContent;
            case 8:
                return entityContent;
            case 7:
                return imgContent;
            case 6:
                return txtImgContent;
            default:
                break;
        }
        return null;
    }

    /**
     * Rebinds every part of the row from message, mChatTarget and the mode flags. Each branch sets
     * visibility explicitly, so a recycled view does not keep state from its previous message.
     */
    private void refreshUI() {
        View content = getContentView();
        // The image view gets its own image or video listener in the switch below, and the voice
        // view gets no message-click listener here.
        if (content != null && content != imgContent && content != voiceContent) {
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMessageClick(content, message);
                    }
                }
            });
        }
        tvDateTime.setVisibility(message.showTime ? VISIBLE : GONE);
        // Text is set even when hidden, so only visibility depends on showTime.
        tvDateTime.setText(DateTimeUtils.getDateTimeDisplay(message.time));

        // Sender text is filled only when names are not hidden, and an empty name falls back to
        // the unknown string; visibility is decided further down.
        if (!hideSenderName) {
            tvSender.setText(
                    TextUtils.isEmpty(message.sender.getName()) ? getResources().getString(R.string.et_unknown) : message.sender.getName());
        }
        // Read flag rules: blank when chatting with oneself, in history, for others' messages or
        // in helper chats; otherwise unread when unreadCount > 0 and sending did not fail, else
        // read.
        ConversationType type = mChatTarget.getConversationType();
        if (mChatTarget.isLoginUser()) {
            tvReadFlag.setText("");
        } else if (isChatHistory || !myMessage || type == ConversationType.HELPER) {
            tvReadFlag.setText("");
        } else {
            if (message.unreadCount > 0 && !message.failedMsg) {
                // Private chats show a plain unread label; group chats format the count, e.g.
                // unreadCount 3 fills et_unread_count with 3.
                if (type == ConversationType.PRIVATE) {
                    tvReadFlag.setText(R.string.et_unread);
                } else if (type == ConversationType.GROUP) {
                    tvReadFlag.setText(getResources().getString(R.string.et_unread_count, message.unreadCount));
                }
                tvReadFlag.setTextColor(getResources()
                        .getColor(R.color.et_message_unread_color));
            } else {
                tvReadFlag.setTextColor(getResources().getColor(R.color.et_message_read_color));
                tvReadFlag.setText(R.string.et_read);
            }
        }
        if (ivFailedMsg != null) {
            ivFailedMsg.setVisibility(message.failedMsg ? VISIBLE : GONE);
        }

        // Centered text-image messages hide the avatar, so no avatar is loaded for them.
        if (!message.txtImgCenterHorizontal) {
            if (message.anonymous) {
                avatar.setImageResource(R.drawable.et_anonymous_avatar);
            } else {
                AvatarDisplay.displayPersonalAvatar(avatar, message.sender);
            }
        }
        // Types 10, 11 and 14 show only the shake layout, with no avatar, content panel, sender or
        // read flag.
        boolean shakeMessage = message.messageType == 11 || message.messageType == 10 || message.messageType == 14;

        avatar.setVisibility(message.txtImgCenterHorizontal || shakeMessage ? GONE : VISIBLE);
        contentLayout.setVisibility(shakeMessage ? GONE : VISIBLE);
        // The sender name shows only in non-private chats, for other users' messages that are
        // neither centered nor shake messages, and when names are not hidden.
        tvSender.setVisibility(mChatTarget.getConversationType() == ConversationType.PRIVATE || message.txtImgCenterHorizontal || shakeMessage || hideSenderName || myMessage ? GONE : VISIBLE);
        tvReadFlag.setVisibility(type == ConversationType.HELPER || message.failedMsg || message.txtImgCenterHorizontal || shakeMessage ? GONE : VISIBLE);
        shakeLayout.setVisibility(shakeMessage ? VISIBLE : GONE);
        // contentLayout must sit in a RelativeLayout. Passing 0 removes CENTER_HORIZONTAL, so a
        // recycled row does not stay centered.
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (message.txtImgCenterHorizontal) {
            contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }

        // Re-edit is offered only for the user's own type 10 message with revokedEditable, within
        // 3 * 60000 + 20000 = 200000 ms of message.time; e.g. 150 s after it shows, 250 s after it
        // is hidden. The listener is cleared when not editable.
        if (vReEdit != null) {
            boolean canEdit = false;
            if (message.messageType == 10) {
                long current = System.currentTimeMillis();
                if (current - message.time < 3 * 60 * 1000 + 20 * 1000 && message.revokedEditable) {
                    canEdit = true;
                }
            }
            canEdit = canEdit && myMessage;
            vReEdit.setVisibility(canEdit ? VISIBLE : GONE);
            vReEdit.setOnClickListener(canEdit ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRevokeMsgReEdit(v, message);
                    }
                }
            } : null);
        }

        // The preview is hidden and any fetch cancelled before deciding anew, so an old preview
        // cannot appear on a rebound row.
        urlPreviewLayout.setVisibility(GONE);
        textCrawler.cancel();
        // Captured by the preview callback, which widens this same params object when a preview
        // arrives later.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        boolean pureUrl = false;
        // Only type 1 text is checked for a preview; type 12 text is rendered the same way but
        // never previewed.
        if (message.messageType == 1) {
            pureUrl = pureUrl(message.content);
            if (pureUrl && !isChatHistory) {
                // Final copy of the message bound now; the callback bails out if message has since
                // been replaced.
                final UIMessage boundMessage = message;
                LinkPreviewCallback callback = new LinkPreviewCallback() {
                    @Override
                    public void onPre() {
                    }

                    @Override
                    public void onPos(SourceContent sourceContent, boolean isNull) {
                        if (boundMessage != message) {
                            return;
                        }
                        // A preview shows only when both title and description are non-empty. It
                        // uses the first image, or else a res: URI built from the placeholder
                        // drawable's resource id.
                        if (!TextUtils.isEmpty(sourceContent.getTitle())
                                && !TextUtils.isEmpty(sourceContent.getDescription())) {
                            List<String> images = sourceContent.getImages();
                            if (images != null && !images.isEmpty()) {
                                urlPreviewImage.setImageURI(images.get(0));
                            } else {
                                urlPreviewImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.et_url_placeholder)).build());
                            }
                            urlPreviewTitle.setText(sourceContent.getTitle());
                            urlPreviewDesc.setText(sourceContent.getDescription());
                            urlPreviewLayout.setVisibility(VISIBLE);
                            // Widens the bubble to at least the preview width; e.g. with measured
                            // text 150px and 220dp = 660px at density 3, the width becomes 660px.
                            lp.width = Math.max(urlPreviewWidth, lp.width);
                            tvContent.setLayoutParams(lp);
                            urlPreviewLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageContentListener listener = TalriLia.getMessageContentListener();
                                    if (listener != null) {
                                        // The URL passed is the message text itself, since a
                                        // preview is only made when the whole content is a URL.
                                        listener.onUrlClick(getContext(), message.content);
                                    }
                                }
                            });
                        }
                    }
                };
                textCrawler.makePreview(callback, message.content);
            }
        }

        // Shows the panel for the message type and hides the rest; the default branch shares the
        // text layout, so unknown types fall through to it.
        switch (message.messageType) {
            // text messages; any other unknown type is shown as "not supported"
            case 1:
            case 12:
            default: {
                tvLayout.setVisibility(VISIBLE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                txtImgContent.setVisibility(GONE);
                if (message.messageType == 12 || message.messageType == 1) {
                    // Auto-linking is off because the URL and at-link spans are built by hand;
                    // LinkMovementMethod is needed for ClickableSpan taps to fire.
                    tvContent.setAutoLinkMask(0);
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    // Span pipeline: emoji conversion yields the SpannableString, URL spans are
                    // added over regex matches, then at-links are styled by RenderUtils and by
                    // getReadableAtLink, and the result is trimmed. AtLink start and end are
                    // applied as offsets into this converted text.
                    SpannableString readableContent = getReadableEmoji(message.content);
                    getReadableUrl(readableContent);
                    RenderUtils.renderReadableAtLink(getContext(), readableContent, message.atLinkList, new LinkColorProvider() {
                        @Override
                        public int getLinkColor(AtLink atLink) {
                            if (myMessage) {
                                return Color.WHITE;
                            } else {
                                if ("1".equals(atLink.atTarget.type)) {
                                    return colorPrimary;
                                }
                                return Color.parseColor("#666666");
                            }
                        }
                    });
                    getReadableAtLink(readableContent, message.atLinkList);
                    CharSequence finalContent = Utility.trim(readableContent);
                    tvContent.setText(finalContent);
                } else {
                    tvContent.setText(R.string.et_message_type_not_supported);
                }

                // AT_MOST 9999px leaves the text nearly unbounded, so the measured width is its
                // natural width; a height spec of 0 is UNSPECIFIED.
                int widthSpace = View.MeasureSpec.makeMeasureSpec(9999, View.MeasureSpec.AT_MOST);
                tvContent.measure(widthSpace, 0);
                int contentWidth = tvContent.getMeasuredWidth();
                // Without a reply the bubble width is the text's natural width; pure-URL text is
                // not vertically centered, so the preview can sit below it.
                if (message.replyMessage == null) {
                    if (pureUrl) {
                        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    } else {
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    lp.width = contentWidth;
                    replyHeaderLayout.setVisibility(View.GONE);
                    tvReplyContent.setVisibility(View.GONE);
                    tvLine.setVisibility(View.GONE);
                    tvContent.setLayoutParams(lp);
                } else {
                    // Reply style depends on replyType: type 1 draws a solid line with a quoted
                    // sender name and time header above the reply text. Other types draw a dashed
                    // line and put the sender and reply text inside brackets in the header, hiding
                    // the separate reply text.
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    replyHeaderLayout.setVisibility(View.VISIBLE);
                    tvReplyContent.setVisibility(View.VISIBLE);
                    SpannableString replySpannableString = getReadableEmoji(message.replyMessage.content);
                    final int lineBgResource;
                    tvLine.setVisibility(View.VISIBLE);
                    if (message.replyMessage.replyType == 1) {
                        // The line drawable is mirrored by side: the right variant for own
                        // messages, the left variant otherwise.
                        lineBgResource = myMessage ? R.drawable.et_shape_line_right : R.drawable.et_shape_line_left;
                        int textColor = getContext().getResources().getColor(R.color.et_message_reply_header_text_color);
                        tvReplyHeaderPrefix.setTextColor(textColor);
                        tvReplyHeaderSuffix.setTextColor(textColor);
                        tvReplyHeaderPrefix.setText(" \u201c" + message.replyMessage.sender.getName());
                        tvReplyHeaderSuffix.setText(" " + DateTimeUtils.getDateTimeDisplay(message.replyMessage.time));
                        tvReplyContent.setVisibility(VISIBLE);
                        tvReplyContent.setText(replySpannableString);
                    } else {
                        lineBgResource = myMessage ? R.drawable.et_shape_dash_line_right : R.drawable.et_shape_dash_line_left;
                        final int textColor = getContext().getResources().getColor(R.color.et_message_reply_content_text_color);
                        tvReplyHeaderPrefix.setTextColor(textColor);
                        tvReplyHeaderSuffix.setTextColor(textColor);
                        tvReplyHeaderPrefix.setText(TextUtils.concat("「 " + message.replyMessage.sender.getName() + ": ", replySpannableString));
                        tvReplyHeaderSuffix.setText(" 」");
                        tvReplyContent.setVisibility(GONE);
                    }
                    tvLine.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), lineBgResource));

                    // The prefix is reset to its inflated width and the header measured; the
                    // prefix is then measured at wrap_content and shrunk only if its natural width
                    // is smaller. E.g. inflated 300px with natural 180px gives 180px, while
                    // natural 400px stays at 300px.
                    tvReplyHeaderPrefix.getLayoutParams().width = replyHeaderPrefixWidth;
                    replyHeaderLayout.measure(widthSpace, 0);

                    int originHeaderPrefixWidth = tvReplyHeaderPrefix.getMeasuredWidth();
                    ViewGroup.LayoutParams headerPFwd = tvReplyHeaderPrefix.getLayoutParams();
                    tvReplyHeaderPrefix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvReplyHeaderPrefix.measure(widthSpace, 0);
                    int headerPrefixFWC = tvReplyHeaderPrefix.getMeasuredWidth();
                    if (headerPrefixFWC < originHeaderPrefixWidth) {
                        headerPFwd.width = headerPrefixFWC;
                    }
                    tvReplyHeaderPrefix.setLayoutParams(headerPFwd);

                    // Header width from the measurement taken before the prefix was shrunk.
                    int headerWidth = replyHeaderLayout.getMeasuredWidth();
                    tvReplyContent.measure(widthSpace, 0);
                    int replyContentWidth = tvReplyContent.getMeasuredWidth();
                    // Bubble width is the widest of text, header and reply text; e.g. 200, 320 and
                    // 150 give 320.
                    lp.width = Math.max(Math.max(contentWidth, headerWidth), replyContentWidth);
                    tvContent.setLayoutParams(lp);

                    // The line is zeroed before measuring tvLayout so its old width cannot inflate
                    // the result, then set to that measured width.
                    ViewGroup.LayoutParams paramsLine = tvLine.getLayoutParams();
                    paramsLine.width = 0;
                    tvLayout.measure(widthSpace, 0);
                    paramsLine.width = tvLayout.getMeasuredWidth();
                    tvLine.setLayoutParams(paramsLine);
                }
            }
            break;
            case 2: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(VISIBLE);
                ivVideoPlayer.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                txtImgContent.setVisibility(GONE);
                ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                // Width is dp2px(imgWidth) clamped between min and max, and height keeps the
                // aspect ratio. E.g. imgWidth 100, imgHeight 150 at density 3 with max 442: 300px
                // wide, 150 * 300 / 100 = 450px high.
                params.width = Math.min(maxImgWidth, Math.max(DensityUtils.dp2px(message.imgWidth), minImgWidth));
                params.height = (int) (message.imgHeight * params.width / message.imgWidth);

                if (!TextUtils.isEmpty(message.fileId)) {
                    imgContent.setImageURI(TalriLiaClient.getFileUrlGenerator().getImageThumbnailUrl(message.fileId));
                } else if (message.file != null) {
                    imgContent.setController(Fresco.newDraweeControllerBuilder().setUri("file://" + message.file.toString()).build());
                } else {
                    imgContent.setImageResource(R.drawable.et_ic_image_default);
                }

                imgContent.setLayoutParams(params);
                // Clears the overlay that the video case puts on this shared view; progress 0 to
                // 100 maps to 0 to 1, e.g. 45 becomes 0.45.
                imgContent.getHierarchy().setOverlayImage(null);
                imgContent.getHierarchy().setProgress(message.progress / 100.f, false);
                imgContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImageClick(v, message);
                        }
                    }
                });
            }
            break;
            case 3: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(VISIBLE);
                locationContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                // The voice panel binds itself from the message; no message-click listener is set
                // on it here.
                voiceContent.setMessage(message);
                txtImgContent.setVisibility(GONE);
            }
            break;
            case 4: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                fileContent.setVisibility(VISIBLE);
                entityContent.setVisibility(GONE);
                txtImgContent.setVisibility(GONE);
                // The file icon is loaded from the entityIcon URI and the size is formatted by
                // FileUtils from fileLength bytes.
                fileIcon.setImageURI(message.entityIcon);
                fileName.setText(message.entityName);
                fileLength.setText(FileUtils.byte2FitMemorySize(message.fileLength));
            }
            break;
            case 5: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(VISIBLE);
                fileContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                txtImgContent.setVisibility(GONE);
                tvLocationTitle.setText(message.locationTitle);
                tvLocationDetail.setText(message.locationContent);
                imgLocation.setImageURI(message.locationImg);
            }
            break;
            case 7: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(VISIBLE);
                ivVideoPlayer.setVisibility(VISIBLE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                txtImgContent.setVisibility(GONE);
                // Same image view as type 2, with a media overlay and a play icon on top.
                imgContent.getHierarchy().setOverlayImage(getResources().getDrawable(R.drawable.et_media_overlay));
                ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                params.width = Math.min(maxImgWidth, Math.max(DensityUtils.dp2px(message.imgWidth), minImgWidth));
                params.height = (int) (message.imgHeight * params.width / message.imgWidth);
                if (!TextUtils.isEmpty(message.fileId)) {
                    imgContent.setImageURI(Uri.parse(TalriLiaClient.getFileUrlGenerator().getVideoThumbnail(message.fileId)));
                } else if (message.file != null) {
                    // Local videos use a cached thumbnail keyed by file path; on a miss a
                    // MICRO_KIND thumbnail is made and cached, so rebinding the row does not
                    // decode again.
                    String key = message.file.getPath();
                    Bitmap bitmap = CacheUtils.getCachedVideoThumbnail(key);
                    if (bitmap == null) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(message.file.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                        CacheUtils.cacheVideoThumbnail(key, bitmap);
                    }
                    imgContent.setImageBitmap(bitmap);
                } else {
                    // With neither a file id nor a local file, a fixed 200dp square replaces the
                    // computed size.
                    params.width = DensityUtils.dp2px(200);
                    params.height = DensityUtils.dp2px(200);
                    imgContent.setImageResource(R.drawable.et_ic_image_default);
                }
                imgContent.setLayoutParams(params);
                imgContent.getHierarchy().setProgress(message.progress / 100.f, false);
                imgContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onVideoClick(v, message);
                        }
                    }
                });
            }
            break;
            case 8: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                entityContent.setVisibility(VISIBLE);
                txtImgContent.setVisibility(GONE);
                entityIcon.setImageURI(message.entityIcon);
                tvEntityType.setText(message.entityType);
                tvEntityName.setText(message.entityName);
            }
            break;
            case 10:
            case 11:
            case 14: {
                // Only the shake text is set; visibility was already switched above through
                // shakeLayout and contentLayout.
                tvShake.setText(message.content);
            }
            break;
            case 6: {
                tvLayout.setVisibility(GONE);
                imgLayout.setVisibility(GONE);
                voiceContent.setVisibility(GONE);
                locationContent.setVisibility(GONE);
                fileContent.setVisibility(GONE);
                entityContent.setVisibility(GONE);
                txtImgContent.setVisibility(VISIBLE);
                txtImgTitle.setText(message.txtImgTitle);
                txtImgSubtitle.setText(message.txtImgSubtitle);
                // The text-image card loads the full image URL for fileId, not a thumbnail.
                txtImg.setImageURI(Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageOriginUrl(message.fileId)));
            }
            break;
        }
    }

    /**
     * Called from the constructor before subclass fields are initialized, so implementations must
     * not rely on their own instance state. The layout must contain every id looked up in init,
     * with contentLayout and tvContent inside a RelativeLayout.
     */
    protected abstract int getInflateLayout();

    /**
     * Converts emoji codes in the text to image spans through the shared EmojiConversionUtil,
     * passing a fixed 15 as the size argument.
     */
    private SpannableString getReadableEmoji(String source) {
        return EmojiConversionUtil.getInstace(getContext()).getExpressionString(getContext(), source,
                15);
    }

    /**
     * True when the whole content is an HTTP URL according to Utility.isHttpUrl; only then is a
     * preview fetched.
     */
    private boolean pureUrl(String content) {
        return Utility.isHttpUrl(content);
    }

    /**
     * Each regex match becomes a ClickableSpan that captures its own URL string, opens it through
     * the global MessageContentListener if one is set, and draws in atLinkColor without an
     * underline.
     */
    private void getReadableUrl(SpannableString source) {
        Matcher matcher = urlPattern.matcher(source.toString());
        while (matcher.find()) {
            final String url = matcher.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MessageContentListener listener = TalriLia.getMessageContentListener();
                    if (listener != null) {
                        listener.onUrlClick(getContext(), url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(atLinkColor);
                    ds.setUnderlineText(false);
                }
            };
            source.setSpan(clickableSpan, matcher.start(), matcher.end(),
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Null or empty lists are skipped. Type "1" targets get a clickable span reporting the target
     * to the global listener; other targets get only a color span, so they are not tappable.
     */
    private void getReadableAtLink(SpannableString source, List<AtLink> atLinks) {
        if (atLinks == null || atLinks.isEmpty()) {
            return;
        }
        for (final AtLink atLink : atLinks) {
            if ("1".equals(atLink.atTarget.type)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        MessageContentListener listener = TalriLia.getMessageContentListener();
                        if (listener != null) {
                            listener.onAtTargetClick(getContext(), atLink.atTarget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(myMessage ? Color.WHITE : colorPrimary);
                        ds.setUnderlineText(false);
                    }
                };
                source.setSpan(clickableSpan, atLink.start, atLink.end,
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(myMessage ? Color.WHITE : Color.parseColor("#666666"));
                source.setSpan(colorSpan, atLink.start, atLink.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Cancels any pending preview so its callback does not run for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        textCrawler.cancel();
    }

    /**
     * Callbacks for taps and read tracking; every call site checks for a null listener first.
     */
    public interface MessageViewListener {

        void onAvatarClick(View v, UIMessage message);

        /**
         * The return value becomes the avatar's long-click result, so true consumes the press.
         */
        boolean onAvatarLongClick(View v, UIMessage message);

        void onReadStatusClick(View v, UIMessage message);

        void onMessageResend(View v, UIMessage message);

        void onImageClick(View v, UIMessage message);

        void onVideoClick(View v, UIMessage message);

        void onReplyContentClick(View v, UIMessage message);

        /**
         * Called from setMessage for an unread message from another, non-helper user.
         */
        void onMessageMarkRead(UIMessage message);

        void onMessageClick(View v, UIMessage message);

        void onRevokeMsgReEdit(View v, UIMessage message);

    }

}
