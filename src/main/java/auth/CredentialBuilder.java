/*
 * Trims the access key, secret key and security token once at construction and packs them into a
 * FederationToken whose expiration is Long.MAX_VALUE.
 */
package auth;

public class CredentialBuilder extends BaseCredential{
private String accessKey;
private String secretKey;
private String securityToken;

public CredentialBuilder(String accessKey,String secretKey,String securityToken){
	// trim() makes any null argument throw NullPointerException here.
	setAccessKey(accessKey.trim());
	setSecretKey(secretKey.trim());
	setSecurityToken(securityToken.trim());
}
    public FederationToken build() {
        return new FederationToken(accessKey, secretKey, securityToken, Long.MAX_VALUE);
    }

    public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
