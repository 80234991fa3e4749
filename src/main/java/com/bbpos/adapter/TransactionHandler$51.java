package com.bbpos.adapter;

final class TransactionHandler$51
  implements Runnable
{
  private TransactionHandler handler;
  
  TransactionHandler$51(TransactionHandler paramTransactionHandler)
  {
    this.handler = paramTransactionHandler;
  }
  
  @Override
  public final void run()
  {
    // Does nothing once the handler is inactive. Otherwise it sends the command first, then clears
    // the amount, cashback, pending amount and currency state.
    if (!this.handler.isActive()) {
      return;
    }
    TransactionHandler.sendCommand(new CardReader((byte)4, TransactionHandler.currentPayload()));
    TransactionHandler.amount = "0";
    TransactionHandler.cashbackAmount = "0";
    TransactionHandler.setPendingAmount(null);
    TransactionHandler.currencyCode = "";
    TransactionHandler.setAmountSent(false);
  }
}
