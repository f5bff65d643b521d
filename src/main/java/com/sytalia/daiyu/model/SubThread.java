/*
 * Runs one background download picked by the index given at construction, then caches the result
 * through SP. Each case calls a JsonUtil query method, converts the reply with
 * HttpUtil.getMapForJson and, if a Data entry is present, saves its toString text with the
 * matching SP save method and the stored context. The cases differ only in the query method, the
 * action name, the string argument and, for queryGameAll, the int argument. A thread performs only
 * one fetch, so callers start one thread per index they need, and nothing is returned to the
 * caller.
 */
package com.sytalia.daiyu.model;

import android.content.Context;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.util.Map;

public class SubThread extends Thread {

	/**
	 * Passed to every SP save call, and also to queryJdGamePrice in cases 10 to 12.
	 */
	private Context context;
	/**
	 * Final and set once, so each thread carries out a single fixed task. An index outside 0 to 13
	 * matches no case, and the thread ends without making any request.
	 */
	private final int index;

	public SubThread(int index, Context context) {

		this.index = index;
		this.context = context;
	}

	/**
	 * Runs on the new thread after start is called; if run is called directly instead, the request
	 * and the save happen on the calling thread.
	 */
	@Override
	public void run() {

		// Cases 0 and 1 fetch GetArea, cases 2 to 7 fetch GetLevelPrice, cases 8, 9 and 13 fetch
		// GetLevel, and cases 10 to 12 use queryJdGamePrice.
		switch (index) {
		case 0:
			// For GetArea the int argument is 0, while the GetLevelPrice cases pass 1, 2 or 3.
			String json_ARYX = JsonUtil.queryGameAll("GetArea", "1", 0);
			Map<Object, Object> map_ARYX = HttpUtil.getMapForJson(json_ARYX);
			// A null map or a map with no Data key is skipped.
			if (null != map_ARYX && null != map_ARYX.get("Data")) {
				// Only the toString text of Data is stored, so any structure in the parsed value
				// is flattened to a string before SP sees it.
				SP.saveAreaYX(context, map_ARYX.get("Data").toString());
			}

			break;
		case 1:
			// Same as case 0 with "2" in place of "1", saved through saveAreaWZ.
			String json_ARWZ = JsonUtil.queryGameAll("GetArea", "2", 0);
			Map<Object, Object> map_ARWZ = HttpUtil.getMapForJson(json_ARWZ);
			if (null != map_ARWZ && null != map_ARWZ.get("Data")) {
				SP.saveAreaWZ(context, map_ARWZ.get("Data").toString());
			}
			break;
		case 2:

			// Cases 2 to 4 differ only in the int argument, 1, 2 or 3, and each result goes to a
			// different SP save method.
			String json_AreaYXprice = JsonUtil.queryGameAll("GetLevelPrice",
					"1", 1);
			Map<Object, Object> map_AreaYXprice = HttpUtil
					.getMapForJson(json_AreaYXprice);
			if (null != map_AreaYXprice && null != map_AreaYXprice.get("Data")) {
				SP.saveAreaYXprice(context, map_AreaYXprice.get("Data")
						.toString());
			}
			break;
		case 3:

			String json_AreaYXpriceTwo = JsonUtil.queryGameAll(
					"GetLevelPrice", "1", 2);
			Map<Object, Object> map_AreaYXpriceTwo = HttpUtil
					.getMapForJson(json_AreaYXpriceTwo);
			if (null != map_AreaYXpriceTwo && null != map_AreaYXpriceTwo.get("Data")) {
				SP.saveAreaYXpriceTwo(context, map_AreaYXpriceTwo.get("Data")
						.toString());
			}
			break;
		case 4:

			String json_AreaYXpriceThree = JsonUtil.queryGameAll(
					"GetLevelPrice", "1", 3);
			Map<Object, Object> map_AreaYXpriceThree = HttpUtil
					.getMapForJson(json_AreaYXpriceThree);
			if (null != map_AreaYXpriceThree && null != map_AreaYXpriceThree.get("Data")) {
				SP.saveAreaYXpriceThree(context,
						map_AreaYXpriceThree.get("Data").toString());
			}
			break;
		case 5:

			// Cases 5 to 7 repeat cases 2 to 4 with "2" as the string argument.
			String json_AreaWZprice = JsonUtil.queryGameAll("GetLevelPrice",
					"2", 1);
			Map<Object, Object> map_AreaWZprice = HttpUtil
					.getMapForJson(json_AreaWZprice);
			if (null != map_AreaWZprice && null != map_AreaWZprice.get("Data")) {
				SP.saveAreaWZprice(context, map_AreaWZprice.get("Data")
						.toString());
			}
			break;
		case 6:

			String json_AreaWZpriceTwo = JsonUtil.queryGameAll(
					"GetLevelPrice", "2", 2);
			Map<Object, Object> map_AreaWZpriceTwo = HttpUtil
					.getMapForJson(json_AreaWZpriceTwo);
			if (null != map_AreaWZpriceTwo && null != map_AreaWZpriceTwo.get("Data")) {
				SP.saveAreaWZpriceTwo(context, map_AreaWZpriceTwo.get("Data")
						.toString());
			}
			break;
		case 7:

			String json_AreaWZpriceThree = JsonUtil.queryGameAll(
					"GetLevelPrice", "2", 3);
			Map<Object, Object> map_AreaWZpriceThree = HttpUtil
					.getMapForJson(json_AreaWZpriceThree);
			if (null != map_AreaWZpriceThree && null != map_AreaWZpriceThree.get("Data")) {
				SP.saveAreaWZpriceThree(context, map_AreaWZpriceThree
						.get("Data").toString());
			}
			break;

		case 8:

			// queryGameLevel takes no int argument; cases 8, 9 and 13 pass "1", "2" and "3" in
			// turn.
			String json_LevelYX = JsonUtil.queryGameLevel("GetLevel", "1");
			Map<Object, Object> map_LevelYX = HttpUtil.getMapForJson(json_LevelYX);
			if (null != map_LevelYX && null != map_LevelYX.get("Data")) {
				SP.saveLevelYX(context, map_LevelYX.get("Data").toString());
			}
			break;
		case 9:

			String json_LevelWZ = JsonUtil.queryGameLevel("GetLevel", "2");
			Map<Object, Object> map_LevelWZ = HttpUtil.getMapForJson(json_LevelWZ);
			if (null != map_LevelWZ && null != map_LevelWZ.get("Data")) {
				SP.saveLevelWZ(context, map_LevelWZ.get("Data").toString());
			}
			break;
		case 10:

			// Unlike the other query methods, queryJdGamePrice also takes the context. Case 10
			// passes GetArea with "0", and cases 11 and 12 pass GetLevelPrice with "2" and "3".
			String json_AreaJD = JsonUtil.queryJdGamePrice(context, "GetArea", "0");
			Map<Object, Object> map_AreJD = HttpUtil.getMapForJson(json_AreaJD);
			if (null != map_AreJD && null != map_AreJD.get("Data")) {
				SP.saveAreaJD(context, map_AreJD.get("Data").toString());
			}
			break;
		case 11:

			String json_AreaJDprice = JsonUtil.queryJdGamePrice(context,
					"GetLevelPrice", "2");
			Map<Object, Object> map_AreJDprice = HttpUtil
					.getMapForJson(json_AreaJDprice);
			if (null != map_AreJDprice && null != map_AreJDprice.get("Data")) {
				SP.saveAreaJDprice(context, map_AreJDprice.get("Data")
						.toString());
			}
			break;
		case 12:

			String json_AreaJDpriceGirl = JsonUtil.queryJdGamePrice(context,
					"GetLevelPrice", "3");
			Map<Object, Object> map_AreJDpriceGirl = HttpUtil
					.getMapForJson(json_AreaJDpriceGirl);
			if (null != map_AreJDpriceGirl && null != map_AreJDpriceGirl.get("Data")) {
				SP.saveAreaJDpriceGirl(context, map_AreJDpriceGirl
						.get("Data").toString());
			}
			break;
		case 13:
			
			// Case 13 uses queryGameLevel rather than queryJdGamePrice, passing "3", and saves
			// through saveLevelJd.
			String json_LevelJd = JsonUtil.queryGameLevel("GetLevel", "3");
			Map<Object, Object> map_LevelJd = HttpUtil.getMapForJson(json_LevelJd);
			if (null != map_LevelJd && null != map_LevelJd.get("Data")) {
				SP.saveLevelJd(context, map_LevelJd.get("Data").toString());
			}
			break;
		}

	}
}
