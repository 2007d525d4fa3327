/*
 * Category lookup request for one material type, optionally narrowed by ids, with the method
 * defaulting to "get.category".
 */
package com.garsaza.watermark.http.httpBody;

public class CategoryBody extends CommonBody {
    private String material_type;
    private String method = "get.category";
    private String ids;

    public String getIds() {
        return ids;
    }

    public String getMaterial_type() {
        return material_type;
    }

    public String getMethod() {
        return method;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setMaterial_type(String material_type) {
        this.material_type = material_type;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public CategoryBody(String material_type) {
        this.material_type = material_type;
    }

    /**
     * Chains to the one-argument constructor first, so material_type is set before ids; with the
     * other constructor, ids stays null.
     */
    public CategoryBody(String material_type, String ids) {
        this(material_type);
        this.ids = ids;
    }
}
