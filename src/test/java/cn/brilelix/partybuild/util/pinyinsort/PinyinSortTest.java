/*
 * Checks the pinyin spelling of Chinese names, and that IComparator orders joiners by their
 * initial letter with "#" entries last.
 */
package cn.brilelix.partybuild.util.pinyinsort;

import static org.junit.Assert.assertEquals;

import cn.brilelix.partybuild.admin.data.MeetingJoiner;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PinyinSortTest {

    @Test
    public void sortsByPinyinLetterWithHashLast() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangjianguo", parser.getSpelling("张建国"));
        // 吕 is expected as "lv", and the digit is expected to pass through unchanged.
        assertEquals("lv1", parser.getSpelling("吕1"));

        MeetingJoiner[] joiners = new Gson().fromJson(
                "[{\"name\":\"9号楼\"},{\"name\":\"王志强\"},{\"name\":\"Amy\"},{\"name\":\"陈明\"},{\"name\":\"_x\"}]",
                MeetingJoiner[].class);
        List<MeetingJoiner> list = new ArrayList<>(Arrays.asList(joiners));
        for (MeetingJoiner j : list) {
            String letter = parser.getSpelling(j.getName()).substring(0, 1).toUpperCase();
            // Initials outside A–Z, here "9" and "_", fall into the "#" group.
            j.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
        }
        Collections.sort(list, new IComparator());
        List<String> names = new ArrayList<>();
        for (MeetingJoiner j : list) {
            names.add(j.getSortLetters() + j.getName());
        }
        // Collections.sort is stable, so the two "#" entries keep their input order.
        assertEquals(Arrays.asList("AAmy", "C陈明", "W王志强", "#9号楼", "#_x"), names);
    }
}
