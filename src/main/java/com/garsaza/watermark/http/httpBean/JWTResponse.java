package com.garsaza.watermark.http.httpBean;

/**
 * The "jwt" part of the login reply. Public field, like UserResponse.
 */
public class JWTResponse {

    public String access_token;
}
