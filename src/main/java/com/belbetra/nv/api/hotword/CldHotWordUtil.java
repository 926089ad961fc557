/*
 * Caches search hot words in settings as one newline-joined string. updateHotWord asks the online
 * service and overwrites the cache only on a successful, non-empty answer. getHotWord splits the
 * cache back into a list.
 */
package com.belbetra.nv.api.hotword;

import android.text.TextUtils;

import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索热词：向在线服务查询当前城市的热词并保存，离线时用上次保存的
 */
public class CldHotWordUtil {
    private static final String KEY_HOT_WORDS = "nv_hot_words";

    public static List<String> getHotWord() {
        String words = CldSetting.getString(KEY_HOT_WORDS, "");
        // An empty cache gives an empty list; copying into an ArrayList makes the result
        // modifiable, which Arrays.asList alone is not.
        return TextUtils.isEmpty(words) ? new ArrayList<String>()
                : new ArrayList<String>(Arrays.asList(words.split("\n")));
    }

    public static void updateHotWord(CldKSearchAPI.CldOlsHotQueryParam param) {
        CldKSearchAPI.requestHotQuery(param, new CldKSearchAPI.ICldHotQueryListener() {
            @Override
            public void onResult(int errCode, ProtHotQuery.HotQueryResult result) {
                if (errCode == 0 && result != null && result.queries != null
                        && !result.queries.isEmpty()) {
                    CldSetting.put(KEY_HOT_WORDS, TextUtils.join("\n", result.queries));
                }
            }
        });
    }
}
