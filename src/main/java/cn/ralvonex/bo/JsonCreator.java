/*
 * Factory contract that builds a value of type T from one JSONObject; the nested interfaces fix T
 * to Entity or to a List of Entity.
 */
package cn.ralvonex.bo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从json文件创建单个对象.
 */
public interface JsonCreator<T> {
    public T createFromJSONObject(JSONObject jsonObject) throws JSONException;

    public interface EntityJsonCreator extends JsonCreator<Entity> {

    }

    /**
     * 从json文件创建多个对象.
     */
    public interface EntityListJsonCreator extends JsonCreator<List<Entity>> {
        
    }
}
