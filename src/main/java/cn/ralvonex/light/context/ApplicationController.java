/*
 * Finds the ConfigurationEx held by the LightApplication that a Context belongs to. For an
 * Activity or Service it goes through getApplication, and for any other Context through the
 * application context. If that lookup yields null, or a plain Context's application is not a
 * LightApplication, a new AndroidConfiguration built on the given context is returned. Only a null
 * context gives null.
 */
package cn.ralvonex.light.context;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.light.LightApplication;

public class ApplicationController {

    /**
     * 读取Configuration.
     */
    public static ConfigurationEx getConfiguration(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            // Expects the Activity's application to be a LightApplication; any other Application
            // type makes this cast throw ClassCastException.
            ConfigurationEx configurationEx = ((LightApplication) ((Activity) context).getApplication()).getConfiguration();
            if (configurationEx != null) {
                return configurationEx;
            }
        } else if (context instanceof Service) {
            ConfigurationEx configurationEx = ((LightApplication) ((Service) context).getApplication()).getConfiguration();
            if (configurationEx != null) {
                return configurationEx;
            }
        } else if (context.getApplicationContext() instanceof LightApplication) {
            ConfigurationEx configurationEx = ((LightApplication) context.getApplicationContext()).getConfiguration();
            if (configurationEx != null) {
                return configurationEx;
            }
        }
        return new AndroidConfiguration(context);
    }

}
