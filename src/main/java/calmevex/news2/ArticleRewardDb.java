/*
 * Records rewarded article ids as keys in the private "article_reward" preferences. Only whether
 * the key exists is tested; the stored value is the time of saving.
 */
package calmevex.news2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ids of the articles already rewarded, kept across runs so a re-read never pays again.
 */
public class ArticleRewardDb {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("article_reward", Context.MODE_PRIVATE);
    }

    public static boolean hasArticleReward(Context context, String articleId) {
        return prefs(context).contains(articleId);
    }

    public static void saveArticleReward(Context context, String articleId) {
        // apply writes to disk in the background, but the in-memory map is updated at once, so
        // hasArticleReward sees the id straight away.
        prefs(context).edit().putLong(articleId, System.currentTimeMillis()).apply();
    }
}
