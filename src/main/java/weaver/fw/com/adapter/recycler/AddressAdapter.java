/*
 * Flattens an organisation tree into a RecyclerView list. mDatas holds the rows in display order,
 * and levels records each row's depth, which drives both indentation and the range of rows removed
 * when a department closes. Opening a department inserts its children, plus the open descendants
 * below them, right after it; the children are fetched from OrganizationActivity the first time.
 * Closing removes every following row deeper than the department. In selected mode, a person tap
 * passes limit checks and, for some selection types, server checks before togglePerson updates
 * HrmManager and, for type "3", the resend conversations; a department's checkbox calls
 * toggleDept.
 */
package weaver.fw.com.adapter.recycler;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.functions.Consumer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.OrganizationActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The organisation tree as one list: departments (view type 0) that open and close in place, and
 * people (view type 1, PersonNode). In selected mode a tap picks or drops a person in the shared
 * selection (HrmManager) within maxSelect; in the full organisation a whole department may be
 * picked. Otherwise a tap on a person opens the person card.
 */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view types inflate the same address_node_item layout; Holder.bind tells them apart by
     * whether the node is a PersonNode.
     */
    private static final int TYPE_DEPT = 0;
    private static final int TYPE_PERSON = 1;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Node> mDatas;
    private final String server;
    private final String companyName;
    private final boolean isSelectedMode;
    private final boolean isSingleMode;
    private final String corpid;
    private final boolean isOrganization;
    private final AddressSelectedChangeListener addressSelectedChangeListener;
    /**
     * Not final because clickPerson overwrites it for selection type "3" with the configured
     * resend limit, or 10.
     */
    private int maxSelect;
    private final boolean isMysub;
    /** Search results: people only, shown with their department. */
    private final boolean isSearch;
    /** The depth of each shown node, counted from the first rows. */
    private final Map<Node, Integer> levels = new IdentityHashMap<>();
    private String selectedType;
    private String searchKey;
    private OnScrollToListener onScrollToListener;

    public AddressAdapter(Context context, List<Node> datas, String server, String companyName, boolean isSelectedMode,
                          boolean isSingleMode, String corpid, Boolean isOrganization,
                          AddressSelectedChangeListener addressSelectedChangeListener, int maxSelect, boolean isMysub) {
        this(context, false, datas, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization,
                addressSelectedChangeListener, maxSelect, isMysub);
    }

    public AddressAdapter(Context context, boolean isSearch, List<Node> datas, String server, String companyName,
                          boolean isSelectedMode, boolean isSingleMode, String corpid, Boolean isOrganization,
                          AddressSelectedChangeListener addressSelectedChangeListener, int maxSelect, boolean isMysub) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isSearch = isSearch;
        // A null list becomes an empty one. A non-null list is used as given, so the caller's list
        // and this adapter's rows change together.
        this.mDatas = datas == null ? new ArrayList<Node>() : datas;
        this.server = server;
        this.companyName = companyName;
        this.isSelectedMode = isSelectedMode;
        this.isSingleMode = isSingleMode;
        this.corpid = corpid;
        this.isOrganization = isOrganization != null && isOrganization;
        this.addressSelectedChangeListener = addressSelectedChangeListener;
        this.maxSelect = maxSelect;
        this.isMysub = isMysub;
        // Sets depths for the first rows: a node whose parent appeared earlier in the list gets
        // the parent's depth plus one, otherwise 0. This needs each parent before its children;
        // for example, [A, B under A, C under B] gives depths 0, 1, 2, but if B came before A it
        // would get 0.
        for (Node node : mDatas) {
            Integer parentLevel = node.parent == null ? null : levels.get(node.parent);
            levels.put(node, parentLevel == null ? 0 : parentLevel + 1);
        }
    }

    /** The shown rows, the adapter's own list (not a copy). */
    public List<Node> getDatas() {
        return mDatas;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    /** The search words, drawn in colour in the names. */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position) instanceof PersonNode ? TYPE_PERSON : TYPE_DEPT;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.address_node_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(mDatas.get(position));
    }

    /**
     * A tap on a row. A department opens (its people and sub-departments follow it, fetched the first
     * time) or closes; isInit opens it without moving the list. A person is picked or dropped in
     * selected mode, else the person card opens.
     */
    public void clickNode(final Node node, final int position, final boolean isInit) {
        // People and leaf departments never open, and a tap on a leaf department does nothing.
        if (node instanceof PersonNode || node.isLeaf) {
            if (node instanceof PersonNode) {
                clickPerson((PersonNode) node, position);
            }
            return;
        }
        if (node.isExpand) {
            // isInit only opens, so a department that is already open is left as it is.
            if (isInit) {
                return;
            }
            node.isExpand = false;
            int count = 0;
            int level = levelOf(node);
            // Removes the run of rows right after the department that are deeper than it, which
            // are exactly its shown descendants; the first row at its own depth or shallower ends
            // the run. For example, at position 2 with depth 1 and following rows of depth 2, 3,
            // 2, 1, three rows go. Their depths are dropped from levels as well.
            while (position + 1 < mDatas.size() && levelOf(mDatas.get(position + 1)) > level) {
                levels.remove(mDatas.remove(position + 1));
                count++;
            }
            // The department row is redrawn so its arrow flips, and then the removed range is
            // announced.
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
            return;
        }
        // Children already loaded are reused. Otherwise they are fetched only when the host is
        // OrganizationActivity; under any other context, a department without children does
        // nothing.
        if (node.children != null && !node.children.isEmpty()) {
            expand(node, position, node.children, isInit);
        } else if (context instanceof OrganizationActivity) {
            final OrganizationActivity activity = (OrganizationActivity) context;
            EMobileTask.doAsync(activity, null, null, new Callable<List<Node>>() {
                @Override
                public List<Node> call() {
                    return activity.getDataFromServer(node);
                }
            }, new Callback<List<Node>>() {
                @Override
                public void onCallback(List<Node> children) {
                    // The fetched list is kept on the node, so the next opening skips the request.
                    // The position is looked up again because rows may have moved while the
                    // request ran. If the node is no longer shown, or nothing came back, the
                    // department stays closed.
                    node.children = children;
                    int index = mDatas.indexOf(node);
                    if (index >= 0 && children != null && !children.isEmpty()) {
                        expand(node, index, children, isInit);
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {
                    // A failed fetch only prints the trace, and the department stays closed.
                    e.printStackTrace();
                }
            });
        }
    }

    private void expand(Node node, int position, List<Node> children, boolean isInit) {
        node.isExpand = true;
        List<Node> shown = new ArrayList<>();
        // Children go one level below the department. addShown also brings along the rows of any
        // child left open, so a reopened subtree looks as it did before.
        addShown(children, levelOf(node) + 1, shown);
        mDatas.addAll(position + 1, shown);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, shown.size());
        // Scrolling is skipped for isInit openings so that setup does not move the list.
        if (!isInit && onScrollToListener != null) {
            onScrollToListener.scrollTo(position);
        }
    }

    /** The children, each followed by its own shown rows when it is open. */
    private void addShown(List<Node> children, int level, List<Node> shown) {
        for (Node child : children) {
            levels.put(child, level);
            shown.add(child);
            // Recursion follows only open children whose own children are loaded, so it goes
            // exactly as deep as the open subtree.
            if (child.isExpand && child.children != null && !child.children.isEmpty()) {
                addShown(child.children, level + 1, shown);
            }
        }
    }

    private int levelOf(Node node) {
        Integer level = levels.get(node);
        return level == null ? 0 : level;
    }

    private void clickPerson(final PersonNode person, final int position) {
        if (!isSelectedMode) {
            WeaverUtil.openPersonCard(context, server, person);
            return;
        }
        // A person marked forbidCancle can be neither picked nor dropped.
        if (person.forbidCancle) {
            return;
        }
        int selectCount = HrmManager.getManager().getSelectCount();
        // For resends, the limit and the count come from elsewhere. The limit is
        // config.resend_max_count when positive, else 10, and the count is the number of resend
        // conversations already chosen rather than the HrmManager count.
        if ("3".equals(selectedType)) {
            if (WeaverApplication.config != null && WeaverApplication.config.resend_max_count > 0) {
                maxSelect = WeaverApplication.config.resend_max_count;
            } else {
                maxSelect = 10;
            }
            selectCount = RongContext.getInstance().getResendSelectCons().size();
        }
        // The limit blocks only new picks; a checked person always gets past this check to be
        // dropped. For example, with maxSelect 10 and 10 chosen, an unchecked person is refused
        // while a checked one can still be removed.
        if (!person.isChecked && selectCount >= maxSelect) {
            if ("3".equals(selectedType)) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context, "out_of_send_conversation") + " " + maxSelect + "\uff01");
            } else {
                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "over_max"));
            }
            return;
        }
        // Picking (not dropping) someone for a discussion ("2"), a resend ("3") or a Ding ("4")
        // waits for the server's checks; a refusal leaves the row as it is.
        final ReplaySubject<PersonNode> subject = ReplaySubject.create();
        // A drop, or a pick for any type other than 2, 3 or 4, passes at once. Type 2 asks only
        // for the user-data check and type 4 only for the blacklist check. Type 3 runs the
        // blacklist request and then the user-data request, and the latter's answer decides.
        if (person.isChecked || (!"2".equals(selectedType) && !"3".equals(selectedType) && !"4".equals(selectedType))) {
            subject.onNext(person);
            subject.onComplete();
        } else if ("2".equals(selectedType)) {
            CommonRequest.getUserDatafromServer(context, person.id, new GateCallback(subject, person));
        } else {
            CommonRequest.getUserIsInBlackList(context, person.id, new CommonRequestCallback<Boolean, Throwable>() {
                @Override
                public void onSuccess(Boolean ok) {
                    if ("4".equals(selectedType)) {
                        new GateCallback(subject, person).onSuccess(ok);
                    } else {
                        CommonRequest.getUserDatafromServer(context, person.id, new GateCallback(subject, person));
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    subject.onComplete();
                    ActivityUtil.DisplayToast(context, throwable.getMessage());
                }
            });
        }
        // A ReplaySubject replays to late subscribers, so the immediate path, which emits before
        // this subscribe, still reaches togglePerson; a completion with nothing emitted means no
        // toggle. The position captured at the tap is used even when the answer arrives later.
        subject.subscribe(new Consumer<PersonNode>() {
            @Override
            public void accept(PersonNode node) {
                togglePerson(node, position);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        });
    }

    private void togglePerson(PersonNode person, int position) {
        person.isChecked = !person.isChecked;
        notifyItemChanged(position);
        // The resend conversation's target id is the person's id and RongContext.getRyudid()
        // joined by "|", built the same way for adding and for removing.
        String target = person.id + "|" + RongContext.getRyudid();
        if (person.isChecked) {
            HrmManager.getManager().add(person.id, person);
            if ("3".equals(selectedType)) {
                Conversation conversation = new Conversation();
                conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                conversation.setTargetId(target);
                conversation.setConversationTitle(person.name);
                UIConversation uiConversation = UIConversation.obtain(conversation, false);
                uiConversation.setSelect(true);
                RongContext.getInstance().addUICon(uiConversation);
            }
        } else {
            HrmManager.getManager().remove(person.id);
            if ("3".equals(selectedType)) {
                Conversation conversation = new Conversation();
                conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                conversation.setTargetId(target);
                RongContext.getInstance().removeUICon(UIConversation.obtain(conversation, false));
            }
        }
        if (addressSelectedChangeListener != null) {
            addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
        }
        // In single mode, each toggle confirms the selection at once through
        // ActivityUtil.selectHrSure.
        if (isSingleMode && context instanceof Activity) {
            ActivityUtil.selectHrSure((Activity) context);
        }
    }

    /** Picks or drops a whole department (full organisation, selected mode); a picked one stays closed. */
    private void toggleDept(Node node, int position) {
        if (node.forbidCancle) {
            return;
        }
        // Picked departments are held in HrmManager's selected-parent map, keyed by node id.
        Map<String, Node> selectedParents = HrmManager.getManager().getSelectedParentNode();
        if (node.isChecked) {
            node.isChecked = false;
            selectedParents.remove(node.id);
        } else {
            int members = 0;
            // total_count is parsed as the head count. A null, empty or non-numeric value counts
            // as 0, so such a department always fits. For example, with 7 selected and maxSelect
            // 10, a total_count of "4" gives 11 and is refused, while "3" gives 10 and passes.
            try {
                members = Integer.parseInt(node.total_count);
            } catch (NumberFormatException e) {
                // a department of unknown size counts nobody
            }
            if (HrmManager.getManager().getSelectCount() + members > maxSelect) {
                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "over_max"));
                return;
            }
            // An open department is closed first through clickNode, because once it is picked, a
            // tap on its row no longer opens or closes it.
            if (node.isExpand) {
                clickNode(node, position, false);
            }
            node.isChecked = true;
            selectedParents.put(node.id, node);
        }
        HrmManager.getManager().setIsDataChanged(true);
        notifyItemChanged(position);
        if (addressSelectedChangeListener != null) {
            addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
        }
    }

    /** Lets the pick through when the server answers true; else ends it with no pick. */
    private static class GateCallback implements CommonRequestCallback<Boolean, Throwable> {
        private final ReplaySubject<PersonNode> subject;
        private final PersonNode person;

        GateCallback(ReplaySubject<PersonNode> subject, PersonNode person) {
            this.subject = subject;
            this.person = person;
        }

        @Override
        public void onSuccess(Boolean ok) {
            // A null or false answer completes with nothing emitted, as a failure does, so the row
            // is left as it was.
            if (ok != null && ok) {
                subject.onNext(person);
            }
            subject.onComplete();
        }

        @Override
        public void onFail(Throwable throwable) {
            subject.onComplete();
        }
    }

    /**
     * Holds the views of one address_node_item row for either a person or a department. bind sets
     * padding, background, visibilities and the checkbox listener on every call because holders
     * are reused.
     */
    class Holder extends RecyclerView.ViewHolder {
        final ImageView checkBox;
        final ImageView expandImg;
        final View personHead;
        final AsyncImageView ivHeader;
        final RoundText headText;
        final TextView name;
        final TextView position;
        final TextView deptment;

        Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            expandImg = itemView.findViewById(R.id.expand_img);
            personHead = itemView.findViewById(R.id.person_head);
            ivHeader = itemView.findViewById(R.id.ivHeader);
            headText = itemView.findViewById(R.id.head_text);
            name = itemView.findViewById(R.id.node_name_view);
            position = itemView.findViewById(R.id.positon);
            deptment = itemView.findViewById(R.id.deptment);
        }

        void bind(final Node node) {
            // The left padding is 15dp per level plus one, in pixels; on a density-2 screen, a
            // depth-1 row gets 2 × 15 × 2 = 60 px.
            int indent = (int) (15 * context.getResources().getDisplayMetrics().density);
            itemView.setPadding(indent * (1 + levelOf(node)), itemView.getPaddingTop(), itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
            // The background is cleared on each bind so the grey of a forbidCancle row does not
            // stay on a reused holder.
            itemView.setBackground(null);
            if (node instanceof PersonNode) {
                bindPerson((PersonNode) node);
            } else {
                bindDept(node);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, because rows shift as
                    // departments open and close; a holder no longer in the adapter ignores the
                    // tap.
                    int index = getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (!(node instanceof PersonNode) && node.isChecked && isSelectedMode && isOrganization) {
                        // a department picked whole does not open
                        return;
                    }
                    clickNode(node, index, false);
                }
            });
        }

        private void bindPerson(PersonNode person) {
            expandImg.setVisibility(View.GONE);
            personHead.setVisibility(View.VISIBLE);
            String showName = person.name;
            // With a search key, the name goes through MessageUtils.matcherSearchTitle with the
            // blue colour and the key.
            if (StringUtil.isEmpty(searchKey)) {
                name.setText(showName);
            } else {
                name.setText(MessageUtils.matcherSearchTitle(ContextCompat.getColor(context, R.color.blue), showName, searchKey));
            }
            position.setText(person.position);
            position.setVisibility(StringUtil.isNotEmpty(person.position) ? View.VISIBLE : View.GONE);
            // The department line shows only for search results that have topSubAndDept.
            String dept = isSearch && StringUtil.isNotEmpty(person.topSubAndDept) ? person.topSubAndDept : null;
            deptment.setText(dept);
            deptment.setVisibility(dept != null ? View.VISIBLE : View.GONE);
            // A person with a media_id gets the server's picture. Otherwise the head is a coloured
            // text showing show_name, or the name when show_name is empty.
            if (StringUtil.isNotEmpty(person.media_id)) {
                headText.setVisibility(View.GONE);
                ivHeader.setVisibility(View.VISIBLE);
                ivHeader.setAvatar(server + "/api/media/get?media_id=" + person.media_id, R.drawable.rc_default_portrait);
            } else {
                ivHeader.setVisibility(View.GONE);
                headText.setVisibility(View.VISIBLE);
                headText.setText(StringUtil.isNotEmpty(person.show_name) ? person.show_name : showName);
                headText.setBackgroundColor(person.show_color);
            }
            if (isSelectedMode) {
                checkBox.setVisibility(View.VISIBLE);
                // A person's checkbox is display-only, with its listener and clickability cleared,
                // so a tap falls through to the row and goes through clickPerson.
                checkBox.setOnClickListener(null);
                checkBox.setClickable(false);
                // People marked forbidCancle always show as picked.
                checkBox.setImageResource(person.isChecked || person.forbidCancle
                        ? R.drawable.chat_item_select_on : R.drawable.chat_item_select_off);
                if (person.forbidCancle) {
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.pop_bg_grey));
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        private void bindDept(final Node node) {
            personHead.setVisibility(View.GONE);
            deptment.setVisibility(View.GONE);
            position.setVisibility(View.GONE);
            expandImg.setVisibility(View.VISIBLE);
            expandImg.setImageResource(node.isExpand ? R.drawable.arrow_up_weaver : R.drawable.arrow_dow_weaver);
            String title = node.name;
            if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
                title = node.name + "(" + node.total_count + ")";
            }
            name.setText(title);
            // Department checkboxes appear only for multi-select over the full organisation; in
            // every other case the listener is cleared and the box hidden.
            if (isSelectedMode && isOrganization && !isSingleMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(true);
                checkBox.setImageResource(node.isChecked ? R.drawable.chat_item_select_on : R.drawable.chat_item_select_off);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            toggleDept(node, index);
                        }
                    }
                });
            } else {
                checkBox.setOnClickListener(null);
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
