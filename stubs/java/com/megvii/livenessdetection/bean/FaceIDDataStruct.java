// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection.bean.FaceIDDataStruct): not served here.
package com.megvii.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

public class FaceIDDataStruct {
    public String delta;
    public Map<String, byte[]> images = new HashMap<>();
}
