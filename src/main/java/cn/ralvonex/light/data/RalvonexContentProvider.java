/*
 * Supplies this package's adapter factory and SQLite helper to the MainContentProvider base class
 * through two overridden hooks.
 */
package cn.ralvonex.light.data;

import cn.ralvonex.data.ContentAdapterFactory;
import cn.ralvonex.data.MainContentProvider;
import cn.ralvonex.data.SQLiteDataBaseHelper;

/**
 * 天涯内容提供器
 */
public class RalvonexContentProvider extends MainContentProvider {
    
    /**
     * Routes each URI to its table adapter through RalvonexContentAdapterFactory.
     */
    @Override
    protected ContentAdapterFactory onCreateContentAdapterFactory() {
        return new RalvonexContentAdapterFactory();
    }
    
    @Override
    protected SQLiteDataBaseHelper onCreateSQLiteDataBaseHelper() {
        // The helper is built from the provider's own context.
        return new RalvonexSQLiteDataBaseHelper(getContext());
    }
}
