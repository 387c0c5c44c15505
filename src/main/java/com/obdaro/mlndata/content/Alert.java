package com.obdaro.mlndata.content;

import java.io.Serializable;

/** A breaking-news alert and the content it leads to; the article guid is optional. */
public class Alert implements Serializable {
    private String id;
    private String text;
    private String categoryId;
    private String subcategoryId;
    private String articleGuid;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public String getArticleGuid() {
        return articleGuid;
    }
}
