package com.galdemex.droidfu;

/**
 * Constants that are used throughout DroidFu.
 */
public interface DroidFu {

    /**
     * Our own XML namespace.
     */
    public static final String XMLNS = "http://github.com/droidfu/schema";
    
}
