/*
 * Carries the client configuration's algorithm section as an untyped JSON object for callers to
 * read by key.
 */
package com.veldavan.face.config;

import com.alibaba.fastjson.JSONObject;

/** The client config, read with JSON.parseObject(json, AndroidClientConfig.class). */
public class AndroidClientConfig {

    /**
     * Keeps nested settings unparsed, e.g. a near_far object holding a faceRegionTolerance array.
     */
    private JSONObject algorithm;

    public JSONObject getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(JSONObject algorithm) {
        this.algorithm = algorithm;
    }
}
