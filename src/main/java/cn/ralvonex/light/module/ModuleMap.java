/*
 * Holds a fixed set of city entries as public static instances, each a display name paired with a
 * string id. creatForumModule turns any entry into a FavoriteForumModule by copying its id and
 * name across.
 */
package cn.ralvonex.light.module;

public class ModuleMap {
    private static final String BEIJING = "北京";
    private static final String BEIJING_ID = "39";

    private static final String SHANGHAI = "上海";
    private static final String SHANGHAI_ID = "41";

    private static final String CHENGDU = "成都";
    private static final String CHENGDU_ID = "284";

    private static final String GUANGZHOU = "广州";
    private static final String GUANGZHOU_ID = "329";

    private static final String HAIKOU = "海口";
    private static final String HAIKOU_ID = "40";

    String name;
    String id;

    public ModuleMap(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static ModuleMap mBeijingModule = new ModuleMap(BEIJING, BEIJING_ID);
    public static ModuleMap mShanghaiModule = new ModuleMap(SHANGHAI, SHANGHAI_ID);
    public static ModuleMap mChengduModule = new ModuleMap(CHENGDU, CHENGDU_ID);
    public static ModuleMap mGuangzhouModule = new ModuleMap(GUANGZHOU, GUANGZHOU_ID);
    public static ModuleMap mHaikouModule = new ModuleMap(HAIKOU, HAIKOU_ID);

    /**
     * Returns null for a null input instead of throwing. Otherwise it builds a FavoriteForumModule
     * with the argument 3 and gives it the entry's id and name, so mHaikouModule yields id "40"
     * and name 海口.
     */
    public static FavoriteForumModule creatForumModule(ModuleMap module) {
        if (module == null)
            return null;
        FavoriteForumModule forumModule = new FavoriteForumModule(3);
        forumModule.setId(module.getId());
        forumModule.setName(module.getName());
        return forumModule;
    }
}
