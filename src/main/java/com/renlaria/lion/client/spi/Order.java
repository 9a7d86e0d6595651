/*
 * Class annotation kept at runtime, whose int ranks loaders; OrderComparator reads it.
 */
package com.renlaria.lion.client.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置加载器的顺序，值小的先读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Order {

	int value();
}
