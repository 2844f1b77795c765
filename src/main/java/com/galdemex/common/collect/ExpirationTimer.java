/*
 * Shared java.util.Timer on a daemon thread, created once when the class loads.
 */
package com.galdemex.common.collect;

import java.util.Timer;

/**
 * 
 * @Description:定时操作类
 */
class ExpirationTimer {
  static Timer instance = new Timer(true);//定时操作类实例  守护线程
}
