/*
 * One model serves two answers. A category list fills id and title, and a question list fills
 * title and content, so the unused fields stay null. setShow lets a list toggle a row in place
 * without changing the parsed data.
 */
package com.pritevex.tpzh.bean;

import java.util.List;

/**
 * Answer of the help calls: the question categories, or the questions of one category.
 */
public class TagTitleBean extends BaseSocketBean {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * A category (id, title) or a question (title, HTML content).
     */
    public static class Data {
        /**
         * Set only for category items, so only those can be used to ask for a category's
         * questions.
         */
        String id;
        String title;
        String content;
        /**
         * Local expanded/collapsed flag of the list row, not part of the JSON.
         */
        transient boolean isShow;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }
}
