/*
 * Models the extra detail attached to an article: lists of managers and protectors plus one Info
 * record, each parsed from and written back to JSON. parse walks the optional managers and
 * protectors arrays, hands each element to the nested type's ENTITY_CREATOR, then builds Info from
 * the info object; toJson reverses this, writing each part only when present. The three nested
 * classes share one pattern: a JSON constructor that calls parse, and a toJson that writes the
 * same camelCase keys back.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfoBo extends Entity implements JsonParsable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Factory for generic parsers; any JSONException raised by parse propagates out to the caller.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new ArticleInfoBo(json);
		}
	};

    /**
     * 吧主
     */
    private List<Entity> managers;

    /**
     * 贵宾
     */
    private List<Entity> protectors;
    
    /**
     * 付费记录信息
     */
    private Info info;

    
    /**
     * Builds entirely through parse, so a malformed managers or protectors element makes
     * construction fail with JSONException.
     */
    public ArticleInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	public Info getInfo() {
		return info;
	}

	public List<Entity> getManagers() {
        return managers;
    }

    public List<Entity> getProtectors() {
        return protectors;
    }

    /**
     * Replaces all three parts from the given JSON. Lists keep array order, and info is always
     * rebuilt, from null when the info key is missing or not an object.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        // Reset before reading so that a repeated parse whose JSON lacks the key clears the
        // earlier list instead of keeping it; an absent key gives null, an empty array gives an
        // empty list.
        managers = null;
        JSONArray managersJson = json.optJSONArray("managers");
        if (managersJson != null) {
            managers = new ArrayList<Entity>();
            for (int i = 0; i < managersJson.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse.
                JSONObject managerJson = managersJson.getJSONObject(i);
                // The cast holds because Managers.ENTITY_CREATOR returns only Managers instances.
                Managers user = (Managers) Managers.ENTITY_CREATOR.createFromJSONObject(managerJson);
                managers.add(user);
            }
        }
        //解析贵宾信息
        protectors = null;
        JSONArray protectorsJson = json.optJSONArray("protectors");
        if (protectorsJson != null) {
            protectors = new ArrayList<Entity>();
            for (int i = 0; i < protectorsJson.length(); i++) {
                JSONObject protectorJson = protectorsJson.getJSONObject(i);
                Protectors protector = (Protectors) Protectors.ENTITY_CREATOR.createFromJSONObject(protectorJson);
                protectors.add(protector);
            }
        }
        //解析付费信息
        info = new Info(json.optJSONObject("info"));
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setManagers(List<Entity> managers) {
        this.managers = managers;
    }

    public void setProtectors(List<Entity> protectors) {
        this.protectors = protectors;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // An empty list writes nothing, so after a round trip through toJson and parse an empty
        // list comes back as null.
        if (managers != null && managers.size() > 0) {
            JSONArray managersJson = new JSONArray();
            // Each element must be a Managers instance because the loop casts it; a list set
            // through setManagers with any other Entity type throws ClassCastException here.
            for (int i = 0; i < managers.size(); i++) {
                JSONObject managerJson = new JSONObject();
                ((Managers) managers.get(i)).toJson(managerJson);
                managersJson.put(i, managerJson);
            }
            json.put("managers", managersJson);
        }

        if (protectors != null && protectors.size() > 0) {
            JSONArray protectorsJson = new JSONArray();
            // Same rule as managers: every element must be a Protectors instance or the cast
            // fails.
            for (int i = 0; i < protectors.size(); i++) {
                JSONObject protectorJson = new JSONObject();
                ((Protectors) protectors.get(i)).toJson(protectorJson);
                protectorsJson.put(i, protectorJson);
            }
            json.put("protectors", protectorsJson);
        }

        // After parse info is always non-null, so the info key is written unless setInfo(null) was
        // called.
        if (info != null) {
            JSONObject infoJson = new JSONObject();
            info.toJson(infoJson);
            json.put("info", infoJson);
        }
    }

    /**
     * One manager entry: creation time, id and name, read from and written to the camelCase keys
     * createTime, managerId and managerName.
     */
    public static class Managers extends Entity implements JsonParsable {

        private long createTime;
        private int managerId;
        private String managerName;

        public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
            @Override
            public Entity createFromJSONObject(JSONObject json) throws JSONException {
                return new Managers(json);
            }
        };

        public Managers(JSONObject json) throws JSONException {
            parse(json);
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getManagerId() {
            return managerId;
        }

        public String getManagerName() {
            return managerName;
        }

        /**
         * Missing keys take the 0L, empty-string and 0 fallbacks, so a later toJson writes those
         * defaults rather than omitting the keys.
         */
        @Override
        public void parse(JSONObject json) throws JSONException {
            createTime = JSONUtil.getLong(json, "createTime", 0L);
            managerName = JSONUtil.getString(json, "managerName", "");
            managerId = JSONUtil.getInt(json, "managerId", 0);
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setManagerId(int managerId) {
            this.managerId = managerId;
        }

        public void setManagerName(String managerName) {
            this.managerName = managerName;
        }

        @Override
        public void toJson(JSONObject json) throws JSONException {
            json.put("createTime", createTime);
            json.put("managerName", managerName);
            json.put("managerId", managerId);
        }
    }

	    
	    /**
	     * One protector entry: a user, an order amount and a protect count, with its own
	     * createTime kept separate from Info's.
	     */
	    public static class Protectors extends Entity implements JsonParsable {
		private long createTime;
		private String userName;
		private int userId;
		private double orderAmount;
		private int protectCount;

		public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
			@Override
			public Entity createFromJSONObject(JSONObject json) throws JSONException {
				return new Protectors(json);
			}
		};

		public Protectors(JSONObject json) throws JSONException {
			parse(json);
		}

		public long getCreateTime() {
			return createTime;
		}

		public double getOrderAmount() {
			return orderAmount;
		}

		public int getProtectCount() {
			return protectCount;
		}

		public int getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		/**
		 * Same fallback rule as Managers: absent keys become 0L, empty string, 0 or 0d, and toJson
		 * then writes those values back.
		 */
		@Override
		public void parse(JSONObject json) throws JSONException {
			createTime = JSONUtil.getLong(json, "createTime", 0L);
			userName = JSONUtil.getString(json, "userName", "");
			userId = JSONUtil.getInt(json, "userId", 0);
			orderAmount = JSONUtil.getDouble(json, "orderAmount", 0d);
			protectCount = JSONUtil.getInt(json, "protectCount", 0);
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public void setOrderAmount(double orderAmount) {
			this.orderAmount = orderAmount;
		}

		public void setProtectCount(int protectCount) {
			this.protectCount = protectCount;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		@Override
		public void toJson(JSONObject json) throws JSONException {
			json.put("createTime", createTime);
			json.put("userName", userName);
			json.put("userId", userId);
			json.put("orderAmount", orderAmount);
			json.put("protectCount", protectCount);
		}
	}
	
	/**
	 * Single record of paid-article data; unlike the lists it has no absent state after parsing,
	 * since ArticleInfoBo always creates one.
	 */
	public static class Info extends Entity implements JsonParsable{
		
		public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
			@Override
			public Entity createFromJSONObject(JSONObject json) throws JSONException {
				return new Info(json);
			}
		};
		
		/**
		 * Fields are assigned only by parse here, so every value comes from the JSON or from
		 * JSONUtil's fallbacks.
		 */
		public Info(JSONObject json) throws JSONException {
			parse(json);
		}
		
		/**
		 * 圈子id
		 */
		private String itemId;
		/**
		 * 文章id
		 */
		private String articleId ;
		/**
		 * 创建日期
		 */
		private long createTime ;
		/**
		 * 可用日期
		 */
		private long availableTime;
		/**
		 * 贵宾数量
		 */
		private int protectCount ;
		/**
		 * 权限
		 */
		private int permission;
		/**
		 * 楼主id
		 */
		private int userId ;
		/**
		 * 楼主名称
		 */
		private String userName ;
		
		public String getArticleId() {
			return articleId;
		}
		public long getAvailableTime() {
			return availableTime;
		}
		public long getCreateTime() {
			return createTime;
		}
		public String getItemId() {
			return itemId;
		}
		public int getPermission() {
			return permission;
		}
		public int getProtectCount() {
			return protectCount;
		}
		public int getUserId() {
			return userId;
		}
		public String getUserName() {
			return userName;
		}
		/**
		 * Both times are longs with a 0L fallback and are stored as given, with no comparison
		 * against the current time.
		 */
		@Override
		public void parse(JSONObject json) throws JSONException {
			createTime = JSONUtil.getLong(json, "createTime", 0L);
			userName = JSONUtil.getString(json, "userName", "");
			userId = JSONUtil.getInt(json, "userId", 0);
			permission = JSONUtil.getInt(json, "permission", 0);
			availableTime = JSONUtil.getLong(json, "availableTime", 0L);
			itemId = JSONUtil.getString(json, "itemId", "");
			articleId = JSONUtil.getString(json, "articleId", "");
			protectCount =  JSONUtil.getInt(json, "protectCount", 0);
		}
		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}
		public void setAvailableTime(long availableTime) {
			this.availableTime = availableTime;
		}
		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
		public void setItemId(String itemId) {
			this.itemId = itemId;
		}
		public void setPermission(int permission) {
			this.permission = permission;
		}
		public void setProtectCount(int protectCount) {
			this.protectCount = protectCount;
		}
		public void setUserId(int userId) {
			this.userId = userId;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		/**
		 * Writes exactly the eight keys parse reads, so toJson followed by parse reproduces the
		 * same values.
		 */
		@Override
		public void toJson(JSONObject json) throws JSONException {
			json.put("createTime", createTime);
			json.put("userName", userName);
			json.put("userId", userId);
			json.put("permission", permission);
			json.put("availableTime", availableTime);
			json.put("itemId", itemId);
			json.put("articleId", articleId);
			json.put("protectCount", protectCount);
		}
	
	}
}
