/*
 * Subclass of the androidx FileProvider that adds no behavior of its own.
 */
package com.zalmevel.teams.imkit.provider;

import androidx.core.content.FileProvider;

public class IMKitFileProvider extends FileProvider {

    public IMKitFileProvider() {
        super();
    }

}
