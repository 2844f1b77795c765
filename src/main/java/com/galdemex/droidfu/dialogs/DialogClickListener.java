package com.galdemex.droidfu.dialogs;

/**
 * An interface to create custom dialog buttons without having ever to care about listener binding.
 * 
 * @param <T>
 */
public interface DialogClickListener<T> {

    /**
     * The method that will henceforth be called when a certain button has been clicked.
     * 
     * @param buttonId
     *            allows you to tell the buttons from each other.
     * @param returnObject
     *            whatever data the button wants to return
     */
    void onClick(int buttonId, T returnObject);

}
