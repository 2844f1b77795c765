package com.galdemex.droidfu.exception;

/**
 * A {@link ResourceMessageException} allows you to get a message from a string resource ID in order to display it
 * to the user. 
 */
public interface ResourceMessageException {

    /**
     * Returns an Android string resource ID, not literal text.
     */
    public int getClientMessageResourceId();

}
