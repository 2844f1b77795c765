/*
 * ComputationException subtype that only wraps a cause, with serial version 0.
 */
package com.galdemex.common.collect;

public class AsynchronousComputationException extends ComputationException {
  private static final long serialVersionUID = 0L;
  
  public AsynchronousComputationException(Throwable throwable)
  {
    super(throwable);
  }
}
