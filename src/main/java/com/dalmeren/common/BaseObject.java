/*
 * Serializable base whose toString gives the object as JSON through JsonUtils.
 */
package com.dalmeren.common;

import androidx.annotation.Keep;

import app.util.JsonUtils;

import java.io.Serializable;

/**
 * 增加toString方法返回json
 */
@Keep
public class BaseObject implements Serializable {

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
