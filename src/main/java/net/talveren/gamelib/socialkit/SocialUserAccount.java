package net.talveren.gamelib.socialkit;

/**
 * The signed-in account as the provider got it.
 */
public class SocialUserAccount {
    private final String mName;
    private final String mType;

    public SocialUserAccount(String name, String type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }
}
