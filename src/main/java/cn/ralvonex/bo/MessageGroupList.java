/*
 * Parses a group message list. parse reads total and, only when it is positive, wraps each element
 * of the list array in a MessageGroupBo.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组消息模型
 *
 */
public class MessageGroupList extends Entity {

  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject json) throws JSONException {
      return new MessageGroupList(json);
    }
  };

  private int total;
  private List<Entity> list;

  private void parse(JSONObject messageGroupList) throws JSONException {
    // optInt gives 0 when total is missing or not numeric.
    total = messageGroupList.optInt("total");
    // When total is 0 or less, list stays null and the list array is not read at all, even if it
    // holds elements.
    if (total > 0) {
      // total serves only as the initial capacity, and the final size follows the array length,
      // which may differ. With total positive, a missing list key makes getJSONArray throw
      // JSONException.
      list = new ArrayList<Entity>(total);
      JSONArray listArray = messageGroupList.getJSONArray("list");
      if (listArray != null) {
        int length = listArray.length();
        for (int i = 0; i < length; i++) {
          MessageGroupBo groupBo = new MessageGroupBo(listArray.getJSONObject(i));
          list.add(groupBo);
        }
      }
    }
  }

  public List<Entity> getList() {
    return list;
  }

  public int getTotal() {
    return total;
  }

  public void setList(List<Entity> list) {
    this.list = list;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public MessageGroupList() {
  }

  private MessageGroupList(JSONObject json) throws JSONException {
    parse(json);
  }
}
