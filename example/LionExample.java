/*
 * Reads two values from the default config manager, the int one falling back to 30. It then
 * registers a listener on demo.greeting and takes and releases a named lock. Last, it sleeps so
 * that changes can still be printed before main returns.
 */
import com.renlaria.lion.client.ConfigChange;
import com.renlaria.lion.client.ConfigListenerWrapper;
import com.renlaria.lion.client.ConfigManager;
import com.renlaria.lion.client.ConfigManagerFactory;
import com.renlaria.lion.lock.ReentrantLock;

/**
 * Reads /RENLARIA/CONFIG/demo.greeting from the ZooKeeper of /data/webapps/appenv, listens to
 * its changes for 20 seconds, and takes and releases a lock.
 */
public class LionExample {

	public static void main(String[] args) throws Exception {
		ConfigManager manager = ConfigManagerFactory.getConfigManager();
		System.out.println("demo.greeting = " + manager.get("demo.greeting"));
		System.out.println("demo.timeout = " + manager.getIntValue("demo.timeout", 30));

		manager.addConfigListener("demo.greeting", new ConfigListenerWrapper(new ConfigChange() {
			public void onChange(String key, String value) {
				System.out.println("changed: " + key + " = " + value);
			}
		}));

		ReentrantLock lock = new ReentrantLock("demo-lock");
		lock.lock();
		System.out.println("holding demo-lock");
		// The lock is released right after it is taken, so it is held only across the one print.
		lock.unlock();
		System.out.println("released demo-lock");

		// Keeps main alive for 20 seconds, which is the only window in which the listener can
		// print changes.
		Thread.sleep(20000);
	}
}
