package com.zalmevel.platform.listener;

import java.util.Map;

/**
 * Receives the entry picked in a selection dialog.
 */
public interface SelectedListener {

    void callBack(Map<String, String> selectMap);
}
