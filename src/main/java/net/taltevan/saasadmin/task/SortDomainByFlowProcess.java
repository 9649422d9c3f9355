/*
 * Works out the range of days still to sort by flow: from the day after the last sorted day up to
 * the start of today. It shares the same run-once guard as the import task, and fetches the stats
 * for that range.
 */
package net.taltevan.saasadmin.task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.stat.bean.SortResult;
import net.taltevan.saasadmin.stat.bean.Stat;

import org.apache.commons.lang.time.DateUtils;

public class SortDomainByFlowProcess {

	public static boolean isRunning = false;
	public static final String LOCK_KEY = "SortDomainByFlow";

	public static void run(String[] args) throws Exception {
		// 这个锁表示当前进程的执行状态。
		// 如果正在执行，函数将直接返回
		synchronized (LOCK_KEY) {
			if (isRunning)
				return;
			isRunning = true;
		}

		try {
			// 读出数据库中的日期
			SortResult sortResult = SaasEngine.statService.getLastSortDay();
			// The stored last sort day is read as epoch milliseconds.
			Date fromDate = new Date(sortResult.getLastSortDay());

			// 前进一天的时间
			fromDate = DateUtils.add(fromDate, Calendar.DATE, 1);
			// Cuts the current time down to midnight, so 15:30 today becomes 00:00 today.
			Date endDate = DateUtils.truncate(new Date(), Calendar.DATE);

			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			String fromTimeString = dayFormat.format(fromDate);
			String toTimeString = dayFormat.format(endDate);

			List<Stat> dayStrings = SaasEngine.statService.getDayTimeStrings(fromDate, endDate);
		}
		finally {
			isRunning = false;
		}
	}
}
