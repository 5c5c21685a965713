package com.nj.wellsign.young.wellsignsdk.floatingeditor;

public class EditorHolder {
}
