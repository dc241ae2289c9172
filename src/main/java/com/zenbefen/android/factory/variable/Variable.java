/*
 * Process-wide mutable globals: the token getUrl appends, and the screen width.
 */
package com.zenbefen.android.factory.variable;

public class Variable {
    /**
     * 登录用户的 token，未登录时为空
     */
    public static String SETTING_USER_TOKEN = "";
    /**
     * 屏幕宽度 px
     */
    public static int WIDTH;
}
