/*
 * Parses one page of mark ids from a JSON object. The private constructor, reached only through
 * ENTITY_CREATOR, runs parse, which reads the paging numbers, works out the page count and copies
 * the id strings into a list. The setters and the public no-argument constructor let callers build
 * or adjust a page by hand.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarkIdsList extends Entity {
  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(final JSONObject json) throws JSONException {
      return new MarkIdsList(json);
    }
  };

  private List<String> list;
  private int pageCount;
  private int pageNo;
  private int pageSize;
  private int totalCount;

  /**
   * Each paging key is read through JSONUtil with 0 passed as its fallback.
   */
  private void parse(JSONObject json) throws JSONException {
    totalCount = JSONUtil.getInt(json, "total", 0);
    pageSize = JSONUtil.getInt(json, "pageSize", 0);
    pageNo = JSONUtil.getInt(json, "pageNo", 0);

    pageCount = 0;
    // Rounds up when dividing total by page size: total 25 with pageSize 10 gives 25 / 10 = 2, and
    // the remainder 5 adds one, so pageCount is 3. When total is 0 or less, pageCount stays 0.
    // pageSize must be positive whenever total is, because integer division by zero throws
    // ArithmeticException.
    if (totalCount > 0) {
      pageCount = totalCount / pageSize;
      if ((totalCount % pageSize) > 0) {
        pageCount++;
      }
    }

    // list stays null rather than empty when the list key is absent or JSON null, so callers must
    // check for null before iterating.
    list = null;
    if (!json.isNull("list")) {
      JSONArray listJson = json.getJSONArray("list");
      if (listJson != null) {
        int count = listJson.length();
        list = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
          // Ids are kept in array order, and duplicates are kept as they appear.
          String markId = listJson.getString(i);
          list.add(markId);
        }
      }
    }

  }

  public List<String> getList() {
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

  public void setList(List<String> list) {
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

  public MarkIdsList() {
  }

  private MarkIdsList(JSONObject json) throws JSONException {
    parse(json);
  }
}
