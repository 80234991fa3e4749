/*
 * Runnable that does nothing when the handler's mode is NONE. Otherwise it sends command 4 with
 * buildAmountData's bytes, then resets the static amount fields to "0", clears the transaction
 * type and currency code, and sets awaitingAck to false.
 */
package com.bbpos.adapter;

final class TransactionHandler$51
  implements Runnable
{
  private TransactionHandler handler;
  
  TransactionHandler$51(TransactionHandler handler)
  {
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    if (!(this.handler.getMode() != ReaderController.AudioMode.NONE)) {
      return;
    }
    // The data is built before the fields are reset, so it carries their current values.
    TransactionHandler.sendCommand(new DeviceCommand((byte)4, TransactionHandler.buildAmountData()));
    TransactionHandler.amount = "0";
    TransactionHandler.cashbackAmount = "0";
    TransactionHandler.clearTransactionType(null);
    TransactionHandler.currencyCode = "";
    TransactionHandler.awaitingAck = false;
  }
}
