package com.galdarix.uhome.usdk.api;

/** Log levels: a level logs itself and everything more severe. */
public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG(0), USDK_LOG_INFO(1), USDK_LOG_WARNING(2), USDK_LOG_ERROR(3), USDK_LOG_NONE(4);

    private final int levelId;

    uSDKLogLevelConst(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelId() {
        return levelId;
    }
}
