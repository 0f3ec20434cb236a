package com.cysatro.bot.model;

/**
 * One entry of the friend list, by uid.
 */
public class FriendVersionInfo
{
  private int uid;

  public int getUid()
  {
    return uid;
  }

  @Override
  public String toString()
  {
    return "FriendVersionInfo{" +
        "uid=" + uid +
        '}';
  }
}
