/*
 * Three argument-free menu callbacks: searchMicrobbs, createMicrobbs and qrcode.
 */
package cn.ralvonex.light.module;

public interface OnMicrobbsMoreMenuClickListener {
    void searchMicrobbs();

    void createMicrobbs();

    void qrcode();
}
