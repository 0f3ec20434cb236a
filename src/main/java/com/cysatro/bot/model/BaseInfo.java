package com.cysatro.bot.model;

/**
 * Base information of one user or device, as the robot cloud returns it for a list of uids.
 * A device's account is its 32-character device id.
 */
public class BaseInfo
{
  private int uid;
  private String account;
  private String alias;
  private String tel;

  public int getUid()
  {
    return uid;
  }

  public String getAccount()
  {
    return account;
  }

  public String getAlias()
  {
    return alias;
  }

  public String getTel()
  {
    return tel;
  }

  @Override
  public String toString()
  {
    return "BaseInfo{" +
        "uid=" + uid +
        ", account=" + account +
        ", alias=" + alias +
        ", tel=" + tel +
        '}';
  }
}
