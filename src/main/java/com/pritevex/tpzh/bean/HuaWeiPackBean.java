/*
 * Mutable package entry with a getter and a setter per field and no checks, so type accepts any
 * int and price any text.
 */
package com.pritevex.tpzh.bean;

/**
 * A purchasable package: product id, type (0 consumable, 1 non-consumable, 2 subscription),
 * price and hint text, and whether it is the selected one.
 */
public class HuaWeiPackBean {
    String title;
    String id;
    int type;
    /**
     * A String, so the price is kept as given and never parsed as a number here.
     */
    String price;
    String hintText;
    /**
     * Starts false and changes only through setIscheck; nothing here clears the flag on other
     * packages when one is selected.
     */
    boolean ischeck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
