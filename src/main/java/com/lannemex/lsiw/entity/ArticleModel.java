package com.lannemex.lsiw.entity;

import java.io.Serializable;

/**
 * An article to show in ArticleDetailActivity, passed in the intent under "model".
 */
public class ArticleModel implements Serializable {
    /**
     * Address of the article's page.
     */
    public String url;
}
