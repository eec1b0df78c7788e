package com.lanrato.riversdk.core.login.model;

/**
 * How an account signed in; the game names the types as these constants do.
 */
public enum UserType {
    NULL_TYPE, GUEST_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE, HUAWEI_TYPE;

    /**
     * The type of that name; null or an unknown name gives NULL_TYPE.
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
