/*
 * Contract for objects that can render themselves as an org.json JSONObject.
 */
package com.by.kp;

import org.json.JSONObject;

public interface JSONConvertable {
    public JSONObject toJSON();
}
