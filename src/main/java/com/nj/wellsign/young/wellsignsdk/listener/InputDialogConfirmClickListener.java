package com.nj.wellsign.young.wellsignsdk.listener;

public interface InputDialogConfirmClickListener {
}
