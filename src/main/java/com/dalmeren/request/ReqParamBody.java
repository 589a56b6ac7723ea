package com.dalmeren.request;

/** Marks a request's parameters; each body gives its JSON form through toString(). */
public interface ReqParamBody {
}
