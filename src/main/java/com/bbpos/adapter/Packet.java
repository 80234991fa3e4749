/*
 * Base class for frames that carry a command byte and a sub-command byte. Each subclass supplies
 * its own copy and byte encoding. clone delegates to copy, so cloning returns whatever the
 * subclass builds. After construction, only the sub-command can change.
 */
package com.bbpos.adapter;

abstract class Packet
{
  protected static final byte[] CONSTANTS_A = { 122, 79, -127, -26, -7, 73, -120, 77 };
  protected static final byte[] CONSTANTS_B = { 6, -40, -119, -67 };
  private byte command;
  private byte subCommand;
  
  protected abstract Packet copy();
  
  protected abstract byte[] toBytes();
  
  @Override
  protected Object clone()
  {
    return copy();
  }
  
  protected Packet(byte command, byte subCommand)
  {
    this.command = command;
    this.subCommand = subCommand;
  }
  
  protected final byte getCommand()
  {
    return this.command;
  }
  
  protected final byte getSubCommand()
  {
    return this.subCommand;
  }
  
  protected final void setSubCommand(byte subCommand)
  {
    this.subCommand = subCommand;
  }
}
