/*
 * Lists the doc articles of one category id through the method "list.doc.article".
 */
package com.garsaza.watermark.http.httpBody;

public class GetDocBody extends CommonBody {
    public String method = "list.doc.article";
    public String cate_id;

    public GetDocBody(String cate_id) {
        this.cate_id = cate_id;
    }
}
