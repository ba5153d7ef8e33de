// Stand-in for the GetSocial SDK (not served): an identity (provider id, user id, token) a user can own.
package im.getsocial.sdk.communities;

public final class Identity {
    final String providerId;
    final String userId;
    final String token;

    private Identity(String providerId, String userId, String token) {
        this.providerId = providerId;
        this.userId = userId;
        this.token = token;
    }

    public static Identity custom(String providerId, String userId, String token) {
        return new Identity(providerId, userId, token);
    }

    String key() {
        return providerId + "/" + userId;
    }
}
