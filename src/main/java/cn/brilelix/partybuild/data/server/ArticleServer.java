/*
 * Binds the generic Realm helpers of BaseServer to the Article type, so callers query, insert and
 * delete articles by passing a field-to-value map. It also adds a title-based membership check.
 * closeRealm delegates to the base class and then logs.
 */
package cn.brilelix.partybuild.data.server;

import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.server.base.BaseServer;
import cn.brilelix.partybuild.util.Loger;

import java.util.List;
import java.util.Map;

/**
 * description：管理Realm操作
 */
public class ArticleServer extends BaseServer {

    public ArticleServer() {
        super();
        Loger.d("create ArticleServer");
    }

    @Override
    public void closeRealm() {
        super.closeRealm();
        Loger.d("close ArticleServer");
    }

    public List<Article> queryArticlesFromRealm(Map<String, Object> map) {
        return super.queryRealmObjectFromRealm(Article.class, map);
    }

    public void addArticlesToRealms(List<Article> articles) {
        super.insertRealmObjects(articles);
    }

    public void deleArticlesFromRealm(Map<String, Object> map) {
        super.deleRealmObjectFromRealm(Article.class, map);
    }

    /**
     * 判断对象是否在list中
     */
    public Boolean isInList(List<Article> articles, Article article) {
        // Compares by title only, so a different instance with an equal title counts as present.
        // The passed article's title must be non-null, while list entries may have null titles. An
        // empty list gives false.
        Boolean result = false;
        for (Article realmObject : articles) {
            if (article.getTitle().equals(realmObject.getTitle())) {
                result = true;
                break;
            }
        }
        return result;
    }


}
