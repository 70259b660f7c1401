package com.tencent.tmgp.birdq;

/**
 * The game's addresses and the app's preference keys. BASE_URL, DOMAIN and VERSION_URL are not
 * final, so that a run can point them at another server.
 */
public class Constants {
    public static String BASE_URL = "https://birdq.qq.com/game/index.html";
    public static String DOMAIN = "birdq.qq.com";
    public static String VERSION_URL = "https://birdq.qq.com/android/version.json";

    public static final String CUSTOM_USER_AGENT = " BirdQ/Android";

    public static final String KEY_IS_USER_INTRODUCED = "isUserIntroduced";
    public static final String KEY_NEW_VERSION = "newVersion";
}
