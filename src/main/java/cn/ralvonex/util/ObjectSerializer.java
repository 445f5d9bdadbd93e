/*
 * Turns Serializable objects into lowercase-letter strings and back. serialize writes the object
 * with Java serialization, then encodeBytes spells each byte as two letters. deserialize reverses
 * this: decodeBytes, then readObject. A null object, or a null or empty string, yields null, and
 * stream or class-lookup exceptions reach the caller.
 */
package cn.ralvonex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object序列化的工具.
 */
public class ObjectSerializer {

	/**
	 * 把字符串解码为字节.
	 */
	public static byte[] decodeBytes(String bytesAsString) {

		// Input must have even length and use letters a to p; an odd length makes charAt(i + 1)
		// throw. The byte cast keeps the low eight bits, so "pp" becomes (byte) 240 = −16, then
		// −16 + 15 = −1.
		byte[] bytes = new byte[bytesAsString.length() / 2];
		for (int i = 0; i < bytesAsString.length(); i = i + 2) {
			char c = bytesAsString.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = bytesAsString.charAt(i + 1);
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}

	/**
	 * 反序列化.
	 */
	public static Object deserialize(String objectAsString) throws IOException, ClassNotFoundException {
		if (objectAsString == null || objectAsString.length() == 0) {
			return null;
		}
		return deserializeObject(decodeBytes(objectAsString));
	}

	/**
	 * 反序列化.
	 */
	public static Object deserializeObject(byte[] bytes) throws IOException, ClassNotFoundException {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		ObjectInputStream objectInputStream = null;
		objectInputStream = new ObjectInputStream(byteStream);
		Object object = objectInputStream.readObject();
		objectInputStream.close();
		return object;
	}

	/**
	 * 把字节编码为字符串.
	 */
	public static String encodeBytes(byte bytes[]) {
		StringBuffer strbuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// High nibble first, each mapped onto 'a' plus 0–15; masking with 0xF undoes sign
			// extension. Byte 0x3C gives "dm", and −1 gives "pp".
			strbuf.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
			strbuf.append((char) (((bytes[i]) & 0xF) + ('a')));
		}
		return (strbuf.toString());
	}

	/**
	 * 序列化.
	 */
	public static String serialize(Serializable object) throws IOException {
		byte[] bytes = serializeObject(object);
		if (bytes != null) {
			return encodeBytes(bytes);
		}
		return null;
	}

	/**
	 * 序列化.
	 */
	public static byte[] serializeObject(Serializable object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = null;
		objectOutputStream = new ObjectOutputStream(baos);
		objectOutputStream.writeObject(object);
		objectOutputStream.close();
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}
}
