/*
 * Callback interface whose only method, onAlertMarkSwitch, receives an Entity.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.Entity;

public interface MarkAlertListener {

    void onAlertMarkSwitch(Entity entity);
    
}
