// Stand-in for the online-config service's listener: told the online parameters as one object.
package com.a.a.a;

import org.json.JSONObject;

public interface a_2 {

    void a(JSONObject data);
}
