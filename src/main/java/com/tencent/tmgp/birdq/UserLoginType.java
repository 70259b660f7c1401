/*
 * The platform the current user signed in with, stored by name.
 */
package com.tencent.tmgp.birdq;

public enum UserLoginType {
    WX, QQ
}
