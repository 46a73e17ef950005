/*
 * Stand-in for the Cocos engine's script bridge: no script engine runs here, so evalString prints
 * the script it was handed, one line each, to standard output.
 */
package com.cocos.lib;

public class CocosJavascriptJavaBridge {

    public static void evalString(String value) {
        System.out.println(value);
    }
}
