/*
 * Declares an empty interface that has no methods for implementers.
 */
package cn.ralvonex.light.register.data.source;

public interface RegisterDataSource {
}
