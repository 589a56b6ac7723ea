package auth;

/**
 * What signs the storage requests: a temporary STS token (CredentialBuilder) or, in the old way, a
 * plain key pair (LegacyCredentials), which has no federation token to hand out.
 */
public abstract class BaseCredential {

    /** The token to sign with, or null when this credential has none. */
    public FederationToken build() {
        return null;
    }
}
