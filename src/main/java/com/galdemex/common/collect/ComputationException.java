/*
 * Unchecked exception built only from a cause, so its message comes from it.
 */
package com.galdemex.common.collect;

/**
 * 运算异常
 */
public class ComputationException extends RuntimeException {
  private static final long serialVersionUID = 0L;
  
  public ComputationException(Throwable cause)
  {
    super(cause);
  }
}
