/*
 * Stand-in for the TapTap sign-in's user: a LeanCloud user whose currentUser() is the user signed in
 * to the LeanCloud SDK, or null.
 */
package com.tapsdk.bootstrap.account;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

@LCClassName("_User")
public class TDSUser extends LCUser {

    static {
        LCObject.registerSubclass(TDSUser.class);
    }

    public static TDSUser currentUser() {
        return LCUser.getCurrentUser(TDSUser.class);
    }
}
