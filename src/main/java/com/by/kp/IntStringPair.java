/*
 * Mutable holder that pairs an integer code with a name. The no-argument constructor leaves code
 * at 0 and name null until the setters run.
 */
package com.by.kp;

public class IntStringPair {
    private int code;
    private String name;

    public IntStringPair(){

    }

    public IntStringPair(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }


    public void setCode(int code) {
        this.code = code;
    }


    public void setName(String name) {
        this.name = name;
    }
}
