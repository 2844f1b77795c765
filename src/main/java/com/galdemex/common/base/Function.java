/*
 * Generic one-argument transform from F to T that redeclares equals.
 */
package com.galdemex.common.base;

public abstract interface Function<F, T> {
  public abstract T apply(F input);
  
  @Override
  public abstract boolean equals(Object object);
}
