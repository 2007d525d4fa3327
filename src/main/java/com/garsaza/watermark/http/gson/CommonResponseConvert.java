/*
 * Hook that turns a raw JSON string into a value of type D; CommonConvert uses it with D set to
 * String.
 */
package com.garsaza.watermark.http.gson;

public interface CommonResponseConvert<D> {

    D commonConvert(String json);

}
