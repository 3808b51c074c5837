/*
 * Read-only model. The three strings under data belong to one temporary session and only work
 * together, so they should be stored and replaced as a set.
 */
package com.pritevex.tpzh.bean;

/**
 * Temporary Aliyun credentials. The JSON keys are capitalised as Aliyun STS sends them.
 */
public class STSTokenBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String AccessKeyId;
        String AccessKeySecret;
        String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }
    }
}
