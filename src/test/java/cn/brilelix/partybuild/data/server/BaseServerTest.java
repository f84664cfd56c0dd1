/*
 * Robolectric tests for the local Realm stores. ArticleServer adds rows, queries them with a
 * field-to-value map or null for all rows, and deletes rows matching such a map; UserServer keeps
 * the logged-in user. The tests expect re-adding an existing article title to replace that row,
 * and a second stored user to replace the first.
 */
package cn.brilelix.partybuild.data.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.home.Article;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServerTest {

    /**
     * Builds an Article with the given title and column; the second constructor argument is 0 for
     * every row here.
     */
    private static Article article(String title, int columnId) {
        Article a = new Article(title, 0);
        a.setColumnId(columnId);
        return a;
    }

    @Test
    public void storesQueriesReplacesAndDeletes() {
        ArticleServer server = new ArticleServer();
        server.addArticlesToRealms(Arrays.asList(article("时政要闻", 1), article("党建动态", 1), article("通知公告", 2)));
        Map<String, Object> column1 = Collections.singletonMap("columnId", 1);
        // Two of the three rows are in column 1.
        assertEquals(2, server.queryArticlesFromRealm(column1).size());

        // Re-adding 党建动态 with column 2 replaces its column-1 row, so the total stays 3 while
        // column 2 grows to 2.
        server.addArticlesToRealms(Collections.singletonList(article("党建动态", 2)));
        assertEquals(3, server.queryArticlesFromRealm(null).size());
        List<Article> column2 = server.queryArticlesFromRealm(Collections.singletonMap("columnId", 2));
        assertEquals(2, column2.size());

        // Deletes both column-2 rows, which leaves only 时政要闻.
        server.deleArticlesFromRealm(Collections.singletonMap("columnId", 2));
        List<Article> left = server.queryArticlesFromRealm(null);
        assertEquals(1, left.size());
        assertEquals("时政要闻", left.get(0).getTitle());
        server.closeRealm();
    }

    @Test
    public void keepsOneLoggedInUser() {
        Gson gson = new Gson();
        UserServer users = new UserServer();
        users.addUserToRealm(gson.fromJson("{\"userId\":2001,\"userType\":\"PartyMember\",\"partyMemberId\":3001}", User.class));
        // isSys is expected false for PartyMember and true for PartyOrgan.
        assertFalse(User.isSys(users.queryUserFromRealm()));
        users.addUserToRealm(gson.fromJson("{\"userId\":2002,\"userType\":\"PartyOrgan\",\"organId\":101}", User.class));
        // A fresh UserServer reads 2002, so the second add replaced the first user.
        User user = new UserServer().queryUserFromRealm();
        assertEquals(2002, user.getUserId());
        assertEquals(101, user.getOrganId());
        assertTrue(User.isSys(user));
    }
}
