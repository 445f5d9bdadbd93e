/*
 * Two register types carried as the ints 0 and 1, which to() returns.
 */
package cn.ralvonex.option;

public enum RegisterTypeEnum {
	CLIENT(0), WEB(1);

	private final int type;

	private RegisterTypeEnum(int type) {
		this.type = type;
	}

	public int to() {
		return type;
	}

	/**
	 * Any int other than 0 or 1 throws IllegalArgumentException, with no default.
	 */
	public static RegisterTypeEnum valueof(int type) {
		if (type == CLIENT.type) {
			return CLIENT;
		} else if (type == WEB.type) {
			return WEB;
		} else {
			throw new IllegalArgumentException("type is error");
		}
	}
}
