/*
 * Finds the ConfigurationExt for a context. Activities and Services ask their application, and
 * other contexts ask the application context when it is a LightApplication. A null context returns
 * null. If the application gives back null, or the context fits none of these branches, a new
 * AndroidConfiguration is built on every call.
 */
package cn.ralvonex.config;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import cn.ralvonex.light.LightApplication;

public class ApplicationController {
    public static ConfigurationExt getConfiguration(Context context) {
        if (context == null) {
            return null;
        } else {
            // This cast assumes the Activity's application is a LightApplication; otherwise it
            // throws ClassCastException, which the Service branch would also do.
            if (context instanceof Activity) {
                ConfigurationExt configuration = ((LightApplication) ((Activity) context).getApplication()).getConfiguration();
                if (configuration != null) {
                    return configuration;
                }
            } else if (context instanceof Service) {
                ConfigurationExt configuration = ((LightApplication) ((Service) context).getApplication()).getConfiguration();
                if (configuration != null) {
                    return configuration;
                }
            } else if ((context.getApplicationContext()) instanceof LightApplication) {
                ConfigurationExt configuration = ((LightApplication) (context.getApplicationContext())).getConfiguration();
                if (configuration != null) {
                    return configuration;
                }
            }
        }

        // Fallback instance: it is created fresh on each call and is not cached.
        return new AndroidConfiguration(context);
    }
}
