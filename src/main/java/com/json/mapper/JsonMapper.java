package com.json.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 文本转对象：文本不是该类型的 JSON 时返回 null
 */
public class JsonMapper {

	public <T> T fromJson(String json, Class<T> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
