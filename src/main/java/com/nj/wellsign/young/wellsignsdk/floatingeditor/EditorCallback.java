package com.nj.wellsign.young.wellsignsdk.floatingeditor;

public interface EditorCallback {
}
