/*
 * Deprecated holder of an access key and secret key, exposed only through getters.
 */
package auth;

@Deprecated
public class LegacyCredentials extends BaseCredential{
	private String accessKey;
	private String secretKey;
	
	public String getAccessKey() {
		return accessKey;
	}
	public String getSecretKey() {
		return secretKey;
	}

}
