/*
 * Read-only response model: the fields are filled from the JSON answer and there are no setters,
 * so callers reach the token through getData().getUserInfo().
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of the login calls: data.userinfo holds the session token and the user id.
 */
public class LoginBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stays null unless the answer fills it, so check data and userinfo before reading the
         * token.
         */
        UserInfo userinfo;

        public UserInfo getUserInfo() {
            return userinfo;
        }
    }

    public static class UserInfo {
        String token;
        String user_id;

        public String getToken() {
            return token;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
