/*
 * Paged material list request. The defaults ask for page 1 with limit 20, is_hot "0", is_paginate
 * "1", type "1" and method "get.list". The setters let callers change any of these before sending.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.manager.UserManager;

public class MaterialBody extends CommonBody{
    public String material_type;
    public String is_hot = "0";
    public String is_paginate = "1";
    public int page = 1;
    public int limit = 20;
    /**
     * Subclasses may overwrite this field; BackGroundMaterialBody sets it from its constructor
     * argument.
     */
    public String type = "1";
    public String query;
    public String method = "get.list";
    public String uid;//用户id
    public String cate_id;

    public String getCate_id() {
        return cate_id;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public String getIs_paginate() {
        return is_paginate;
    }

    public int getLimit() {
        return limit;
    }

    public String getMaterial_type() {
        return material_type;
    }

    public String getMethod() {
        return method;
    }

    public int getPage() {
        return page;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public void setIs_paginate(String is_paginate) {
        this.is_paginate = is_paginate;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMaterial_type(String material_type) {
        this.material_type = material_type;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the current user's id through UserManager, so a user object must exist when this body
     * is built; the id is stored as text, so 42 becomes "42".
     */
    public MaterialBody(String material_type) {
        this.material_type = material_type;
        uid = String.valueOf(UserManager.getInstance().getUser().getUserId());
    }
}
