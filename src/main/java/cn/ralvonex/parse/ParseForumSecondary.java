/*
 * Turns a forum-section response into a two-level list. Each array element becomes a group
 * ForumSection named by its categoryName, or by its type when that is absent. Its sublist entries
 * become child sections, dropping any whose id appears in the filter. Children get one running
 * order number across all groups plus their group's index. The whole call returns null when the
 * base parser finds no array or when any element fails to parse.
 */
package cn.ralvonex.parse;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumSection;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseForumSecondary extends ParseBase {

  @Nullable
  private final String[] mFilter;

  public ParseForumSecondary(@Nullable String[] filter) {
    mFilter = filter;
  }

  private boolean isFiltered(String pubId) {

    if (null == mFilter || mFilter.length == 0) {
      return false;
    }

    for (String filter : mFilter) {
      if (pubId.contentEquals(filter)) {
        return true;
      }
    }

    return false;
  }

  public List<ForumSection> parseList(@NonNull String jsonText) {
    JSONArray jsonArray = parseJsonArray(jsonText);
    if (jsonArray == null) {
      return null;
    }

    List<ForumSection> list = new ArrayList<>();
    ForumSection forumSection;
    JSONObject jsonObject = null;
    try {
      int groupPosition = 0;
      // childPosition is not reset per group: if the first group keeps 2 children, the next
      // group's children start at 2.
      int childPosition = 0;
      for (int i = 0; i < jsonArray.length(); ++i) {
        jsonObject = jsonArray.getJSONObject(i);
        forumSection = new ForumSection();
        String type = jsonObject.getString("type");
        forumSection.setChannelName(type);
        forumSection.setName(type);
        // The group index is taken in array order, 0, 1, 2..., whether or not the group has
        // children.
        int order = groupPosition++;
        if (jsonObject.has("categoryName")) {
          forumSection.setName(jsonObject.getString("categoryName"));
        }
        list.add(forumSection);

        if (jsonObject.has("sublist")) {
          JSONArray secondaryArray = jsonObject.getJSONArray("sublist");
          if (secondaryArray.length() != 0) {
            List<Entity> entityList = new ArrayList<>();
            for (int u = 0; u < secondaryArray.length(); ++u) {
              JSONObject secondaryObject = secondaryArray.getJSONObject(u);
              ForumSection section = new ForumSection(secondaryObject);
              if (!isFiltered(section.getId())) {
                section.setChannelName(type);
                section.setOrderNo(childPosition);
                section.setGroupOrderNo(order);
                entityList.add(section);
                // Only kept children advance the counter, so filtered ids leave no gaps in the
                // numbering.
                childPosition++;
              }
            }
            forumSection.setChildren(entityList);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return list;
  }

  @Override
  protected void parse(@NonNull JSONObject jsonObject) {
  }
}
