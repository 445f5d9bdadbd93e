/*
 * Keeps recent search words for each search type, both in memory and in the search_history
 * SharedPreferences file. The constructor loads each type's saved string, split on an apostrophe,
 * into a list in historyMap. putSearchHistory and removeSearchHistoryWord change only these lists,
 * and nothing reaches storage until recordSearchHistory writes every list back. clearSearchHistory
 * is the exception: it empties one list and commits at once. Methods without a type argument use
 * the key search_ralvonex, so that key must be among the loaded types or the lookup returns null.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvonex.light.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryProvider {
    // 默认最多保留10条搜索的历史记录
    private int limited = 10;
    
    /**
     * The search types, fixed at construction; they are the keys of historyMap and of the stored
     * preferences.
     */
    private final String[] mSearchValues;
    
    public SharedPreferences mSearchHistoryShaered;
    
    /**
     * One list per search type, newest word first; created once in the constructor and never
     * replaced.
     */
    private final HashMap<String, ArrayList<String>> historyMap;
    
    private HashMap<String, ArrayList<String>> initHistoryMap() {
        HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
        for (String searchValue : this.mSearchValues) {
            result.put(searchValue, this.initHistoryStrsList(searchValue));
        }
        return result;
    }
    
    /**
     * A missing or empty entry gives an empty list, and empty pieces from consecutive separators
     * are dropped, so a stored "a''b" loads as [a, b]. A word that itself contains an apostrophe
     * comes back as separate words.
     */
    private ArrayList<String> initHistoryStrsList(String searchType) {
        ArrayList<String> result = new ArrayList<String>();
        String strsString = mSearchHistoryShaered.getString(searchType, "");
        String[] strs = null;
        if (!"".equals(strsString)) {
            strs = strsString.split(SPLIT_KEY);
        }
        if (strs != null && strs.length > 0) {
            for (String str : strs) {
                if (!"".equals(str)) {
                    result.add(str);
                }
            }
        }
        return result;
    }
    
    private static final String SEARCH_HISTORY = "search_history";
    private static final String SEARCH_TYPE = "search_ralvonex";
    // 保存时各条历史记录之间的分隔符
    private static final String SPLIT_KEY = "'";
    
    /**
     * A null array falls back to the single type search_ralvonex.
     */
    public SearchHistoryProvider(Context context, String[] searchValues) {
        if (searchValues == null) {
            this.mSearchValues = new String[] { SEARCH_TYPE };
        } else {
            this.mSearchValues = searchValues;
        }
        
        this.mSearchHistoryShaered = context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
        
        this.historyMap = this.initHistoryMap();
    }
    
    /**
     * Takes the search types from the searchchannel_values string array resource.
     */
    public SearchHistoryProvider(Context context) {
        this.mSearchValues = context.getResources().getStringArray(R.array.searchchannel_values);
        
        this.mSearchHistoryShaered = context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
        
        this.historyMap = this.initHistoryMap();
    }
    
    /**
     * Puts the separator between items only: [a, b] gives "a'b" and an empty list gives "".
     */
    private String toString(ArrayList<String> strsList) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strsList.size(); i++) {
            sb.append(strsList.get(i));
            if (i != strsList.size() - 1) {
                sb.append(SPLIT_KEY);
            }
        }
        return sb.toString();
    }
    
    /**
     * A type that was not loaded makes historyMap.get return null, and the clear call then throws
     * NullPointerException.
     */
    public void clearSearchHistory(String searchType) {
        this.historyMap.get(searchType).clear();
        SharedPreferences.Editor edit = mSearchHistoryShaered.edit();
        edit.putString(searchType, "");
        edit.commit();
    }
    
    public void clearSearchHistory() {
        this.clearSearchHistory(SEARCH_TYPE);
    }
    
    public int getLimited() {
        return this.limited;
    }
    
    public ArrayList<String> getSearchHistory() {
        return this.historyMap.get(SEARCH_TYPE);
    }
    
    public ArrayList<String> getSearchHistory(String searchValue) {
        return this.historyMap.get(searchValue);
    }
    
    public void putSearchHistory(String word) {
        this.putSearchHistory(SEARCH_TYPE, word);
    }
    
    /**
     * Moves a repeated word to the front instead of adding it twice, then drops the last item once
     * the list grows past limited. With limited 10 and ten words, a new word makes eleven, and
     * index 10, the oldest, is removed. Only one item is dropped per call, so a list already
     * longer than a lowered limit stays longer.
     */
    public void putSearchHistory(String searchType, String word) {
        ArrayList<String> strsList = this.historyMap.get(searchType);
        if (strsList.contains(word)) {
            strsList.remove(word);
        }
        strsList.add(0, word);
        if (strsList.size() > this.limited) {
            strsList.remove(this.limited);
        }
    }
    
    /**
     * Commits each type separately, using one editor per type.
     */
    public void recordSearchHistory() {
        for (String searchType : this.mSearchValues) {
            ArrayList<String> strsList = this.historyMap.get(searchType);
            SharedPreferences.Editor edit = mSearchHistoryShaered.edit();
            edit.putString(searchType, this.toString(strsList));
            edit.commit();
        }
    }
    
    /**
     * Works only on the search_ralvonex list and, like putSearchHistory, needs recordSearchHistory
     * to persist the change.
     */
    public void removeSearchHistoryWord(String word) {
        this.historyMap.get(SEARCH_TYPE).remove(word);
    }
    
    /**
     * Takes effect on the next putSearchHistory; existing lists are not trimmed here.
     */
    public void setLimited(int limited) {
        this.limited = limited;
    }
    
}
