// Stand-in for the flow layout library's TagAdapter (com.zhy.view.flowlayout): the tags of a TagFlowLayout and
// which of them start selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this.datas = new ArrayList<>(Arrays.asList(datas));
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }

    public void setSelectedList(int... positions) {
        // Adds to the positions already set and does not redraw, unlike the library, whose version
        // replaces the set and notifies the layout.
        for (int p : positions) checkedPositions.add(p);
    }

    public void setSelectedList(Set<Integer> positions) {
        checkedPositions.clear();
        if (positions != null) checkedPositions.addAll(positions);
    }

    Set<Integer> getPreCheckedList() {
        return checkedPositions;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void notifyDataChanged() {
        if (layout != null) layout.onChanged();
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
