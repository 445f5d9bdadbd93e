package com.by.kp;

public class IntStringPair {
    private int code;
    private String name;

    public IntStringPair(){

    }

    public IntStringPair(int paramInt, String paramString) {
        this.code = paramInt;
        this.name = paramString;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }


    public void setCode(int paramInt) {
        this.code = paramInt;
    }


    public void setName(String paramString) {
        this.name = paramString;
    }
}
