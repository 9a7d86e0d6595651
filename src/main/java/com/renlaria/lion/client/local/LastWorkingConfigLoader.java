/*
 * Config loader that answers a key with the contents of the file named after it in the persist
 * directory, decoding secret keys. This lets values written by the manager's persist tasks be
 * served again.
 */
package com.renlaria.lion.client.local;

import com.renlaria.lion.client.ConfigContext;
import com.renlaria.lion.client.spi.AbstractConfigLoader;
import com.renlaria.lion.client.util.CodecUtils;
import com.renlaria.lion.client.util.FileUtils;
import com.renlaria.lion.client.util.KeyUtils;

import java.io.FileNotFoundException;

/**
 * 上一次正常的配置加载器，从本地持久化目录中
 * 加载最近一次获取到的正常配置
 */
public class LastWorkingConfigLoader extends AbstractConfigLoader {

	private String lastWorkingConfigDir = "/data/appdatas/lion/lastWorkingConfig";
	
    /**
     * 创建上一次正常的配置加载器。
     * @param lastWorkingConfigDir 持久化配置所在目录
     */
    public LastWorkingConfigLoader(String lastWorkingConfigDir) {
        this.lastWorkingConfigDir = lastWorkingConfigDir;
    }
	
	
	/**
	 * 在指定路径查找指定key对应的文件，若存在返回文件的内容，不存在返回null
	 */
	@Override
	public String get(String key, ConfigContext context) throws Exception {
		try {
			// Only a missing file means there is no value, and it gives null. Other read or decode
			// errors propagate to the caller.
			String content = FileUtils.read(lastWorkingConfigDir + "/" + key);
			if (KeyUtils.isSecretKey(key)) {
				content = CodecUtils.tryDecode(content);
			}
			return content;
		} catch (FileNotFoundException e) {
			// 没有找到文件不属于异常，直接返回null
		}

		return null;
	}


	public String getLastWorkingConfigDir() {
		return lastWorkingConfigDir;
	}
	
	public void setLastWorkingConfigDir(String lastWorkingConfigDir) {
		this.lastWorkingConfigDir = lastWorkingConfigDir;
	}

}
