/*
 * Lists six HTTP request methods in declaration order.
 */
package app.http;

public enum HttpMethod {
    DELETE,
    GET,
    HEAD,
    POST,
    PUT,
    OPTIONS
}
