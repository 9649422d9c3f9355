/*
 * Contract for storing per-domain traffic Stat records with URL details, reading them back by
 * time-string range, merging several record lists onto a time grid, building such grids, and
 * saving and loading the last day-sort result.
 */
package net.taltevan.saasadmin.stat.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.taltevan.saasadmin.stat.bean.GlobalUrl;
import net.taltevan.saasadmin.stat.bean.SortResult;
import net.taltevan.saasadmin.stat.bean.Stat;

public interface IStatService {

    /**
     * The logType and timeType strings are built into storage keys, so changing one of these
     * values makes records saved under the old value unreachable through the new one.
     */
    public static final String STAT_TYPE_MAIN = "main";

    public static final String STAT_TYPE_IMG = "img";

    public static final String STAT_TIME_TYPE_MINUTE = "minute";

    public static final String STAT_TIME_TYPE_DAY = "day";

    public static final String ALL_DOMAIN = "_all_";

    public void addStat(String domain, List<Stat> stats, Map localUrlMap, String logType, String timeType) throws Exception;

    public List<GlobalUrl> getGlobalUrls(int from, int num) throws Exception;

    public List<String> getUrls(List<String> urlIds) throws Exception;

    public List<Stat> getStats(String domain, String logType, String timeType, String fromTimeString, String toTimeString) throws Exception;

    public List<Stat> combineStats(List<Stat> timeList, List<List<Stat>> statsList) throws Exception;

    public List<Stat> combineStatsDetails(List<Stat> timeList, List<List<Stat>> statsList) throws Exception;

    public List<Stat> getTimeStrings(Date from, Date to, int secs) throws Exception;

    public List<Stat> getDayTimeStrings(Date from, Date to) throws Exception;

    public void sortByDay() throws Exception;

    public void setLastSortDay(SortResult result) throws Exception;

    public SortResult getLastSortDay() throws Exception;
}
