package com.melriro.core.logs.loggly.exceptions;

import com.melriro.core.logs.loggly.LogglyException;

/**
 * This exception is used to inform us about resources that do not exist in the client
 */
public class ResourceDoesnotExistInClientException extends LogglyException {

    /**
     * Only a message is built, e.g. "image resource logo does not exist in client"; no domain,
     * code or cause is set.
     */
    public ResourceDoesnotExistInClientException(String resourceType, String resourceName) {
        super(resourceType + " resource " + resourceName + " does not exist in client");
    }
}
