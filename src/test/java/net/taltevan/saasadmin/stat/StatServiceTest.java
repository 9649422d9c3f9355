/*
 * Checks the statistics service in two parts. The first stores per-domain buckets whose detail
 * entries carry local URL keys, and addStat rewrites those keys in place to global keys; buckets
 * are then read back by range. The second covers the helpers that build time lists and merge
 * several bucket lists against them. stat builds a bucket with given visits and visit details, and
 * value builds a detail entry whose value and v are equal.
 */
package net.taltevan.saasadmin.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.stat.bean.GlobalUrl;
import net.taltevan.saasadmin.stat.bean.Stat;
import net.taltevan.saasadmin.stat.bean.StatValue;
import net.taltevan.saasadmin.stat.service.IStatService;

import org.junit.BeforeClass;
import org.junit.Test;

public class StatServiceTest {
    IStatService service = SaasEngine.statService;

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    static StatValue value(String urlKey, long value) {
        StatValue statValue = new StatValue();
        statValue.setUrlKey(urlKey);
        statValue.setValue(value);
        statValue.setV(value);
        return statValue;
    }

    /**
     * A bucket whose v and visit details are given; its other detail lists are empty.
     */
    static Stat stat(String ts, long v, StatValue... vd) {
        Stat stat = new Stat();
        stat.setTs(ts);
        stat.setV(v);
        stat.setVd(new ArrayList<StatValue>(Arrays.asList(vd)));
        stat.setIbd(new ArrayList<StatValue>());
        stat.setObd(new ArrayList<StatValue>());
        stat.setPtd(new ArrayList<StatValue>());
        return stat;
    }

    @Test
    public void statsAreStoredPerDomainWithGlobalUrlKeys() throws Exception {
        String domain = "stat.example.com";
        Map<String, String> localUrls = new HashMap<String, String>();
        localUrls.put("1", "/index.html");
        localUrls.put("2", "/item.html");
        List<Stat> stats = Arrays.asList(stat("201901010000", 10, value("1", 5), value("2", 3)),
                stat("201901010005", 20, value("1", 1)));
        // addStat is expected to replace each local urlKey in the passed StatValue objects with a
        // global key, which is why the keys are read back from stats afterwards.
        service.addStat(domain, stats, localUrls, IStatService.STAT_TYPE_MAIN, IStatService.STAT_TIME_TYPE_MINUTE);

        // Local key 1 appears in both buckets and must map to the same global key; getUrls turns
        // global keys back into URLs in the order asked.
        String index = stats.get(0).getVd().get(0).getUrlKey();
        String item = stats.get(0).getVd().get(1).getUrlKey();
        assertTrue(index.startsWith("gk_"));
        assertEquals(index, stats.get(1).getVd().get(0).getUrlKey());
        assertEquals(Arrays.asList("/index.html", "/item.html"), service.getUrls(Arrays.asList(index, item)));
        List<String> globalUrls = new ArrayList<String>();
        for (GlobalUrl globalUrl : service.getGlobalUrls(0, -1)) {
            globalUrls.add(globalUrl.getUrl());
        }
        // The global URL list must hold at least both local URLs, and it may hold more.
        assertTrue(globalUrls.containsAll(localUrls.values()));

        // Both bounds are inclusive here: the range from the first bucket's time to the second's
        // returns both buckets in time order, with their details kept in stored order.
        List<Stat> found = service.getStats(domain, IStatService.STAT_TYPE_MAIN, IStatService.STAT_TIME_TYPE_MINUTE,
                "201901010000", "201901010005");
        assertEquals(2, found.size());
        assertEquals(20, found.get(1).getV());
        assertEquals(item, found.get(0).getVd().get(1).getUrlKey());
        // a range between two buckets starts at the bucket before it
        assertEquals("201901010000", service.getStats(domain, IStatService.STAT_TYPE_MAIN,
                IStatService.STAT_TIME_TYPE_MINUTE, "201901010001", "201901010004").get(0).getTs());
        // a range that starts before the first bucket starts at the first bucket
        assertEquals(2, service.getStats(domain, IStatService.STAT_TYPE_MAIN, IStatService.STAT_TIME_TYPE_MINUTE,
                "201812310000", "201901010005").size());
        // Buckets are kept per stat type, so the image type over the same range finds nothing.
        assertEquals(0, service.getStats(domain, IStatService.STAT_TYPE_IMG, IStatService.STAT_TIME_TYPE_MINUTE,
                "201901010000", "201901010005").size());
    }

    @Test
    public void statsCombineAgainstATimeList() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        // With a 300-second step from 00:00 to 00:10, getTimeStrings gives 00:00, 00:05 and 00:10,
        // so both ends are included.
        List<Stat> times = service.getTimeStrings(format.parse("201901010000"), format.parse("201901010010"), 300);
        List<String> timeStrings = new ArrayList<String>();
        for (Stat time : times) {
            timeStrings.add(time.getTs());
        }
        assertEquals(Arrays.asList("201901010000", "201901010005", "201901010010"), timeStrings);

        List<Stat> first = Arrays.asList(stat("201901010000", 1, value("gk_1", 2)), stat("201901010010", 4, value("gk_1", 1)));
        List<Stat> second = Arrays.asList(stat("201901010005", 2, value("gk_2", 5)),
                stat("201901010010", 8, value("gk_1", 3), value("gk_2", 7)));
        // combineStats adds v per time across every list: 00:00 has only 1, 00:05 only 2, and
        // 00:10 has 4 + 8 = 12. A time missing from a list adds nothing.
        List<Stat> combined = service.combineStats(times, Arrays.asList(first, second));
        assertEquals(Arrays.asList(1L, 2L, 12L), Arrays.asList(combined.get(0).getV(), combined.get(1).getV(), combined.get(2).getV()));

        // At 00:10 the details merge by url key, giving gk_1 as 1 + 3 = 4 and gk_2 as 7. The test
        // expects the larger gk_2 to come first.
        List<StatValue> details = service.combineStatsDetails(times, Arrays.asList(first, second)).get(2).getVd();
        assertEquals(Arrays.asList("gk_2", "gk_1"), Arrays.asList(details.get(0).getUrlKey(), details.get(1).getUrlKey()));
        assertEquals(Arrays.asList(7L, 4L), Arrays.asList(details.get(0).getValue(), details.get(1).getValue()));

        // The day list leaves out the start day and includes the end day, as yyyyMMdd strings with
        // no time part.
        List<Stat> days = service.getDayTimeStrings(format.parse("201901050900"), format.parse("201901071200"));
        assertEquals(Arrays.asList("20190106", "20190107"), Arrays.asList(days.get(0).getTs(), days.get(1).getTs()));
        assertEquals(2, days.size());
    }
}
