/*
 * Callback that receives the key of a configuration value that changed.
 */
package cn.ralvonex.config;

public interface ConfigurationChangeListener {
	public void onConfigurationChanged(String key);
}
