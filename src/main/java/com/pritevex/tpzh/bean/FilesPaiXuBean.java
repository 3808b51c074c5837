/*
 * Pairs a sort option's label with its direction text; neither setter checks its value, so dec can
 * hold strings other than the three listed.
 */
package com.pritevex.tpzh.bean;

/**
 * A sort option: its name and direction ("", "asc" or "desc").
 */
public class FilesPaiXuBean {
    String name;
    String dec;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
