// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
package com.megvii.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

/** What a passed check hands over: the delta of the session and its images ("image_best", "image_env"). */
public class FaceIDDataStruct {
    public String delta = "";
    public Map<String, byte[]> images = new HashMap<String, byte[]>();
}
