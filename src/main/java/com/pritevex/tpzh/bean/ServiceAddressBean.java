/*
 * Response whose data object carries four strings: server, AppSecret, serverid and Referer. Each
 * is null until set or filled from the payload.
 */
package com.pritevex.tpzh.bean;

public class ServiceAddressBean extends BaseSocketBean{
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        String server;
        /**
         * Gson matches JSON keys to field names case-sensitively, so the capitalized AppSecret and
         * Referer expect keys with the same capital letters.
         */
        String AppSecret;
        String serverid;
        String Referer;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getAppSecret() {
            return AppSecret;
        }

        /**
         * The parameter name differs in case from the field, so the assignment needs no "this."
         * prefix.
         */
        public void setAppSecret(String appSecret) {
            AppSecret = appSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }

        public String getReferer() {
            return Referer;
        }

        public void setReferer(String referer) {
            Referer = referer;
        }
    }
}
