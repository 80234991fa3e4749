/*
 * Runnable that waits 100 ms and then calls onEmvTags with a null map. An interrupt ends the wait
 * early, but the callback still runs.
 */
package com.bbpos.adapter;

import java.util.Hashtable;

final class Session$1
  implements Runnable
{
  private TransactionHandler handler;
  
  Session$1(TransactionHandler handler)
  {
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException e) {}
    this.handler.listener.onEmvTags((Hashtable<String, String>) null);
  }
}
