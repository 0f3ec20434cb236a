package com.galdarix.library.common.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ErrorConst;

/**
 * Applies the log level chosen through uSDKManager.initLog to the SDK's inner log.
 */
public class LogService {

    private static final LogService INSTANCE = new LogService();

    public static LogService getInstance() {
        return INSTANCE;
    }

    /**
     * @return the id of the ErrorConst result: RET_USDK_OK, or ERR_USDK_INVALID_PARAM for a level
     * outside 0..4
     */
    public int setLogLevel(int level) {
        if (level < 0 || level > 4) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId();
        }
        Logger.logLevel = level;
        return ErrorConst.RET_USDK_OK.getErrorId();
    }
}
