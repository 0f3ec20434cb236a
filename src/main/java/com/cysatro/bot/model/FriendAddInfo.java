/*
 * Holds the fields of a friend-add request behind getters only; with no setters or constructor
 * here, values stay at their defaults unless filled some other way.
 */
package com.cysatro.bot.model;

public class FriendAddInfo
{
  private int askUid;
  private int msgId;
  private int devUid;
  private int len;
  private byte[] dsc;

  public int getAskUid()
  {
    return askUid;
  }

  public int getMsgId()
  {
    return msgId;
  }

  public int getDevUid()
  {
    return devUid;
  }

  public int getLen()
  {
    return len;
  }

  public byte[] getDsc()
  {
    return dsc;
  }

  @Override
  public String toString()
  {
    // new String(dsc) uses the platform default charset and throws NullPointerException when dsc
    // is null.
    return "FriendAddInfo{" +
        "askUid=" + askUid +
        ", msgId=" + msgId +
        ", devUid=" + devUid +
        ", len=" + len +
        ", dsc=" + new String(dsc) +
        '}';
  }
}
