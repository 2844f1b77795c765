/*
 * Single-method callback: finalizeReferent takes no arguments and returns nothing.
 */
package com.galdemex.common.base;

public abstract interface FinalizableReference {
  public abstract void finalizeReferent();
}
