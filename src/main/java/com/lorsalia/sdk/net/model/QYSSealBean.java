package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * Payload of the seal server's answer, parsed from its JSON.
 */
public class QYSSealBean implements Serializable {
}
