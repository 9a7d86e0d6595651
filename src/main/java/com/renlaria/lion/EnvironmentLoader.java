/*
 * Builds the Appenv record of deploy environment, ZooKeeper address and swimlane. loadAppenv takes
 * the deploy name from the local appenv file, or from built-in defaults when that file can't be
 * read. It then resolves the ZooKeeper address and swimlane by a fixed priority over the property
 * sources, printing each source and the result to standard output. storeAppenv writes an Appenv as
 * key=value lines to the path that loadLastAppenv reads.
 */
package com.renlaria.lion;

import com.renlaria.lion.client.util.FileUtils;
import com.renlaria.lion.client.util.NetUtils;
import com.renlaria.lion.client.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

public class EnvironmentLoader {
	public static Appenv loadAppenv() {
		Appenv appenv = new Appenv();
		
		Properties localEnv = loadLocalAppenv();
		printAppenv("Local Appenv", localEnv);
		// Taken only from the local source; if the file exists but lacks env, the deploy name
		// stays null.
		String deployenv = localEnv.getProperty("env");
		appenv.setDeployenv(deployenv);
		
		Properties remoteEnv = null;
		printAppenv("Remote Appenv", remoteEnv);
		Properties lastEnv = null;
		
		String zkserver = determineZkserver(localEnv, remoteEnv, lastEnv);
		appenv.setZkserver(zkserver);
		String swimlane = determineSwimlane(localEnv, remoteEnv, lastEnv);
		appenv.setSwimlane(swimlane);
		
		System.out.println(appenv);
		return appenv;
	}
	private static void printAppenv(String source, Properties appenv) {
		if (appenv == null) {
			System.out.println(source + ": null");
		} else {
			StringBuilder buf = new StringBuilder(256);
			buf.append(source).append(": ");
			// A missing key prints as empty brackets, such as env [], so absent entries stay
			// visible in the output.
			buf.append(Appenv.ENV).append(" [").append(appenv.containsKey(Appenv.ENV) ? appenv.get(Appenv.ENV) : "").append("], ");
			buf.append(Appenv.ZKSERVER).append(" [").append(appenv.containsKey(Appenv.ZKSERVER) ? appenv.get(Appenv.ZKSERVER) : "").append("], ");
			buf.append(Appenv.SWIMLANE).append(" [").append(appenv.containsKey(Appenv.SWIMLANE) ? appenv.get(Appenv.SWIMLANE) : "").append("]");
			System.out.println(buf.toString());
		}
	}
	public static void storeAppenv(Appenv appenv) {
		if (appenv != null) {
			try {
				// Overwrites the file with content(), which leaves out the swimlane line when it
				// is null.
				FileUtils.write("/data/appdatas/lion/appenv", appenv.content());
			} catch (IOException e) {
				System.err.println("failed to store appenv to: /data/appdatas/lion/appenv");
				e.printStackTrace(System.err);
			}
		}
	}
	/**
	 * The first non-null zkserver wins in the order remote, last stored, local; if none has one, a
	 * fixed default address is returned, so the result is never null.
	 */
	private static String determineZkserver(Properties localEnv, Properties remoteEnv, Properties lastEnv) {
		String zkserver = null;
		if (remoteEnv != null) {
			zkserver = remoteEnv.getProperty("zkserver");
		}
		if (zkserver == null && lastEnv != null) {
			zkserver = lastEnv.getProperty("zkserver");
		}
		if (zkserver == null && localEnv != null) {
			zkserver = localEnv.getProperty("zkserver");
		}
		return zkserver == null ? "192.168.1.2:2181" : zkserver;
	}
	private static String determineSwimlane(Properties localEnv, Properties remoteEnv, Properties lastEnv) {
		String hostName = NetUtils.getHostName();
		System.out.println(">>>>>>Host name: " + hostName);
		String swimlane = null;
		// A swimlane encoded in the host name takes priority over every property source.
		if (hostName != null) {
			swimlane = getSwimlaneFromHost(hostName);
		}
		
		if (swimlane == null) {
			swimlane = localEnv.getProperty("swimlane");
		}
		// Unlike the zkserver lookup, the last stored source is read only when the remote one is
		// null, not when it merely lacks a swimlane entry; the result may stay null.
		if (swimlane == null) {
			if (remoteEnv != null) {
				swimlane = remoteEnv.getProperty("swimlane");
			} else if (lastEnv != null){
				swimlane = lastEnv.getProperty("swimlane");
			}
		}
		return swimlane;
	}
	
	// takes the part after "-sl-" up to the last '.', without its trailing digits
	public static String getSwimlaneFromHost(String hostName) {
		// Example: in app-sl-blue01.host, -sl- starts at 3 and the last dot is at 13; scanning
		// back from 12 drops 1 and 0 and stops at e, so substring(7, 11) gives blue.
		int idx = hostName.indexOf("-sl-");
		if (idx != -1) {
			int idx2 = hostName.lastIndexOf('.');
			int i = idx2 - 1;
			// No dot, or a last dot before -sl-, gives null. When only digits lie between -sl- and
			// the dot, as in x-sl-12.y, the loop stops at idx+4 and an empty string is returned,
			// which determineSwimlane treats as found.
			if (idx < idx2) {
				while (i >= idx + 4 && Character.isDigit(hostName.charAt(i))) {
					i--;
				}
				return hostName.substring(idx + 4, i + 1);
			}
		}
		return null;
	}
	/**
	 * load local machine appenv, falling back to the default appenv
	 * @return
	 */
	private static Properties loadLocalAppenv() {
		Properties props = null;
		try {
			props = PropertiesUtils.loadFromFileSystem("/data/webapps/appenv");
		} catch (Throwable e) {
			System.err.println("failed to load /data/webapps/appenv");
			e.printStackTrace(System.err);
		}
		// Covers both a read failure and a null result, so callers always get non-null Properties.
		if (props == null) {
			props = loadDefaultAppenv();
		}
		return props;
	}
	private static Properties loadDefaultAppenv() {
		Properties props = new Properties();
		props.put("env", Environment.ENV_DEV);
		props.put("zkserver", "192.168.1.2:2181");
		return props;
	}
	@SuppressWarnings("unused")
	private static Properties loadRemoteAppenv(String deployenv, String zkserver) {
		Properties props = new Properties();
		props.put("zkserver", zkserver);
		return props;
	}
	@SuppressWarnings("unused")
	private static Properties loadLastAppenv() {
		try {
			return PropertiesUtils.loadFromFileSystem("/data/appdatas/lion/appenv");
		} catch (IOException e) {
			System.err.println("failed to load appenv from: /data/appdatas/lion/appenv");
			e.printStackTrace(System.err);
			return null;
		}
	}
	static class Appenv {
		private String deployenv;
		private String zkserver;
		private String swimlane;
		
		public String getDeployenv() {
			return deployenv;
		}
		public void setDeployenv(String deployenv) {
			this.deployenv = deployenv;
		}
		public String getZkserver() {
			return zkserver;
		}
		public void setZkserver(String zkserver) {
			this.zkserver = zkserver;
		}
		public String getSwimlane() {
			return swimlane;
		}
		public void setSwimlane(String swimlane) {
			this.swimlane = swimlane;
		}
		/**
		 * Writes the env and zkserver lines even when their values are null, as the text null, and
		 * the swimlane line only when it is set; lines end with the platform separator.
		 */
		public String content() {
			StringBuilder buf = new StringBuilder(256);
			String nl = System.getProperty("line.separator");
			buf.append(ENV).append('=').append(deployenv).append(nl)
				.append(ZKSERVER).append('=').append(zkserver).append(nl);
			if (swimlane != null) {
				buf.append(SWIMLANE).append('=').append(swimlane).append(nl);
			}
			return buf.toString();
		}
		@Override
		public String toString() {
			return String.format("Appenv: deployenv [%s], swimlane [%s], zkserver [%s]", deployenv, swimlane, zkserver);
		}
		public static final String ENV = "env";
		public static final String ZKSERVER = "zkserver";
		public static final String SWIMLANE = "swimlane";
	}
}
