/*
 * Reads a Spring Environment property converted to the requested type, returning the given default
 * when the key is unset.
 */
package com.lc.ibps.base.core.util;

import org.springframework.core.env.Environment;

/**
 * 读取 Spring 环境配置
 *
 */
public class EnvUtil {
	/**
	 * 取配置值，转换为 targetType；未设置时返回 defaultValue
	 */
	public static <T> T getProperty(Environment env, String key, Class<T> targetType, T defaultValue) {
		return env.getProperty(key, targetType, defaultValue);
	}
}
