/*
 * Parses one page of a user's favorites. parse reads the required paging numbers, works out the
 * page count, and turns each element of the list array into a MarkBo through
 * MarkBo.ENTITY_CREATOR. The list is typed as Entity, so callers cast its elements back to MarkBo.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人收藏列表模型
 */
public final class MarkList extends Entity {
  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(final JSONObject json) throws JSONException {
      return new MarkList(json);
    }
  };

  private List<Entity> list;
  private int pageCount;
  private int pageNo;
  private int pageSize;
  private int totalCount;

  private void parse(JSONObject json) throws JSONException {

    // getInt throws JSONException when any of these three keys is missing or not numeric. That
    // aborts the whole parse, unlike the per-element handling further down.
    totalCount = json.getInt("total");
    pageSize = json.getInt("pageSize");
    pageNo = json.getInt("pageNo");

    pageCount = 0;
    // Rounds up: total 21 with pageSize 10 gives 2, plus 1 for the remainder 1, so 3 pages.
    // pageCount stays 0 when total is 0 or less.
    if (totalCount > 0) {
      pageCount = totalCount / pageSize;
      if ((totalCount % pageSize) != 0) {
        pageCount++;
      }
    }

    list = null;
    if (json.has("list")) {
      JSONArray listJson = json.getJSONArray("list");
      if (listJson != null) {
        int count = listJson.length();
        list = new ArrayList<Entity>(count);
        for (int i = 0; i < listJson.length(); i++) {
          // A malformed element is logged and skipped. The list can therefore hold fewer entries
          // than the array, and its initial capacity may exceed its final size.
          try {
            // Reuses the parameter for the current element. Nothing after the loop reads json, so
            // the top-level object is not needed again.
            json = listJson.getJSONObject(i);
            MarkBo markBo = (MarkBo) MarkBo.ENTITY_CREATOR.createFromJSONObject(json);
            list.add(markBo);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }

  }

  public List<Entity> getList() {
    return list;
  }

  public int getPageCount() {
    return pageCount;
  }

  public int getPageNo() {
    return pageNo;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setList(List<Entity> list) {
    this.list = list;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public void setPageNo(int pageNo) {
    this.pageNo = pageNo;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public MarkList() {
  }

  private MarkList(JSONObject json) throws JSONException {
    parse(json);
  }
}
