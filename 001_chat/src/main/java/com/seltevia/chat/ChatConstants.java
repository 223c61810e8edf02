package com.seltevia.chat;

/**
 * sekai-chat 모드 공용 상수.
 */
public final class ChatConstants {

    /** 모드 고유 ID. */
    public static final String MOD_ID = "sekai-chat";

    /**
     * Private constructor blocks instantiation; the class only holds constants.
     */
    private ChatConstants() { }
}
