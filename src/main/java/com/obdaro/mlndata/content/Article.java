/*
 * A parsed article holding a guid, title, image URL and body text, exposed only through getters;
 * the class itself never assigns them.
 */
package com.obdaro.mlndata.content;

public class Article {
    private String guid;
    private String title;
    private String imageUrl;
    private String body;

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBody() {
        return body;
    }
}
