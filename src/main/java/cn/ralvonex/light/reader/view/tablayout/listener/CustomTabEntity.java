/*
 * Describes a tab by its title and drawable resources for selected and unselected states.
 */
package cn.ralvonex.light.reader.view.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface  CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
