/*
 * Splits a properties file name into directory, base name, optional environment tag and suffix,
 * then rebuilds names for the default file and for other environments from those parts. Parsing
 * happens once in the constructor and the fields are not changed afterwards, which keeps the
 * cached toString text valid.
 */
package com.renlaria.lion.client.local;

import com.renlaria.lion.Environment;

import java.util.Set;

/**
 * 属性文件信息。提供了对属性文件的基本路径解析功能。
 */
public class FileInfo {
	
	private static final Set<String> ENV_NAMES = Environment.getEnvNames();
	
	/** 文件全名（含路径） */
	private String file;
	
	/** 路径 */
	private String path;
	
	/** 基础名称 */
	private String base;
	
	/** 后缀 */
	private String suffix;
	
	/** 环境名称 */
	private String env;
	
	/** 用于缓存toString方法输出结果的字符串 */
	private String toStr;
	
	/**
	 * 创建FileInfo对象。
	 * @param propFile 文件名称
	 */
	public FileInfo(String propFile) {
		if (propFile == null) {
			throw new NullPointerException("file is null");
		}
		
		this.file = propFile;
		this.path = "";
		this.base = propFile;
		this.suffix = "";
		this.env = "";
		
		parse(propFile);
	}
	
	/**
	 * 解析属性文件。
	 * @param propFile 属性文件名称
	 */
	private void parse(String propFile) {
		// Worked example: config/app_alpha.properties, with alpha among the known environment
		// names, gives path config/, base app, suffix .properties and env alpha. The directory is
		// cut off first, so dots inside it are never taken as a suffix.
		int idx = propFile.lastIndexOf('/');
		if (idx != -1) {
			//赋值前面一段为路径
			path = propFile.substring(0, idx + 1);
			//赋值后面一段，存入base
			base = propFile.substring(idx + 1);
		}
		
		idx = base.lastIndexOf('.');
		if (idx != -1) {
			//.后面一段为后缀 赋值到suffix
			suffix = base.substring(idx);
			//前面一段赋值给base
			base = base.substring(0, idx);
		}
		
		idx = base.lastIndexOf('_');
		// An underscore tail that is not a known environment stays in base. For example,
		// my_file.properties keeps base my_file and an empty env.
		if (idx != -1) {
			//赋值_后面的赋值给env
			env = base.substring(idx + 1);
			//若环境合法， 则base赋值为_前面一段
			if (ENV_NAMES.contains(env)) {
				base = base.substring(0, idx);
			} else {
				env = "";
			}
		}
		
		// A name such as config/.properties leaves an empty base and is rejected.
		if (base.length() <= 0) {
			throw new IllegalArgumentException("invalid file name: " + propFile);
		}
	}
	
	/**
	 * 获取原始文件名称。
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * 获取目录名称。
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * 获取基础名称。
	 */
	public String getBase() {
		return base;
	}
	
	/**
	 * 获取文件的后缀。
	 */
	public String getSuffix() {
		return suffix;
	}
	
	/**
	 * 获得属性文件的环境名称。例如属性文件名为file_alpha.properties，则环境为alpha。
	 * @return 属性文件的环境名称
	 */
	public String getEnv() {
		return env;
	}
	
	/**
	 * 获取默认属性文件名称。例如属性文件名为file_alpha.properties，则默认属性文件名为file.properties。
	 * @return 默认属性文件名称
	 */
	public String getDefaultFile() {
		return path + base + suffix;
	}
	
	/**
	 * 获取指定环境的属性文件名称。
	 * @param env 环境名称
	 * @return 指定环境的属性文件名称
	 */
	public String getFileForEnv(String env) {
		// Example: for config/app_alpha.properties, getFileForEnv("beta") returns
		// config/app_beta.properties, while null or alpha return the name unchanged.
		if (env == null || env.equals(this.env)) {
			//若未指定环境，或者环境和本实例一致，返回本实例的文件名
			return file;
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(path).append(base).append('_').append(env).append(suffix);
		
		return buf.toString();
	}
	
	@Override
	public String toString() {
		if (toStr == null) {
			StringBuilder buf = new StringBuilder();
			buf.append("[file: ").append(file)
			   .append(", path: ").append(path)
			   .append(", base: ").append(base)
			   .append(", env: ").append(env)
			   .append(", suffix: ").append(suffix)
			   .append(']');
			
			toStr = buf.toString();
		}
		
		return toStr;
	}
}
