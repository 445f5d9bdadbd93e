package cn.ralvonex.light.tab;

/**
 * Marks an activity that hosts the main tabs (FragmentTabActivityBase and its subclasses).
 */
public interface TabActivityCallback {
}
