/*
 * NullPointerException subtype carrying only a message, visible within its package.
 */
package com.galdemex.common.collect;

/**
 * 
 * @Description:为空写操作异常
 */
class NullOutputException extends NullPointerException {
  private static final long serialVersionUID = 0L;
  
  public NullOutputException(String msg)
  {
    super(msg);
  }
}
