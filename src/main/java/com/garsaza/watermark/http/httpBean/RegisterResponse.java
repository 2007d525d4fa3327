/*
 * Generic pair holding a jwt of type J and a user of type U, each with a getter and setter and
 * null until set.
 */
package com.garsaza.watermark.http.httpBean;

public class RegisterResponse<J, U> {
    private J jwt;
    private U user;

    public J getJwt() {
        return jwt;
    }

    public U getUser() {
        return user;
    }

    public void setJwt(J jwt) {
        this.jwt = jwt;
    }

    public void setUser(U user) {
        this.user = user;
    }
}
