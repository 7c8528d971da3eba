package com.zendatix.sync.upload;

import static org.junit.Assert.*;

import com.zendatix.sync.log.CharsetConverter;
import com.zendatix.sync.log.RsaCipher;
import com.zendatix.sync.settings.SyncConfig;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The rules that every pass rests on: paging bounds, the column's table, text conversion and the password cipher. */
public class RulesTest {

    private static TimeRangeUploader query(String from, String to, String direction) {
        return new TimeRangeUploader("LogTime") {
            public String getFromValue() {
                return from;
            }

            public String getToValue() {
                return to;
            }

            public String getOrderDirection() {
                return direction;
            }
        };
    }

    @Test
    public void theOrderDirectionDecidesWhichBoundIsTheUpperOne() {
        assertEquals("where  LogTime < A and  LogTime > B", query("A", "B", "desc").buildFilter());
        assertEquals("where  LogTime > A and  LogTime < B", query("A", "B", "asc").buildFilter());
        assertEquals("where  LogTime < A", query("A", null, "desc").buildFilter());
        assertEquals("", query(null, null, "desc").buildFilter());
        assertEquals(" order by LogTime asc", query(null, null, "asc").buildOrder());
    }

    @Test
    public void aColumnIsTracedToItsTable() {
        SqlParser parser = new SqlParser("select top 100  z_changelogs.LogID, L_Stocks.*, Store.Name as StoreName from z_changelogs left join L_Stocks on x");
        assertEquals("z_changelogs", parser.findTableForColumn("LogID"));
        assertEquals("Store", parser.findTableForColumn("StoreName"));
        assertEquals("L_Stocks", parser.findTableForColumn("Kcsl"));
        assertEquals("Goods", new SqlParser("select top 500  * from Goods  where x").findTableForColumn("Pm"));
    }

    @Test
    public void textIsReencodedByTheMostSpecificSetting() throws Exception {
        File file = File.createTempFile("setting", ".ini");
        try (FileWriter w = new FileWriter(file)) {
            w.write("goods.pm.charset.source=ISO-8859-1\ngoods.pm.charset.target=UTF-8\n"
                    + "goods.all.charset.source=UTF-8\ngoods.all.charset.target=ISO-8859-1\nall.charset.source=nonsense\nall.charset.target=UTF-8\n");
        }
        CharsetConverter converter = new CharsetConverter(new SyncConfig(file.getPath()));
        String chips = "薯片";
        String mangled = new String(chips.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        assertEquals(chips, converter.convertCharset(mangled, "goods", "Pm"));
        assertEquals(new String(chips.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), converter.convertCharset(chips, "goods", "Name"));
        assertEquals(chips, converter.convertCharset(chips, "sale", "Name"));
        file.delete();
    }

    @Test
    public void passwordsAreStoredAsHexThatOnlyTheKeyOpens() {
        String hex = RsaCipher.encrypt("secret");
        assertTrue(hex.matches("[0-9a-f]{512}"));
        assertNotEquals(hex, RsaCipher.encrypt("secret"));
        assertEquals("secret", RsaCipher.decrypt(hex));
        assertEquals("", RsaCipher.decrypt("00" + hex.substring(2)));
        String longer = "密码".repeat(100);
        assertEquals(longer, RsaCipher.decrypt(RsaCipher.encrypt(longer)));
    }
}
