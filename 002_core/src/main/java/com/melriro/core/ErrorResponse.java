/*
 * A Volley error that carries a server error body in the nested Error class, whose fields Gson
 * fills from http_code, code and message. It also holds the raw response text and a status set by
 * callers. getStatusCode prefers the body's http_code, and toString appends the body's fields only
 * when the body is present.
 */
package com.melriro.core;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

/**
 * {
    "error": {
        "http_code": 404,
        "code": "RESOURCE_NOT_FOUND",
        "message": "shares Not Found"
    }
}
 *
 */
public class ErrorResponse extends VolleyError{
	
	public Error error;
	/**
	 * Status values that callers can compare with getStatusCode.
	 */
	public static int GENERAL_SERVER_ERROR = 500;
	public static int RESOURCE_NOT_FOUND = 404;
	public static int RESOURCE_NOT_EXIST = 405;
	public static int NO_LONGER_AVAILABLE = 410;
	private String  serverRawResponse;
	private int status;
	
	public class Error{
		
		@SerializedName("http_code")
		public int http_code;
		
		@SerializedName("code")
		private String code;
		
		private String message;
		
		public int getStatusCode() {
			return http_code;
		}
		public String getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
	}
	
	/**
	 * 
	 * @return status code
	 */
	public int getStatusCode(){
		// Without an "error" object in the body the known status is returned.
		return error != null ? error.getStatusCode() : status;
	}
	
	@Override
	public String toString(){
		// With status 404, no raw text and no body, the result is serverRawResponse null status
		// 404, with a leading space.
		String errorResponse = " serverRawResponse " + serverRawResponse + " status " + status;
		if (error != null)
			errorResponse +=  ("@@@[STATUS-CODE = "+this.error.getStatusCode()+"][CODE-STR = "+this.error.getCode()+"][MESSAGE = "+this.error.getMessage()+"]@@@");
		
		return errorResponse;
	}

	public String getServerRawResponse() {
		return serverRawResponse;
	}

	public void setServerRawResponse(String serverRawResponse) {
		this.serverRawResponse = serverRawResponse;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	
	
}
