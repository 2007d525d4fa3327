/*
 * Request body that asks for action info on one material: it carries the material type, its id and
 * the decorate ids, with the method fixed to "get.action.info".
 */
package com.garsaza.watermark.http.httpBody;

public class ActionGetDecorateBody extends CommonBody{
    private String material_type;
    private String id;
    private String method;
    private String decorate_ids;

    public ActionGetDecorateBody(String material_type, String id,String decorate_ids) {
        this.material_type = material_type;
        this.id = id;
        this.decorate_ids = decorate_ids;
        this.method = "get.action.info";
    }
}
