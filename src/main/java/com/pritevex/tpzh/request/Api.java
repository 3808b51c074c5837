/*
 * Holds the socket, REST and verification endpoint addresses as shared interface constants.
 */
package com.pritevex.tpzh.request;

public interface Api {
    String Base_Socket_Uri = "ws://socket-host.example:8283";
    String Base_Uri = "https://app-api.example/api/";
    String ImageCodeUrl = "http://verify-host.example/api/company_account/verify";
}
