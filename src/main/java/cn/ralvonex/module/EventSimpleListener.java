/*
 * Marker root for the listener types that EventHandlerManager dispatches. Each nested
 * sub-interface adds one callback, and the manager chooses recipients with instanceof checks. A
 * class opts into an event by implementing the matching sub-interface and registering itself with
 * the manager.
 */
package cn.ralvonex.module;

import android.graphics.Typeface;

import cn.ralvonex.bo.MessageCountBo;

public interface EventSimpleListener {
    public interface MicrobbsBoEventListener extends EventSimpleListener {
        void OnMyMicrobbsBoChanged();
    }

    public interface OnBrightnessChangedEventListener extends EventSimpleListener {
        void onBrightnessChanged();
    }

    public interface OnDataChangedEventListener extends EventSimpleListener {
        /**
         * These values arrive as the type argument through EventHandlerManager.notifyDataChanged.
         */
        int DATA_TYPE_HISTORY = 0;
        int DATA_TYPE_COLLECTION = 1;
        int DATA_TYPE_FORUMMODULE = 2;
        int DATA_TYPE_FORUMMODULE_CLEAR = 3;
        int DATA_TYPE_NEWMICROBBS = 4;


        void onDataChanged(int type);
    }

    public interface OnLoginStatusChangedEventListener extends EventSimpleListener {
        void onLoginStatusChanged();
    }

    public interface OnMessageCountChangedListener extends EventSimpleListener {
        void onMessageCountChanged(MessageCountBo messageCountBo);
    }

    public interface OnNightModeChangedCoverViewEventListener extends EventSimpleListener {
        void onNightModeChangedCoverView();
    }

    /**
     * Extending the brightness interface obliges implementers to also provide onBrightnessChanged.
     * That is how notifyBrightnessChanged reaches them.
     */
    public interface OnNightModeChangedEventListener extends EventSimpleListener, OnBrightnessChangedEventListener {
        void onNightModeChanged();
    }

    public interface OnOptionSettingChangedListener extends EventSimpleListener {
        /**
         * These values arrive as the type argument through notifyOptionSettingChanged. The
         * numbering skips 2, 3 and 5.
         */
        int OPTIONSETTING_TYPE_FONTSIZE = 0;
        int OPTIONSETTING_TYPE_PAGESIZE = 1;
        int OPTIONSETTING_TYPE_NOTELANDSCAPEMODE = 4;
        int OPTIONSETTING_TYPE_CLICKSCROLL = 6;
        int OPTIONSETTING_TYPE_FULLSCAN = 7;
        int OPTIONSETTING_TYPE_GESTUREPAGING = 8;
        int OPTIONSETTING_TYPE_PICTUREMODEL = 9;
        int OPTIONSETTING_TYPE_SHOWOWNERONLY = 10;
        int OPTIONSETTING_TYPE_SHOWAVATAR = 11;
        int OPTIONSETTING_TYPE_FILTERNOTE = 12;
        int OPTIONSETTING_TYPE_VOLUMEKEYSCROLL = 13;

        void onOptionSettingChanged(int type);
    }

    public interface OnRegisterSuccessedEventListener extends EventSimpleListener {

        void onRegisterSuccessed(String userName);
    }

    public interface OnTextStyleChangedListener extends EventSimpleListener {
        void onTextStyleChanged(Typeface typeface);
    }

    public interface OnUserAvatarChangedListener extends EventSimpleListener {

        void onUserAvatarChanged(int state);
    }
}
