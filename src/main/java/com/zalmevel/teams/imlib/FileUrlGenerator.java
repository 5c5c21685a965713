/*
 * Base URL generator whose five getters all return an empty string for any key.
 * DefaultFileUrlGenerator overrides them to build real URLs.
 */
package com.zalmevel.teams.imlib;

public class FileUrlGenerator {
    public String getFileUrl(String FileKey){return "";}
    public String getImageThumbnailUrl(String FileKey){return "";}
    public String getImageLargeUrl(String FileKey){return "";}
    public String getImageOriginUrl(String FileKey){return "";}
    public String getVideoThumbnail(String FileKey){return "";}
}
