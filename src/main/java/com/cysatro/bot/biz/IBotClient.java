/*
 * Declares the bot client operations for login, verification-code requests, registration, password
 * reset, offline messages, video and movement commands and device lists, each returning an int.
 */
package com.cysatro.bot.biz;

public interface IBotClient
{

  int loginByUser(String strAccount, String strPassword, String strDevToken);

  int loginByIdentify(String strAccount, String strIdentify);

  int getLoginIdentify(String strAccount);

  int getRegistIdentify(String strAccount, String strToken);

  int register(String strAccount, String strPassword, String strAppToken, String strIdentify);

  int resetPwd(String strAccount, String strAppToken, String strIdentify, String strNewPwd);

  int getResetPwdIdentify(String strAccount);

  /**
   * Takes no arguments, so any account or device context must come from the implementing object's
   * own state.
   */
  int getModifyMgrIdentify();

  int modifyMgr();

  int getOfflineMsgs();

  int getStatus();

  int deleteOfflineMsgs();

  int clearBot();

  int onSendSettingCMD();

  int onCloseVideo();

  int onOpenVideo();

  int onRobotMove();

  int robotAddDevice();

  int robotDelDevice();

  int robotGetDevices();

  int responseBeFriend();
}
