/*
 * Holds the shared list length, ten, that sample-data subclasses use to size their lists.
 */
package com.galdemex.mock;

public class BaseMock {
    protected int mockListSize = 10;
}
