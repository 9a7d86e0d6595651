/*
 * Gives each factory subclass a logger named after its concrete class.
 */
package com.renlaria.lion.client.spi;

import com.renlaria.lion.client.log.Logger;
import com.renlaria.lion.client.log.LoggerFactory;

/**
 * 配置加载器工厂基类
 */
public abstract class AbstractConfigLoaderFactory implements ConfigLoaderFactory {

	protected Logger logger = LoggerFactory.getLogger(getClass());
}
