/*
 * Converts control-channel messages between JSON text and Gson objects: parse catches any
 * exception and returns null, and hello builds a one-field message.
 */
package com.seltevia.voice.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** 서버↔클라 채널 메시지 JSON 헬퍼. */
public final class Json {

    private static final Gson GSON = new Gson();

    private Json() {}

    /** 들어온 JSON 문자열을 파싱. 실패하면 null. */
    public static JsonObject parse(String json) {
        try {
            return GSON.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String hello() {
        JsonObject o = new JsonObject();
        // The t field names the message kind, the field onServerSession reads to pick out session
        // messages.
        o.addProperty("t", "hello");
        return o.toString();
    }
}
