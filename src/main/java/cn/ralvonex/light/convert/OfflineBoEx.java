/*
 * Adds a raw attach-data byte array, with a plain getter and setter, to OfflineBo.
 */
package cn.ralvonex.light.convert;

import cn.ralvonex.bo.OfflineBo;

class OfflineBoEx extends OfflineBo {
    private byte[] attachData;

    public byte[] getAttachData() {
        return attachData;
    }

    public void setAttachData(byte[] attachData) {
        this.attachData = attachData;
    }
}
