/*
 * Fetches one material's info by type and id through the method "get.info".
 */
package com.garsaza.watermark.http.httpBody;

public class MaterialPathBody extends CommonBody{
    private String material_type;
    private String method = "get.info";
    private String id;

    public MaterialPathBody(String material_type, String id) {
        this.material_type = material_type;
        this.id = id;
    }
}
