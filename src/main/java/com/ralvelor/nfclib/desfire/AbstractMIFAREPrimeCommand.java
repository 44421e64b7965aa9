/*
 * Runs a prime command's shared state and logging. It holds a completion flag that subclasses set
 * through setExecutionOver and callers read through isExecutionOver. Its private helpers send a
 * message at a chosen level to the context's logger, cast to LogSink, tagged with the runtime
 * class name.
 */
package com.ralvelor.nfclib.desfire;

import app.crypto.LogSink;

import util.Logger;

abstract class AbstractMIFAREPrimeCommand
  implements IMIFAREPrimeCommand
{
  /**
   * Taken from getClass when the object is built, so each subclass logs under its own simple name,
   * not this abstract class's name.
   */
  private final String TAG = getClass().getSimpleName();
  private boolean isExecutionOver = false;

  public AbstractMIFAREPrimeCommand()
  {
  }

  private void logDebug(String message)
  {
    ((LogSink) DESFireLightContext.getInstance().getLogger()).log(Logger.LogLevel.DEBUG, this.TAG, message);
  }

  private void logError(String message)
  {
    ((LogSink) DESFireLightContext.getInstance().getLogger()).log(Logger.LogLevel.ERROR, this.TAG, message);
  }

  private void logInfo(String message)
  {
    ((LogSink) DESFireLightContext.getInstance().getLogger()).log(Logger.LogLevel.INFO, this.TAG, message);
  }

  private void logWarning(String message)
  {
    ((LogSink) DESFireLightContext.getInstance().getLogger()).log(Logger.LogLevel.WARNING, this.TAG, message);
  }

  @Override
  public boolean isExecutionOver()
  {
    return this.isExecutionOver;
  }

  public void setExecutionOver(boolean isExecutionOver)
  {
    this.isExecutionOver = isExecutionOver;
  }
}
