/*
 * User info request carrying only the common fields, including authorization when a user is logged
 * in.
 */
package com.garsaza.watermark.http.httpBody;

public class GetUserInfoBody extends CommonBody{

    public GetUserInfoBody(String authorization){
    }
}
