/*
 * Supplies fixed default lists of forum modules and a static slot for a pending city module. It
 * also has a lookup that maps a city string to a FavoriteForumModule built through ModuleMap. Each
 * default list is built new on every call and holds four ForumModule entries set up only with an
 * id and a name.
 */
package cn.ralvonex.light.module;

import android.content.Context;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的收藏版块、猜你喜欢版块以及城市版块信息
 */

public class ForumFavoriteHelper {
    /**
     * 获取默认的favorite模块
     *
     * @return List<Entity>
     */
    public static List<Entity> getDefaultFavoriteModule() {
        // A new list is returned on each call, so a caller can change it without affecting later
        // calls.
        List<Entity> favoriteTags = new ArrayList<>();
        ForumModule module1 = new ForumModule();
        module1.setId("funinfo");
        module1.setName("\u5a31\u4e50\u516b\u5366");
        favoriteTags.add(module1);
        ForumModule module2 = new ForumModule();
        module2.setId("free");
        module2.setName("\u5929\u6daf\u6742\u8c08");
        favoriteTags.add(module2);
        ForumModule module3 = new ForumModule();
        module3.setId("feeling");
        module3.setName("\u60c5\u611f\u5929\u5730");
        favoriteTags.add(module3);
        ForumModule module4 = new ForumModule();
        module4.setId("develop");
        module4.setName("\u7ecf\u6d4e\u8bba\u575b");
        favoriteTags.add(module4);
        return favoriteTags;
    }

    /**
     * @return List<Entity>
     */
    public static List<Entity> getDefaultGuessModule() {
        List<Entity> moduleList = new ArrayList<>();
        ForumModule module1 = new ForumModule();
        // Ids here mix numeric strings and words, so callers must treat ids as strings.
        module1.setId("1095");
        module1.setName("\u9752\u6625\u90a3\u70b9\u4e8b");
        moduleList.add(module1);
        ForumModule module2 = new ForumModule();
        module2.setId("16");
        module2.setName("\u83b2\u84ec\u9b3c\u8bdd");
        moduleList.add(module2);
        ForumModule module3 = new ForumModule();
        module3.setId("fans");
        module3.setName("\u7403\u8ff7\u4e00\u5bb6");
        moduleList.add(module3);
        ForumModule module4 = new ForumModule();
        module4.setId("14");
        module4.setName("\u5f00\u5fc3\u4e50\u56ed");
        moduleList.add(module4);
        return moduleList;
    }

    /**
     * One shared static slot: it holds the last module passed to setTempCityModule until it is
     * overwritten, and it is null before any set.
     */
    private static ForumModule mCurCityModule;

    /**
     * 把城市模块暂存在某个地方，然后后面会取
     */
    public static void setTempCityModule(ForumModule module) {
        mCurCityModule = module;
    }

    /**
     * 取出暂存的城市模块
     */
    public static ForumModule getTempCityModule() {
        return mCurCityModule;
    }

    /**
     * Matches by substring in a fixed order: the first ModuleMap city whose name the input
     * contains wins. A null city or no match returns null.
     */
    public static FavoriteForumModule getModuleByCity(final String city) {
        if (city == null) {
            return null;
        }
        // Order matters: a string containing two of the names returns the module checked earlier.
        if (city.contains(ModuleMap.mBeijingModule.name)) {
            return ModuleMap.creatForumModule(ModuleMap.mBeijingModule);
        } else if (city.contains(ModuleMap.mChengduModule.name)) {
            return ModuleMap.creatForumModule(ModuleMap.mChengduModule);
        } else if (city.contains(ModuleMap.mGuangzhouModule.name)) {
            return ModuleMap.creatForumModule(ModuleMap.mGuangzhouModule);
        } else if (city.contains(ModuleMap.mShanghaiModule.name)) {
            return ModuleMap.creatForumModule(ModuleMap.mShanghaiModule);
        } else if (city.contains(ModuleMap.mHaikouModule.name)) {
            return ModuleMap.creatForumModule(ModuleMap.mHaikouModule);
        }
        return null;
    }

    public static void insertDefaultFavoriteModule(final Context context, final int loginUserId) {
    }
}
