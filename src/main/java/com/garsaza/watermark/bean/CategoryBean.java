/*
 * Extends the base category with a source type, hot and new flags, a list of child attributes and
 * a list of child categories, and orders entries by sort_preset. type starts as INTERNET until
 * setType changes it. Equality still comes from the base class's cate_id and name.
 */
package com.garsaza.watermark.bean;

import java.util.List;

public class CategoryBean extends CategoryBaseBean implements Comparable<CategoryBean>{

    /**
     * Values for type. The field defaults to INTERNET.
     */
    public static final int LOCAL = 1;
    public static final int INTERNET = 2;
    public static final int RECENT = 3;

    private boolean isHot = false;//是否热门
    private boolean isNew = false; //是否新鲜事

    private int type = INTERNET; //默认是网络资源
    private List<ChildAttribute> child_attr;

    /**
     * Children are typed as the base class, so they carry no type, flags or child lists of their
     * own.
     */
    private List<CategoryBaseBean> children; //子分类

    public List<ChildAttribute> getChild_attr() {
        return child_attr;
    }

    public List<CategoryBaseBean> getChildren() {
        return children;
    }

    public int getType() {
        return type;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setChild_attr(List<ChildAttribute> child_attr) {
        this.child_attr = child_attr;
    }

    public void setChildren(List<CategoryBaseBean> children) {
        this.children = children;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Orders ascending by sort_preset: 2 against 5 gives -3, so the lower sort value comes first.
     * Equal sort_preset values return 0 whatever the cate_id or name.
     */
    @Override
    public int compareTo(CategoryBean o) {
        return this.getSort_preset()-o.getSort_preset();
    }

    /**
     * Id and name pair held in child_attr. It overrides neither equals nor hashCode, so two
     * instances compare by identity.
     */
    public static class ChildAttribute{
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
