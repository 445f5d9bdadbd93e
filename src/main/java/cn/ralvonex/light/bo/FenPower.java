/*
 * Holds an integer power and a double energy value read from JSON, and toString shows the energy
 * as a percentage.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class FenPower extends Entity {
  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
      return new FenPower(jsonObject);
    }
  };
  private int                 power;
  /**
   * 能量值
   */
  private double              energy;

  public double getEnergy() {
    return energy;
  }

  public int getPower() {
    return power;
  }

  public void setEnergy(double energy) {
    this.energy = energy;
  }

  public void setPower(int power) {
    this.power = power;
  }

  /**
   * Appends a percent sign to the double's default text, so an energy of 12.5 prints as 12.5% and
   * 0 prints as 0.0%.
   */
  @Override
  public String toString() {
    return energy + "%";
  }


  public FenPower() {
  }

  public FenPower(JSONObject jsonObject) throws JSONException {
    this.power = jsonObject.optInt("power", 0);
    energy = jsonObject.optDouble("energy", 0);

  }
}
