package com.nj.wellsign.young.quill;

public class HandWriterView extends android.view.View {
}
