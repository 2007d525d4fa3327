/*
 * Plain data holder for a bucket name, callback text and callback_url, file_size, file_ext and
 * image_ext strings, an int expires and a policy string. It also has two nested groups,
 * AssumedRoleUserBean and CredentialsBean. It has no logic: each field has a plain getter and
 * setter, and the snake_case names are kept the same in fields and accessors.
 */
package com.garsaza.watermark.bean;

public class OOSBean {

    private AssumedRoleUserBean assumed_role_user;
    private String callback;
    private String bucket;
    /**
     * Kept as a String, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String file_size;
    private CredentialsBean credentials;
    private String file_ext;
    private String image_ext;
    /**
     * The only numeric field in the outer class; nothing here fixes its unit.
     */
    private int expires;
    private String policy;
    private String callback_url;

    public AssumedRoleUserBean getAssumed_role_user() {
        return assumed_role_user;
    }

    public void setAssumed_role_user(AssumedRoleUserBean assumed_role_user) {
        this.assumed_role_user = assumed_role_user;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsBean credentials) {
        this.credentials = credentials;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public String getImage_ext() {
        return image_ext;
    }

    public void setImage_ext(String image_ext) {
        this.image_ext = image_ext;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    /**
     * Static nested class, so it can be created without an OOSBean instance; it holds just the two
     * strings assumed_role_id and arn.
     */
    public static class AssumedRoleUserBean {

        private String assumed_role_id;
        private String arn;

        public String getAssumed_role_id() {
            return assumed_role_id;
        }

        public void setAssumed_role_id(String assumed_role_id) {
            this.assumed_role_id = assumed_role_id;
        }

        public String getArn() {
            return arn;
        }

        public void setArn(String arn) {
            this.arn = arn;
        }
    }

    /**
     * Groups security_token, access_key_id, access_key_secret and expiration as plain strings.
     * expiration is text, not a parsed time, so comparing it with the clock is left to callers.
     */
    public static class CredentialsBean {

        private String security_token;
        private String access_key_secret;
        private String access_key_id;
        private String expiration;

        public String getSecurity_token() {
            return security_token;
        }

        public void setSecurity_token(String security_token) {
            this.security_token = security_token;
        }

        public String getAccess_key_secret() {
            return access_key_secret;
        }

        public void setAccess_key_secret(String access_key_secret) {
            this.access_key_secret = access_key_secret;
        }

        public String getAccess_key_id() {
            return access_key_id;
        }

        public void setAccess_key_id(String access_key_id) {
            this.access_key_id = access_key_id;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }
    }
}
