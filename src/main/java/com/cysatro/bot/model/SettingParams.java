package com.cysatro.bot.model;

/**
 * Reply to a setting or post command: the command type it answers and its JSON parameters.
 */
public class SettingParams
{
  private int type;
  private String params;

  public int getType()
  {
    return type;
  }

  public String getParams()
  {
    return params;
  }

  @Override
  public String toString()
  {
    return "SettingParams{" +
        "type=" + type +
        ", params=" + params +
        '}';
  }
}
