/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.ralvonex.light.register.entity;

public class BindingMobileFinished {
}
