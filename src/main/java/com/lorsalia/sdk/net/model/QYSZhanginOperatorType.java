package com.lorsalia.sdk.net.model;

/**
 * What the seal-use screen records: a photo per stamp, or a video of a cross-seal.
 */
public enum QYSZhanginOperatorType {
    CAMERA, VIDEO
}
