/*
 * Offers info, debug and error logging calls with a tag and message; their bodies are empty, so
 * calls have no effect.
 */
package com.ralretra.dualmessengerlite.utils;

public class DebugLog {

    public static void i(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }
}
