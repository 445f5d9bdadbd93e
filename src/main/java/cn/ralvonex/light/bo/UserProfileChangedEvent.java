/*
 * Empty class with no fields or methods; instances carry no data.
 */
package cn.ralvonex.light.bo;

public class UserProfileChangedEvent {}
