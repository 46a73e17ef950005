/*
 * Sends calls from Android into the game's JavaScript by building a
 * "window.<className>.<methodName>(...)" source string and running it on the game thread with
 * evalString.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public  class CocosBridge {

    public static void androidToCocos(String className ,String  methodName , String str){
        // Escaping happens on the caller's thread before posting. A null str turns into the
        // four-letter text null between the quotes.
        final String data = escapeJsString(str);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("window."+className+"."+methodName +"(\"" + data + "\")");
            }
        });
    }
    public static void androidToCocos(String className ,String  methodName){
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("window."+className+"."+methodName +"()");
            }
        });
    }

    //转义后放入JS双引号字符串中
    private static String escapeJsString(String str){
        if (str == null){
            return null;
        }
        // Backslashes are escaped first so the backslashes added by later replacements are not
        // doubled. U+2028 and U+2029 count as line breaks inside JS string literals.
        return str.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
    
}
