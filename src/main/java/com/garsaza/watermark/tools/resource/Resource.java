/*
 * Value holder for an identifier, a type and an integer category; compare reports a match only
 * when all three are equal.
 */
package com.garsaza.watermark.tools.resource;

import androidx.annotation.NonNull;

import com.garsaza.watermark.tools.touch.widget.view.ICompare;

public class Resource implements ICompare<Resource> {

    /**
     * The empty defaults let compare call equals on a default-built object; identifier and type
     * must stay non-null for compare to work.
     */
    private String identifier = "";
    private String type = "";
    private int category;

    private Resource() {
    }

    public Resource(Resource resource) {
        this.identifier = resource.identifier;
        this.type = resource.type;
        this.category = resource.category;
    }

    public Resource(String identifier, String type, int category) {
        this.identifier = identifier;
        this.type = type;
        this.category = category;
    }

    /**
     * Category keeps its default of 0 with this constructor.
     */
    public Resource(@NonNull String identifier, @NonNull String type) {
        this.identifier = identifier;
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * For example, ("a", "png", 1) matches ("a", "png", 1) but not ("a", "png", 0), and a null
     * argument gives false.
     */
    @Override
    public boolean compare(Resource resource) {
        if (resource == null) {
            return false;
        }

        if (!identifier.equals(resource.identifier)) {
            return false;
        }

        if (!type.equals(resource.type)) {
            return false;
        }

        return category == resource.category;
    }

}
