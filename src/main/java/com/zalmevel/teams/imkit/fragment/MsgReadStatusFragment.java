/*
 * Lists the read status of a group message. initFragment reads the group type, group id and
 * message id from the Uri and asks TalriLiaClient for the read-status details. The result is
 * sorted and copied into readStatusList, which the adapter displays. Errors are shown as a
 * message, and item taps go to an optional MsgReadStatusBehaviorListener.
 */
package com.zalmevel.teams.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.adapter.MsgReadStatusAdapter;
import com.zalmevel.teams.imkit.listener.MsgReadStatusBehaviorListener;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.ReadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgReadStatusFragment extends UriFragment implements BaseQuickAdapter.OnItemClickListener {
    private List<ReadStatus> readStatusList = new ArrayList<>();
    private MsgReadStatusAdapter mAdapter = new MsgReadStatusAdapter(readStatusList);

    private MsgReadStatusBehaviorListener mBehaviorListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_read_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.et_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // The base call comes after the RecyclerView and adapter are set up, so anything it
        // triggers finds them in place.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            // The "group_type" query parameter must be a number; Integer.parseInt throws
            // otherwise.
            int chatType = Integer.parseInt(uri.getQueryParameter("group_type"));
            getGroupMsgReadStatusDetail(chatType, uri.getQueryParameter("group_id"), uri.getQueryParameter("msg_id"));
        }
    }

    public void setBehaviorListener(MsgReadStatusBehaviorListener behaviorListener) {
        this.mBehaviorListener = behaviorListener;
    }

    private void getGroupMsgReadStatusDetail(int chatType, String targetId, String messageId) {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getGroupMsgReadStatusDetail(chatType, targetId, messageId, new ResultCallback<List<ReadStatus>>() {
            @Override
            public void onSuccess(List<ReadStatus> result) {
                // Cleared before the check, so a null or empty result leaves an empty list on
                // screen.
                readStatusList.clear();
                if (result != null && !result.isEmpty()) {
                    // order by status first, then by time ascending
                    Collections.sort(result, new Comparator<ReadStatus>() {
                        @Override
                        public int compare(ReadStatus o1, ReadStatus o2) {
                            // Entries with equal status and equal time compare as 0. For example,
                            // (status 0, time 9) sorts before (status 1, time 5), and (status 1,
                            // time 3) sorts before (status 1, time 7).
                            if (o1.status == o2.status) {
                                if (o1.time == o2.time) {
                                    return 0;
                                }

                                return o1.time < o2.time ? -1 : 1;
                            }
                            return o1.status - o2.status;
                        }
                    });
                    readStatusList.addAll(result);
                }
                // Notified even when the result is empty, so old rows disappear.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorMsg error) {
                showMessage(error.getErrorMsg());
            }
        }));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mBehaviorListener != null) {
            // Takes the item from this fragment's adapter; with no listener set, taps do nothing.
            mBehaviorListener.onReadStatusClick(mAdapter.getItem(position));
        }
    }
}
