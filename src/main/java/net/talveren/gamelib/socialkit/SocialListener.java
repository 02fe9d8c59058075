package net.talveren.gamelib.socialkit;

/**
 * What the caller of a login hands in: told of the signed-in result, or that the login was cancelled.
 */
public interface SocialListener<T> {
    void onSuccess(T result);

    void onCancel();
}
