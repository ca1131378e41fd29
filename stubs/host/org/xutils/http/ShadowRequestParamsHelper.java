/*
 * Stand-in for the device's boot class loader as xUtils sees it. RequestParamsHelper.parseJSONObject
 * takes a value whose class has String's class loader (on a device: every framework class, org.json
 * among them) as it is, and turns any other object into a JSONObject of its fields. Under
 * Robolectric the framework's org.json classes come from the sandbox class loader instead, so a
 * JSONArray put into RequestParams came out as its fields. This shadow takes framework values as
 * they are, as on a device, and leaves every other value to xUtils.
 * Use: @Config(shadows = ShadowRequestParamsHelper.class, instrumentedPackages = "org.xutils.http")
 */
package org.xutils.http;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(className = "org.xutils.http.RequestParamsHelper", isInAndroidSdk = false)
public class ShadowRequestParamsHelper {

    @Implementation
    protected static Object parseJSONObject(Object value) {
        String type = value == null ? "" : value.getClass().getName();
        if (type.startsWith("org.json.") || type.startsWith("android.")) {
            return value;
        }
        return reflector(HelperReflector.class).parseJSONObject(value);
    }

    @ForType(className = "org.xutils.http.RequestParamsHelper")
    interface HelperReflector {
        @Static
        @Direct
        Object parseJSONObject(Object value);
    }
}
