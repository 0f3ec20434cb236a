/*
 * Turns an integer result code into user-facing text. A static SparseArray maps each known code to
 * an Android string resource id. The one method, showError, fills that table on its first call
 * behind a static boolean guard and then looks the code up. A code with an entry is resolved to
 * text through the given Context; any other code comes back as its decimal digits, so callers
 * never get null for an unknown code. The table is shared by all callers for as long as the class
 * stays loaded.
 */
package com.cysatro.bot;

import android.content.Context;
import android.util.SparseArray;

/**
 * Message Prompt for error code<p>
 * Wrapper the each error code with message
 * */
public class ErrorCodeMsg {
	/**
	 * Starts true so that the first showError call fills the table. showError flips it to false
	 * right after the fill. The field is private and set nowhere else, so every later call skips
	 * the fill and reuses the table.
	 */
	private static boolean flag = true;
	/**
	 * Keys are result codes and values are R.string resource ids. SparseArray keeps its keys as
	 * primitive ints, so no Integer boxing is needed for keys. The values are boxed Integers, so
	 * get can return null when a code is missing.
	 */
	private static SparseArray<Integer> sparseArray = new SparseArray<Integer>();
	
	/**
	 * Returns the message text for result, or result written as decimal digits when the table has
	 * no entry for it. The context is only used to resolve a found resource id. A null context is
	 * therefore only reached, and only a problem, for codes that are in the table.
	 */
	public static String showError(Context context, int result) {
		// The entries are added here, on first use, rather than in a static initializer. The table
		// is built only when a message is first asked for, not when the class loads.
		if (flag) {
			// Codes 1000 to 1042 form one unbroken run, each mapped to the resource with the same
			// number in its name. put on an existing key replaces its value, so if a key were
			// listed twice, only the later id would stay.
			sparseArray.put(1000, R.string.error_1000);
			sparseArray.put(1001, R.string.error_1001);
			sparseArray.put(1002, R.string.error_1002);
			sparseArray.put(1003, R.string.error_1003);
			sparseArray.put(1004, R.string.error_1004);
			sparseArray.put(1005, R.string.error_1005);
			sparseArray.put(1006, R.string.error_1006);
			sparseArray.put(1007, R.string.error_1007);
			sparseArray.put(1008, R.string.error_1008);
			sparseArray.put(1009, R.string.error_1009);
			sparseArray.put(1010, R.string.error_1010);
			sparseArray.put(1011, R.string.error_1011);
			sparseArray.put(1012, R.string.error_1012);
			sparseArray.put(1013, R.string.error_1013);
			sparseArray.put(1014, R.string.error_1014);
			sparseArray.put(1015, R.string.error_1015);
			sparseArray.put(1016, R.string.error_1016);
			sparseArray.put(1017, R.string.error_1017);
			sparseArray.put(1018, R.string.error_1018);
			sparseArray.put(1019, R.string.error_1019);
			sparseArray.put(1020, R.string.error_1020);
			sparseArray.put(1021, R.string.error_1021);
			sparseArray.put(1022, R.string.error_1022);
			sparseArray.put(1023, R.string.error_1023);
			sparseArray.put(1024, R.string.error_1024);
			sparseArray.put(1025, R.string.error_1025);
			sparseArray.put(1026, R.string.error_1026);
			sparseArray.put(1027, R.string.error_1027);
			sparseArray.put(1028, R.string.error_1028);
			sparseArray.put(1029, R.string.error_1029);
			sparseArray.put(1030, R.string.error_1030);
			sparseArray.put(1031, R.string.error_1031);
			sparseArray.put(1032, R.string.error_1032);
			sparseArray.put(1033, R.string.error_1033);
			sparseArray.put(1034, R.string.error_1034);
			sparseArray.put(1035, R.string.error_1035);
			sparseArray.put(1036, R.string.error_1036);
			sparseArray.put(1037, R.string.error_1037);
			sparseArray.put(1038, R.string.error_1038);
			sparseArray.put(1039, R.string.error_1039);
			sparseArray.put(1040, R.string.error_1040);
			sparseArray.put(1041, R.string.error_1041);
			sparseArray.put(1042, R.string.error_1042);
			// The small codes 1 to 4 come after the 1000 run, but the order of the puts does not
			// matter. SparseArray keeps its keys sorted and finds them by binary search, whatever
			// order they were added in.
			sparseArray.put(1, R.string.error_1);
			sparseArray.put(2, R.string.error_2);
			sparseArray.put(3, R.string.error_3);
			sparseArray.put(4, R.string.error_4);
			// Six-digit codes follow, grouped by their leading digits: 105xxx, 201xxx, 202xxx and
			// so on. Within a group the numbers need not be contiguous. 105001 and 105016 are the
			// only 105xxx keys, so for example 105002 has no entry.
			sparseArray.put(105001, R.string.error_105001);
			sparseArray.put(105016, R.string.error_105016);
			sparseArray.put(201001, R.string.error_201001);
			sparseArray.put(201002, R.string.error_201002);
			sparseArray.put(201003, R.string.error_201003);
			sparseArray.put(201004, R.string.error_201004);
			sparseArray.put(201005, R.string.error_201005);
			sparseArray.put(201006, R.string.error_201006);
			sparseArray.put(201007, R.string.error_201007);
			sparseArray.put(201008, R.string.error_201008);
			sparseArray.put(201009, R.string.error_201009);
			sparseArray.put(201010, R.string.error_201010);
			sparseArray.put(201011, R.string.error_201011);
			sparseArray.put(201012, R.string.error_201012);
			sparseArray.put(201013, R.string.error_201013);
			sparseArray.put(201014, R.string.error_201014);
			sparseArray.put(201015, R.string.error_201015);
			sparseArray.put(201016, R.string.error_201016);
			sparseArray.put(201017, R.string.error_201017);
			sparseArray.put(201018, R.string.error_201018);
			sparseArray.put(201019, R.string.error_201019);
			sparseArray.put(201020, R.string.error_201020);
			sparseArray.put(201021, R.string.error_201021);
			sparseArray.put(201022, R.string.error_201022);
			sparseArray.put(201023, R.string.error_201023);
			sparseArray.put(201024, R.string.error_201024);
			sparseArray.put(201025, R.string.error_201025);
			sparseArray.put(201026, R.string.error_201026);
			sparseArray.put(201027, R.string.error_201027);
			sparseArray.put(201028, R.string.error_201028);
			sparseArray.put(201029, R.string.error_201029);
			sparseArray.put(201030, R.string.error_201030);
			sparseArray.put(201031, R.string.error_201031);
			sparseArray.put(201032, R.string.error_201032);
			sparseArray.put(201033, R.string.error_201033);
			sparseArray.put(201034, R.string.error_201034);
			sparseArray.put(201035, R.string.error_201035);
			sparseArray.put(201036, R.string.error_201036);
			sparseArray.put(201037, R.string.error_201037);
			sparseArray.put(201038, R.string.error_201038);
			sparseArray.put(201039, R.string.error_201039);
			sparseArray.put(201040, R.string.error_201040);
			sparseArray.put(201041, R.string.error_201041);
			sparseArray.put(201042, R.string.error_201042);
			sparseArray.put(201043, R.string.error_201043);
			sparseArray.put(201044, R.string.error_201044);
			sparseArray.put(201045, R.string.error_201045);
			sparseArray.put(201046, R.string.error_201046);
			sparseArray.put(201047, R.string.error_201047);
			sparseArray.put(201048, R.string.error_201048);
			sparseArray.put(201049, R.string.error_201049);
			sparseArray.put(201050, R.string.error_201050);
			sparseArray.put(201051, R.string.error_201051);
			sparseArray.put(201052, R.string.error_201052);
			sparseArray.put(201053, R.string.error_201053);
			sparseArray.put(201054, R.string.error_201054);
			sparseArray.put(201055, R.string.error_201055);
			sparseArray.put(202001, R.string.error_202001);
			sparseArray.put(202002, R.string.error_202002);
			sparseArray.put(202003, R.string.error_202003);
			sparseArray.put(202004, R.string.error_202004);
			sparseArray.put(202005, R.string.error_202005);
			sparseArray.put(202006, R.string.error_202006);
			sparseArray.put(202007, R.string.error_202007);
			sparseArray.put(202008, R.string.error_202008);
			sparseArray.put(202009, R.string.error_202009);
			sparseArray.put(202010, R.string.error_202010);
			sparseArray.put(202011, R.string.error_202011);
			sparseArray.put(202012, R.string.error_202012);
			sparseArray.put(202013, R.string.error_202013);
			sparseArray.put(202014, R.string.error_202014);
			// The 211xxx and 213xxx blocks hold only the numbers listed. The 213xxx run has
			// several gaps, such as 213022, 213036, 213039 and 213051 to 213059. A lookup of any
			// of those falls through to the numeric fallback at the end of the method.
			sparseArray.put(211001, R.string.error_211001);
			sparseArray.put(211002, R.string.error_211002);
			sparseArray.put(211003, R.string.error_211003);
			sparseArray.put(213001, R.string.error_213001);
			sparseArray.put(213002, R.string.error_213002);
			sparseArray.put(213003, R.string.error_213003);
			sparseArray.put(213004, R.string.error_213004);
			sparseArray.put(213005, R.string.error_213005);
			sparseArray.put(213006, R.string.error_213006);
			sparseArray.put(213007, R.string.error_213007);
			sparseArray.put(213008, R.string.error_213008);
			sparseArray.put(213009, R.string.error_213009);
			sparseArray.put(213010, R.string.error_213010);
			sparseArray.put(213011, R.string.error_213011);
			sparseArray.put(213012, R.string.error_213012);
			sparseArray.put(213013, R.string.error_213013);
			sparseArray.put(213014, R.string.error_213014);
			sparseArray.put(213015, R.string.error_213015);
			sparseArray.put(213016, R.string.error_213016);
			sparseArray.put(213017, R.string.error_213017);
			sparseArray.put(213018, R.string.error_213018);
			sparseArray.put(213019, R.string.error_213019);
			sparseArray.put(213020, R.string.error_213020);
			sparseArray.put(213021, R.string.error_213021);
			sparseArray.put(213024, R.string.error_213024);
			sparseArray.put(213025, R.string.error_213025);
			sparseArray.put(213026, R.string.error_213026);
			sparseArray.put(213027, R.string.error_213027);
			sparseArray.put(213028, R.string.error_213028);
			sparseArray.put(213029, R.string.error_213029);
			sparseArray.put(213030, R.string.error_213030);
			sparseArray.put(213031, R.string.error_213031);
			sparseArray.put(213032, R.string.error_213032);
			sparseArray.put(213033, R.string.error_213033);
			sparseArray.put(213034, R.string.error_213034);
			sparseArray.put(213035, R.string.error_213035);
			sparseArray.put(213037, R.string.error_213037);
			sparseArray.put(213038, R.string.error_213038);
			sparseArray.put(213041, R.string.error_213041);
			sparseArray.put(213042, R.string.error_213042);
			sparseArray.put(213043, R.string.error_213043);
			sparseArray.put(213044, R.string.error_213044);
			sparseArray.put(213045, R.string.error_213045);
			sparseArray.put(213046, R.string.error_213046);
			sparseArray.put(213047, R.string.error_213047);
			sparseArray.put(213048, R.string.error_213048);
			sparseArray.put(213049, R.string.error_213049);
			sparseArray.put(213050, R.string.error_213050);
			sparseArray.put(213060, R.string.error_213060);
			sparseArray.put(213061, R.string.error_213061);
			sparseArray.put(213062, R.string.error_213062);
			sparseArray.put(213063, R.string.error_213063);
			sparseArray.put(213064, R.string.error_213064);
			sparseArray.put(213070, R.string.error_213070);
			sparseArray.put(213071, R.string.error_213071);
			sparseArray.put(213080, R.string.error_213080);
			sparseArray.put(213081, R.string.error_213081);
			sparseArray.put(213082, R.string.error_213082);
			sparseArray.put(213083, R.string.error_213083);
			sparseArray.put(213084, R.string.error_213084);
			sparseArray.put(213085, R.string.error_213085);
			sparseArray.put(213086, R.string.error_213086);
			sparseArray.put(213087, R.string.error_213087);
			sparseArray.put(213088, R.string.error_213088);
			sparseArray.put(213089, R.string.error_213089);
			sparseArray.put(213100, R.string.error_213100);
			sparseArray.put(213101, R.string.error_213101);
			sparseArray.put(213102, R.string.error_213102);
			sparseArray.put(213103, R.string.error_213103);
			sparseArray.put(213104, R.string.error_213104);
			sparseArray.put(213105, R.string.error_213105);
			sparseArray.put(213106, R.string.error_213106);
			sparseArray.put(213107, R.string.error_213107);
			sparseArray.put(213108, R.string.error_213108);
			sparseArray.put(213109, R.string.error_213109);
			sparseArray.put(213110, R.string.error_213110);
			sparseArray.put(213130, R.string.error_213130);
			sparseArray.put(213131, R.string.error_213131);
			sparseArray.put(213132, R.string.error_213132);
			sparseArray.put(213133, R.string.error_213133);
			sparseArray.put(213134, R.string.error_213134);
			sparseArray.put(213135, R.string.error_213135);
			sparseArray.put(213136, R.string.error_213136);
			sparseArray.put(213137, R.string.error_213137);
			sparseArray.put(213138, R.string.error_213138);
			sparseArray.put(213139, R.string.error_213139);
			sparseArray.put(213140, R.string.error_213140);
			sparseArray.put(213141, R.string.error_213141);
			sparseArray.put(213142, R.string.error_213142);
			sparseArray.put(213160, R.string.error_213160);
			sparseArray.put(213161, R.string.error_213161);
			sparseArray.put(213162, R.string.error_213162);
			sparseArray.put(213171, R.string.error_213171);
			sparseArray.put(213172, R.string.error_213172);
			sparseArray.put(213181, R.string.error_213181);
			sparseArray.put(213182, R.string.error_213182);
			sparseArray.put(213183, R.string.error_213183);
			sparseArray.put(213184, R.string.error_213184);
			sparseArray.put(213185, R.string.error_213185);
			sparseArray.put(213186, R.string.error_213186);
			sparseArray.put(213187, R.string.error_213187);
			// 215001 to 215004 form a short complete run. They are followed by the 3xxxxx groups,
			// which also skip numbers: for example, 301003 is not put.
			sparseArray.put(215001, R.string.error_215001);
			sparseArray.put(215002, R.string.error_215002);
			sparseArray.put(215003, R.string.error_215003);
			sparseArray.put(215004, R.string.error_215004);
			sparseArray.put(301001, R.string.error_301001);
			sparseArray.put(301002, R.string.error_301002);
			sparseArray.put(301004, R.string.error_301004);
			sparseArray.put(301005, R.string.error_301005);
			sparseArray.put(301006, R.string.error_301006);
			sparseArray.put(303001, R.string.error_303001);
			sparseArray.put(303002, R.string.error_303002);
			sparseArray.put(303003, R.string.error_303003);
			sparseArray.put(303004, R.string.error_303004);
			sparseArray.put(303005, R.string.error_303005);
			sparseArray.put(304001, R.string.error_304001);
			sparseArray.put(304002, R.string.error_304002);
			sparseArray.put(304003, R.string.error_304003);
			sparseArray.put(305001, R.string.error_305001);
			sparseArray.put(305002, R.string.error_305002);
			sparseArray.put(305003, R.string.error_305003);
			sparseArray.put(305004, R.string.error_305004);
			sparseArray.put(305005, R.string.error_305005);
			sparseArray.put(305006, R.string.error_305006);
			sparseArray.put(305007, R.string.error_305007);
			sparseArray.put(305008, R.string.error_305008);
			sparseArray.put(305009, R.string.error_305009);
			sparseArray.put(305010, R.string.error_305010);
			sparseArray.put(306001, R.string.error_306001);
			sparseArray.put(306002, R.string.error_306002);
			sparseArray.put(306003, R.string.error_306003);
			sparseArray.put(306004, R.string.error_306004);
			sparseArray.put(307001, R.string.error_307001);
			sparseArray.put(307002, R.string.error_307002);
			sparseArray.put(307003, R.string.error_307003);
			sparseArray.put(307004, R.string.error_307004);
			sparseArray.put(307005, R.string.error_307005);
			sparseArray.put(307006, R.string.error_307006);
			sparseArray.put(307007, R.string.error_307007);
			sparseArray.put(307008, R.string.error_307008);
			// 410001 to 410012 are the last block. 410012 is the largest key put, well inside int
			// range.
			sparseArray.put(410001, R.string.error_410001);
			sparseArray.put(410002, R.string.error_410002);
			sparseArray.put(410003, R.string.error_410003);
			sparseArray.put(410004, R.string.error_410004);
			sparseArray.put(410005, R.string.error_410005);
			sparseArray.put(410006, R.string.error_410006);
			sparseArray.put(410007, R.string.error_410007);
			sparseArray.put(410008, R.string.error_410008);
			sparseArray.put(410009, R.string.error_410009);
			sparseArray.put(410010, R.string.error_410010);
			sparseArray.put(410011, R.string.error_410011);
			sparseArray.put(410012, R.string.error_410012);
			// Flipping the guard after all the puts means later calls skip this whole block. If
			// this line were removed, every call would redo every put. The mappings would not
			// change, since each put writes the same id again, but all that work would repeat on
			// every lookup.
			flag = !flag;
		}
		
		// get returns null for an absent key. That is why the value type is the boxed Integer and
		// not int.
		Integer resultMsg = sparseArray.get(result);
		
		// Example: showError(ctx, 201001) finds R.string.error_201001 and returns ctx.getString
		// for that id. showError(ctx, 5) finds nothing and returns "5". showError(ctx, -1)
		// likewise returns "-1".
		return resultMsg!=null?context.getString(resultMsg):String.valueOf(result);
	}
}
