/*
 * Parser that HttpClient.request applies to the body on the io thread, before delivery moves to
 * the main thread.
 */
package com.dallavan.http.parser;

import com.dallavan.http.exception.ApiException;

/**
 * Turns the response body into the caller's value.
 */
public interface IParser<T> {

    T parse(String response) throws ApiException;
}
