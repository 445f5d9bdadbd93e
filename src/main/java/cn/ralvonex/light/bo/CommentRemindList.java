/*
 * Turns one page of reminder results into a page count and a list of reminder entities.
 * ENTITY_CREATOR is the JSON entry point: it calls the private constructor, which calls parse.
 * parse builds each element of "rows" through CommentRemindBo.ENTITY_CREATOR. The public
 * constructor and the setters let callers fill the same two fields by hand.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒列表封装。
 */
public final class CommentRemindList extends Entity {

  private static final long serialVersionUID  = 1L;

  /**
   * 序列化构造器。
   */
  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {
                                                                @Override
                                                                public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
                                                                  return new CommentRemindList(jsonObject);
                                                                }
                                                              };

  /**
   * 页数。
   */
  private int                               pageCount;

  /**
   * 提醒实体列表。
   */
  private List<Entity>                      list;

  /**
   * 从json对象构造。
   * 
   * @param jsonObject
   */
  private void parse(final JSONObject jsonObject) throws JSONException {
    // "page_count" is read strictly, so if it is missing the whole parse throws JSONException and
    // no object is built.
    pageCount = jsonObject.getInt("page_count");
    // The list is reset first so that a payload without "rows" leaves it null rather than empty.
    // Callers must handle both null and an empty list; the empty list comes from "rows": [].
    list = null;
    if (jsonObject.has("rows")) {
      JSONArray jsonArray = jsonObject.getJSONArray("rows");
      if (jsonArray != null) {
        list = new ArrayList<Entity>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject row = jsonArray.getJSONObject(i);
          // Each row is converted by the reminder entity's own creator and appended in array
          // order, so list index i matches row i of the payload.
          CommentRemindBo crBo = (CommentRemindBo) CommentRemindBo.ENTITY_CREATOR.createFromJSONObject(row);
          list.add(crBo);
        }
      }
    }
  }

  /**
   * 构造器。
   */
  public CommentRemindList() {
    super();
  }

  /**
   * 序列化构造器。
   * 
   * @param jsonObject
   * @throws JSONException
   */
  private CommentRemindList(final JSONObject jsonObject) throws JSONException {
    super();
    parse(jsonObject);
  }

  /**
   * 获取pageCount。
   * 
   * @return 返回 pageCount。
   */
  public int getPageCount() {
    return pageCount;
  }

  /**
   * 设置pageCount。
   * 
   * @param pageCount
   *          要设置的pageCount。
   */
  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  /**
   * 获取list。
   * 
   * @return 返回 list。
   */
  public List<Entity> getList() {
    return list;
  }

  /**
   * 设置list。
   * 
   * @param list
   *          要设置的list。
   */
  public void setList(List<Entity> list) {
    this.list = list;
  }
}
