/*
 * Plain holder for one subcategory's id, name and parent category id, filled by ItemCategory's
 * parser.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

public class ItemCategorySub extends JsonParserBase{

    public int categorySubId;
    public String categorySubName;

    public int categoryId;
}
