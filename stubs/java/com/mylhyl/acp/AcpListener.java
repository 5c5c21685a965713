// Stand-in for the permissions helper library "acp" (com.mylhyl.acp): only the members this program calls.
package com.mylhyl.acp;

import java.util.List;

/**
 * Told the outcome of a permission request.
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
