/*
 * Holds a temporary access key, secret key, security token and expiration. The expiration either
 * arrives as a number and is stored as given, or as a UTC timestamp string that parseExpiration
 * turns into whole seconds since the epoch, falling back to thirty seconds from now when it does
 * not parse.
 */
package auth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import debug.DebugLog;
import timing.TimeSource;

/**
 * 联邦Token数据结构，包含:
 * tempAk、tempSk、securityToken、过期时间
 *
 */
public class FederationToken {

    /** 临时AccessKeyId **/
    private String tempAk;

    /** 临时SecretKeyId **/
    private String tempSk;

    /** 临时Token **/
    private String securityToken;

    /** 过期时间 **/
    private long expiration;

    /**
     * Keeps expiration exactly as passed, with no unit conversion; CredentialBuilder passes
     * Long.MAX_VALUE.
     */
    public FederationToken(String tempAk, String tempSk, String securityToken, long expiration) {
        setTempAk(tempAk);
        setTempSk(tempSk);
        setSecurityToken(securityToken);
        setExpiration(expiration);
    }

    public long getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getTempAk() {
        return tempAk;
    }

    public String getTempSk() {
        return tempSk;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }
    
    public void parseExpiration(String expiration) {
        try {
            // The pattern has no zone or fraction; DateFormat.parse reads from the start and
            // ignores trailing text, so "1970-01-01T00:01:40Z" gives 100000 ms and an expiration
            // of 100.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(expiration);
            this.expiration = date.getTime() / 1000L;
        } catch (ParseException e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
            // Unparseable input yields a short-lived token: TimeSource time divided by 1000, plus
            // 30.
            this.expiration = TimeSource.currentTimeMillis() / 1000L + 30L;
        }
    }

    public void setSecurityToken(String token) {
        securityToken = token;
    }

    public void setTempAk(String tempAk) {
        this.tempAk = tempAk;
    }

    public void setTempSk(String tempSk) {
        this.tempSk = tempSk;
    }

    @Override
    public String toString() {
        return "FederationToken [tempAk=" + tempAk + ", tempSk=" + tempSk + ", securityToken="
                + securityToken + ", expiration=" + expiration + "]";
    }

    public FederationToken(String tempAk, String tempSk, String securityToken, String expiration) {
        setTempAk(tempAk);
        setTempSk(tempSk);
        setSecurityToken(securityToken);
        parseExpiration(expiration);
    }
}
