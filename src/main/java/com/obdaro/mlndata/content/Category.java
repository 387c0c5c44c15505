/*
 * A content category with its id, name and subcategory list; ContentRetriever walks that list to
 * link each subcategory back here.
 */
package com.obdaro.mlndata.content;

import java.util.List;

public class Category {
    private String id;
    private String name;
    private List<Subcategory> subcategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }
}
