package com.nj.wellsign.young.wellsignsdk.view;

public class HorizontalListView extends android.widget.AdapterView<android.widget.ListAdapter> {
}
