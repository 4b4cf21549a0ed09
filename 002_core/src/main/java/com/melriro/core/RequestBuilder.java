/*
 * Collects the parts of a Volley request through chained setters and builds a BaseRequest from
 * them. The body comes from an object constructed by reflection from a session id, and optionally
 * an images string, then serialised with Gson. The URL is a plain join of a base URL and a path.
 * Headers given to setHeaders stay in a map that the built request merges into its own headers
 * whenever Volley asks for them. Setters may be called in any order before build, and a later call
 * overwrites an earlier value.
 */
package com.melriro.core;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class RequestBuilder implements IBuilder<BaseRequest> {

    private String url;
    private String body;
    /**
     * Gson target type for the response, BaseResponse unless setResponseClass is called.
     */
    private Class responseClass = BaseResponse.class;
    private Response.Listener listener;
    private Response.ErrorListener errorListener;
    private Gson mGson;
    /**
     * Empty string until setUserId is called, then passed as is to BaseRequest.
     */
    private String userId = "";
    private int method;
    /**
     * Created by the first setHeaders call; stays null when no extra header is set.
     */
    private Map<String, String> extraHeaders;


    public RequestBuilder() {
        mGson = new Gson();
    }

    public RequestBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RequestBuilder setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    /**
     * The type needs a public single-String constructor. If reflection fails, the exception is
     * printed, request stays null and Gson writes "null" as the body.
     */
    public RequestBuilder setBody(Class type, String sessionId) {
        Object request = null;
        try {
            Constructor requestConstructor = type.getConstructor(String.class);
            request = requestConstructor.newInstance(sessionId);
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.body = mGson.toJson(request);
        return this;
    }

    public RequestBuilder setBody(Class type, String sessionId ,String images) {
        Object request = null;
        try {
            // Needs a public (String, String) constructor, with failures handled as in the
            // one-argument overload.
            Constructor requestConstructor = type.getConstructor(String.class,String.class);
            request = requestConstructor.newInstance(sessionId,images);
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.body = mGson.toJson(request);
        return this;
    }

    public RequestBuilder setUrl(String baseUrl, String path) {
        // Joined with no separator, so a base of "a" and a path of "b" give "ab"; one of them must
        // carry the slash.
        this.url = (baseUrl + path);
        return this;
    }

    public RequestBuilder setListener(Response.Listener listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public BaseRequest build() {
        // extraHeaders are put over the request's own headers, and method is 0 unless setMethod
        // was called.
        return new BaseRequest(method, url, body,responseClass, listener, errorListener, userId) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // The anonymous request reads the builder's field at request time, so headers
                // added to this builder after build still reach the request.
                if (extraHeaders != null) {
                    headers.putAll(extraHeaders);
                }
                return headers;
            }
        };
    }



    public RequestBuilder setHeaders(String key, String value){
        // Each call adds its key/value pair to the map.
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        // A repeated key replaces the earlier value, because HashMap keeps one entry per key.
        extraHeaders.put(key, value);

        return this;
    }

    public int getMethod() {
        return method;
    }

    public RequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }
}
