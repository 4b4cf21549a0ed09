/*
 * Base for server responses: subclasses supply the result map and error class; error fields are
 * public.
 */
package com.melriro.core;

import java.util.HashMap;

public abstract class GlassesonBaseResponse {
    public String error_type;
    public String error_msg;

    public abstract HashMap<String, Object> getResults();

    public abstract IGlassesOnErrors getGlassesOnErrorClass();
}
