/*
 * Like JsonCreator, but the factory also receives an extra argument of type M along with the
 * JSONObject.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从json文件创建单个对象.
 */
public interface JsonCreatorEx<T,M> {
    public T createFromJSONObject(JSONObject jsonObject,M object) throws JSONException;

    public interface EntityJsonCreator<T> extends JsonCreatorEx<Entity,T> {

    }
}
