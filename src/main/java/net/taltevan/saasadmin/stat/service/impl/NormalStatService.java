/*
 * Keeps per-domain traffic Stat records in the pigeon engine and merges them for reporting.
 * addStat maps each record's per-call local URL keys to global "gk_" IDs, stores the record as
 * JSON under an MD5 ID and indexes it by ts in a sort list picked by domain, log type and time
 * type; getStats reads a ts range back. getTimeStrings or getDayTimeStrings build an ascending
 * grid that the combine methods use to sum several ts-sorted lists slot by slot. setPigeon must be
 * called first.
 */
package net.taltevan.saasadmin.stat.service.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.saasadmin.stat.bean.GlobalUrl;
import net.taltevan.saasadmin.stat.bean.SortResult;
import net.taltevan.saasadmin.stat.bean.Stat;
import net.taltevan.saasadmin.stat.bean.StatValue;
import net.taltevan.saasadmin.stat.service.IStatService;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class NormalStatService implements IStatService {
    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    ISortList getDomainList(String domain, String logType, String timeType) throws Exception {
        // Example key: "domain_main_minute_" plus the 32-character MD5 hex of the domain; only the
        // domain is hashed, logType and timeType appear as given.
        String key = "domain_" + logType + "_" + timeType + "_" + DigestUtils.md5Hex(domain.getBytes("utf-8"));
        return pigeon.getListFactory().getList(key, true);
    }


    ISortList getUrlList() throws Exception {
        String key = "allStatUrls";
        return pigeon.getListFactory().getList(key, true);
    }

    /**
     * Returns the global ID stored under "url_" + MD5 of the URL, or creates one: a new "gk_" ID,
     * the URL-to-ID mapping, the GlobalUrl JSON under that ID and an entry in allStatUrls. A null
     * url makes url.getBytes throw NullPointerException.
     */
    String getGlobalKey(String url) throws Exception {
        String urlKey = "url_" + DigestUtils.md5Hex(url.getBytes("utf-8"));
        String urlId = pigeon.getFlexObjectFactory().getContent(urlKey);
        if (!StringUtils.isBlank(urlId)) {
            return urlId;
        }
        urlId = "gk_" + pigeon.getIdGenerator().getId("gk");
        pigeon.getFlexObjectFactory().addContent(urlKey, urlId);
        GlobalUrl gu = new GlobalUrl();
        gu.setId(urlId);
        gu.setUrl(url);
        pigeon.getFlexObjectFactory().addContent(urlId, Util.beanToJson(gu));
        // Key is unpadded seconds as a decimal string, so IDs created within the same second share
        // a key.
        SortListObject sobj = new SortListObject("" + System.currentTimeMillis() / 1000, urlId);
        getUrlList().add(sobj);
        return urlId;
    }

    /**
     * The same domain, time string, log type and time type always give the same 32-character ID,
     * so record IDs need no ID generator.
     */
    String getDomainKey(String domain, String timeStr, String logType, String timeType) throws Exception {
        return DigestUtils.md5Hex((domain + "_" + timeStr + "_" + logType + "_" + timeType).getBytes("utf-8"));
    }

    @Override
    public void addStat(String domain, List<Stat> stats, Map localUrlMap, String logType, String timeType) throws Exception {
        // With this cache each distinct local key costs at most one getGlobalKey call per addStat,
        // across all four detail lists and all records.
        Map<String, String> local2global = new HashMap<String, String>();//本地ID对应全局ID，一次调用中有效
        // Each Stat is changed in place: its StatValue url keys and its id are overwritten, so the
        // caller's objects hold global keys afterwards.
        for (Stat stat : stats) {
            // All four detail lists must be non-null; the four loops are identical apart from the
            // list they walk.
            for (StatValue statValue : stat.getIbd()) {
                String globalKey = local2global.get(statValue.getUrlKey());
                if (globalKey == null) {
                    String url = (String) localUrlMap.get(statValue.getUrlKey());
                    globalKey = getGlobalKey(url);
                    local2global.put(statValue.getUrlKey(), globalKey);
                }
                statValue.setUrlKey(globalKey);
            }
            for (StatValue statValue : stat.getObd()) {
                String globalKey = local2global.get(statValue.getUrlKey());
                if (globalKey == null) {
                    String url = (String) localUrlMap.get(statValue.getUrlKey());
                    globalKey = getGlobalKey(url);
                    local2global.put(statValue.getUrlKey(), globalKey);
                }
                statValue.setUrlKey(globalKey);
            }
            for (StatValue statValue : stat.getPtd()) {
                String globalKey = local2global.get(statValue.getUrlKey());
                if (globalKey == null) {
                    String url = (String) localUrlMap.get(statValue.getUrlKey());
                    globalKey = getGlobalKey(url);
                    local2global.put(statValue.getUrlKey(), globalKey);
                }
                statValue.setUrlKey(globalKey);
            }
            for (StatValue statValue : stat.getVd()) {
                String globalKey = local2global.get(statValue.getUrlKey());
                if (globalKey == null) {
                    String url = (String) localUrlMap.get(statValue.getUrlKey());
                    globalKey = getGlobalKey(url);
                    local2global.put(statValue.getUrlKey(), globalKey);
                }
                statValue.setUrlKey(globalKey);
            }
            // The ID depends on domain, ts, logType and timeType only, so two records with the
            // same ts in the same list get the same ID.
            String statId = getDomainKey(domain, stat.getTs(), logType, timeType);
            stat.setId(statId);
            // Serialised only after the URL rewrite, so the stored details refer to global IDs.
            pigeon.getFlexObjectFactory().addContent(stat.getId(), Util.beanToJson(stat));

            SortListObject sobj = new SortListObject();
            // ts is the sort key, so getStats bounds and combine grids must use the same string
            // format.
            sobj.setKey(stat.getTs());
            sobj.setObjid(stat.getId());
            getDomainList(domain, logType, timeType).add(sobj);
        }
    }

    @Override
    public List<GlobalUrl> getGlobalUrls(int from, int num) throws Exception {
        // from and num are positions in allStatUrls, whose order follows creation seconds.
        return Util.getObjects(getUrlList(), from, num, GlobalUrl.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public List<String> getUrls(List<String> urlIds) throws Exception {
        List<GlobalUrl> globalUrls = Util.getObjects(urlIds, GlobalUrl.class, pigeon.getFlexObjectFactory());
        List<String> result = new ArrayList<String>();
        for (GlobalUrl globalUrl : globalUrls) {
            result.add(globalUrl.getUrl());
        }
        return result;
    }

    @Override
    public List<Stat> getStats(String domain, String logType, String timeType, String fromTimeString, String toTimeString) throws Exception {
        // Each probe finds the last entry whose ts is at or before the bound; the swap lets bounds
        // come in either order. Example: entries b, c, d at positions 0 to 2 with bounds a and c
        // give a negative position and 1, so positions 0 to 1, two records, are read.
        long pos1 = getDomainList(domain, logType, timeType).getLessOrEqualPos(new SortListObject(fromTimeString, "0"));
        long pos2 = getDomainList(domain, logType, timeType).getLessOrEqualPos(new SortListObject(toTimeString, "0"));
        if (pos1 > pos2) {
            long t = pos1;
            pos1 = pos2;
            pos2 = t;
        }

        // Nothing at or before the later bound yields an empty list; an earlier bound before the
        // first entry starts the range at that entry.
        if (pos2 < 0) {
            return new Vector<Stat>();
        }
        if (pos1 < 0) {
            pos1 = 0;
        }

        return Util.getObjects(getDomainList(domain, logType, timeType), (int) pos1, (int) (pos2 - pos1 + 1), Stat.class, pigeon.getFlexObjectFactory());
    }

    /**
     * Cursor over one input list for the combine methods; curStat is the element under the cursor
     * and is non-null while the helper stays active.
     */
    class CombineHelper {
        Iterator<Stat> curIt;
        Stat curStat;
    }

    /**
     * Merges stats2 into stats1 by urlKey, adding value and v into the first matching entry and
     * appending unmatched ones. Appended entries are the same objects as in stats2, so a later
     * merge adds into an object the input list also holds.
     */
    private void combineDetails(List<StatValue> stats1, List<StatValue> stats2) {
        boolean found = false;
        for (StatValue stat2 : stats2) {
            found = false;
            for (StatValue stat1 : stats1) {
                if (StringUtils.equals(stat1.getUrlKey(), stat2.getUrlKey())) {
                    stat1.setValue(stat1.getValue() + stat2.getValue());
                    stat1.setV(stat1.getV() + stat2.getV());
                    found = true;
                    break;
                }
            }
            if (!found) {
                stats1.add(stat2);
            }
        }
    }

    @Override
    public List<Stat> combineStats(List<Stat> timeList, List<List<Stat>> statsList) throws Exception {
        // Only non-empty lists get a helper, so each helper starts with a current record.
        List<CombineHelper> helpers = new ArrayList<CombineHelper>();
        for (List<Stat> stats : statsList) {
            CombineHelper helper = new CombineHelper();
            helper.curIt = stats.iterator();
            if (helper.curIt.hasNext()) {
                helper.curStat = helper.curIt.next();
                helpers.add(helper);
            }
        }
        List<Stat> result = new ArrayList<Stat>();
        // timeList and every input list must be sorted ascending by ts as strings. Example: slots
        // b and d with input a, c, d: a is skipped for b, c is passed over for d and d is added,
        // so c is never counted.
        for (Stat timeStat : timeList) {
            Stat stat = new Stat();
            result.add(stat);
            stat.setTs(timeStat.getTs());
            stat.setT(timeStat.getT());

            for (Iterator<CombineHelper> it = helpers.iterator(); it.hasNext(); ) {
                CombineHelper helper = it.next();
                while (helper.curStat.getTs().compareTo(stat.getTs()) < 0) {
                    // An exhausted helper is removed; its last record still has a smaller ts, so
                    // the equality check below skips it.
                    if (!helper.curIt.hasNext()) {
                        it.remove();
                        break;
                    }
                    helper.curStat = helper.curIt.next();
                }

                if (!StringUtils.equals(helper.curStat.getTs(), timeStat.getTs()))
                    continue;
                // A new Stat starts its long totals at zero, so slots that no input matches stay
                // at zero.
                stat.setIb(stat.getIb() + helper.curStat.getIb());
                stat.setOb(stat.getOb() + helper.curStat.getOb());
                stat.setPt(stat.getPt() + helper.curStat.getPt());
                stat.setV(stat.getV() + helper.curStat.getV());
            }
        }
        return result;
    }

    @Override
    public List<Stat> combineStatsDetails(List<Stat> timeList, List<List<Stat>> statsList) throws Exception {
        List<CombineHelper> helpers = new ArrayList<CombineHelper>();
        for (List<Stat> stats : statsList) {
            CombineHelper helper = new CombineHelper();
            helper.curIt = stats.iterator();
            if (helper.curIt.hasNext()) {
                helper.curStat = helper.curIt.next();
                helpers.add(helper);
            }
        }
        List<Stat> result = new ArrayList<Stat>();
        for (Stat timeStat : timeList) {
            Stat stat = new Stat();
            // Fresh lists give combineDetails a target per slot rather than an input's own list.
            stat.setIbd(new ArrayList<StatValue>());
            stat.setObd(new ArrayList<StatValue>());
            stat.setPtd(new ArrayList<StatValue>());
            stat.setVd(new ArrayList<StatValue>());
            result.add(stat);
            stat.setTs(timeStat.getTs());
            stat.setT(timeStat.getT());

            for (Iterator<CombineHelper> it = helpers.iterator(); it.hasNext(); ) {
                CombineHelper helper = it.next();
                while (helper.curStat.getTs().compareTo(stat.getTs()) < 0) {
                    if (!helper.curIt.hasNext()) {
                        it.remove();
                        break;
                    }
                    helper.curStat = helper.curIt.next();
                }

                if (!StringUtils.equals(helper.curStat.getTs(), timeStat.getTs()))
                    continue;

                stat.setIb(stat.getIb() + helper.curStat.getIb());
                stat.setOb(stat.getOb() + helper.curStat.getOb());
                stat.setPt(stat.getPt() + helper.curStat.getPt());
                stat.setV(stat.getV() + helper.curStat.getV());
                combineDetails(stat.getIbd(), helper.curStat.getIbd());
                combineDetails(stat.getObd(), helper.curStat.getObd());
                combineDetails(stat.getPtd(), helper.curStat.getPtd());
                combineDetails(stat.getVd(), helper.curStat.getVd());
            }
        }
        for (Stat stat : result) {
            Collections.sort(stat.getIbd());
            Collections.sort(stat.getObd());
            Collections.sort(stat.getPtd());
            Collections.sort(stat.getVd());
        }
        return result;
    }

    @Override
    public List<Stat> getTimeStrings(Date from, Date to, int secs) throws Exception {
        // The grid starts at from truncated to the hour, steps by secs and keeps points within
        // from and to inclusive: from 09:07 to 09:20 with secs 300 drops 09:00 and 09:05 and keeps
        // 09:10, 09:15 and 09:20. secs must be positive, or cur never passes to and the loop does
        // not end.
        Date cur = DateUtils.truncate(from, Calendar.HOUR);
        List<Stat> result = new ArrayList<Stat>();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        // With from after to the body runs once, adds nothing and an empty list is returned.
        do {
            if (cur.compareTo(from) >= 0 && cur.compareTo(to) <= 0) {
                String timeString = df.format(cur);
                Stat stat = new Stat();
                stat.setTs(timeString);
                // t is cur moved forward 8 hours (28,800,000 ms) while ts is formatted from cur
                // unmoved; getDayTimeStrings applies no such shift.
                stat.setT(DateUtils.addHours(cur, 8).getTime());
                result.add(stat);
            }
            cur = DateUtils.addSeconds(cur, secs);
        } while (cur.compareTo(to) <= 0);
        return result;
    }

    @Override
    public List<Stat> getDayTimeStrings(Date from, Date to) throws Exception {
        // Same walk in one-day steps from from truncated to midnight, with t set to the slot's own
        // time.
        Date cur = DateUtils.truncate(from, Calendar.DATE);
        List<Stat> result = new ArrayList<Stat>();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        do {
            if (cur.compareTo(from) >= 0 && cur.compareTo(to) <= 0) {
                String timeString = df.format(cur);
                Stat stat = new Stat();
                stat.setTs(timeString);
                stat.setT(cur.getTime());
                result.add(stat);
            }
            cur = DateUtils.addDays(cur, 1);
        } while (cur.compareTo(to) <= 0);
        return result;
    }

    @Override
    public void sortByDay() throws Exception {

    }

    @Override
    public void setLastSortDay(SortResult result) throws Exception {
        // getLastSortDay reads this same fixed key, so the two must stay in step.
        String key = "lastSortDay";
        pigeon.getFlexObjectFactory().saveBytes(key, Util.beanToJson(result));
    }

    @Override
    public SortResult getLastSortDay() throws Exception {
        String key = "lastSortDay";
        return Util.getObject(key, SortResult.class, pigeon.getFlexObjectFactory());
    }
}
