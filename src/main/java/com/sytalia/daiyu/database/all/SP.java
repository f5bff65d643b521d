/*
 * Keeps values in one private Android SharedPreferences file named DAIYU through static save and
 * get pairs: each save puts one or more keys and commits synchronously, and the preference getters
 * return the stored value, or null for text and false for flags when the key is absent. Methods
 * taking a Context open the file through that argument and leave it in the static field sp; the
 * no-argument methods open it through MyApplication.context, which must therefore be set first.
 * Both paths name the same file, so values cross between them, and some differently named methods
 * share one key.
 */
package com.sytalia.daiyu.database.all;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.model.User;

/**
 * Every member is static and nothing is kept per instance, so callers reach it as SP.method and
 * all of them share the same two static fields.
 */
public class SP {

	/**
	 * Holds whichever SharedPreferences instance a Context-taking method opened last; each such
	 * method reassigns it before use, while the no-argument methods use a local variable and leave
	 * this field untouched.
	 */
	public static SharedPreferences sp;

	/**
	 * Inside every method that takes a Context parameter, the name context means that parameter
	 * and not this field, so the field plays no part in those reads and writes.
	 */
	public static Context context;

	/**
	 * Stores the number and the code in one commit so the pair is written together; the number
	 * goes to pNumber, the same key SaveQueryPhone overwrites and getQueryPhone reads.
	 */
	public static void savePhoneNumberYzm(Context context, String phoneNumber,
			String yzm) {
		// MODE_PRIVATE is a static constant of Context reached here through the instance; it keeps
		// the file readable only by this app.
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("pNumber", phoneNumber);
		edit.putString("pYzm", yzm);
		// commit writes the change before returning and reports success as a boolean, which is
		// discarded here and in every later save in this class.
		edit.commit();
	}

	public static void clearPhoneNumber(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Putting null for a string key removes that key, so getQueryPhone returns null
		// afterwards; the code saved under pYzm stays in place.
		edit.putString("pNumber", null);
		edit.commit();
	}

	public static void saveGlamour(Context context, String glamour) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Glamour", glamour);
		edit.commit();
	}

	/**
	 * Returns null until saveGlamour has run, or after clearSP has emptied the file.
	 */
	public static String getGlamour(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		return sp.getString("Glamour", null);
	}

	/**
	 * Writes the same pNumber key as savePhoneNumberYzm and replaces any number saved with a code;
	 * the Phone key used by saveUserPhone and saveUser is a separate entry.
	 */
	public static void SaveQueryPhone(Context context, String str) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("pNumber", str);
		edit.commit();
	}

	public static String getQueryPhone(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		return sp.getString("pNumber", null);
	}

	/**
	 * Kept under pmm; getMm returns null until this has run or after clearSP.
	 */
	public static void saveMm(Context context, String str) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("pmm", str);
		edit.commit();
	}

	public static String getMm(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		return sp.getString("pmm", null);
	}

	/**
	 * The wQ key is separate from the QQ key that saveUser fills, so getQQ and getUserQQ can
	 * return different values.
	 */
	public static void saveQQ(Context context, String qq) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("wQ", qq);
		edit.commit();
	}

	public static String getQQ(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		return sp.getString("wQ", null);

	}

	public static void clearQQ(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Null removes wQ only, so getQQ then returns null while the QQ entry written by saveUser
		// survives.
		edit.putString("wQ", null);
		edit.commit();
	}

	/**
	 * The key weixin differs only in case from WeiXin written by saveUser; keys are
	 * case-sensitive, so the two entries never overwrite each other.
	 */
	public static void saveWeixin(Context context, String mweixin) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("weixin", mweixin);
		edit.commit();
	}

	public static String getWeixin(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		return sp.getString("weixin", null);
	}

	public static void clearWeixin(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Removes the weixin entry only; getUserWeiXin still returns whatever saveUser stored
		// under WeiXin.
		edit.putString("weixin", null);
		edit.commit();
	}

	// 设置保存申请代练类型
	public static void saveApplyType(String applyType) {
		// This and every other method without a Context goes through getSharedPreferences, so
		// MyApplication.context must be non-null before the call or it throws
		// NullPointerException.
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("ApplyType", applyType);
		edit.commit();
	}

	public static String getApplyType() {
		return getSharedPreferences().getString("ApplyType", null);
	}

	// 保存ItemID
	public static void saveItemID(String itemID) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// toString on a String returns the same text but dereferences the argument, so a null
		// itemID throws NullPointerException before anything is written; saveHome below has the
		// same precondition.
		edit.putString("ItemID", itemID.toString());
		edit.commit();
	}

	public static String getItemID() {
		return getSharedPreferences().getString("ItemID", null);
	}

	public static void saveHome(String home) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("Home", home.toString());
		edit.commit();
	}

	public static String getHome() {
		return getSharedPreferences().getString("Home", null);
	}

	/**
	 * Shares the UserName key with saveUser, so whichever of the two runs later wins when
	 * getUserName reads it; saveUserNames below uses the distinct key UserNames.
	 */
	public static void saveUserName(String userName) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("UserName", userName);
		edit.commit();
	}

	/**
	 * Stored as a real boolean; getAgreenAgreement reports false until this has been called with
	 * true, and again after clearSP.
	 */
	public static void saveAgreenAgreement(boolean isAgreen) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean("AgreenAgreement", isAgreen);
		edit.commit();
	}

	/**
	 * Sex is also written by saveUser, so a later saveUser replaces the value set here.
	 */
	public static void saveUserSex(String sex) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("Sex", sex);
		edit.commit();
	}

	public static void saveUserNames(String Names) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("UserNames", Names);
		edit.commit();
	}

	public static String getUserNames() {
		return getSharedPreferences().getString("UserNames", null);
	}

	/**
	 * Both keys go into one commit, so a reader never sees a new province beside an old city;
	 * saveUser writes the same two keys.
	 */
	public static void saveUserProCity(String pro, String city) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("Province", pro);
		edit.putString("City", city);
		edit.commit();
	}

	/**
	 * Phone is shared with saveUser and read by getUserPhone; it has nothing to do with the
	 * pNumber key used by the query-phone methods.
	 */
	public static void saveUserPhone(String phone) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("Phone", phone);
		edit.commit();
	}

	/**
	 * Writes fourteen keys in one commit, so the getUser readers see either the whole old set or
	 * the whole new one. A null from any text getter removes that key, making its reader return
	 * null; keys not in this list, such as UserNames or SessionId, keep their earlier values.
	 */
	public static void saveUser(User user) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Concatenating with an empty string turns the ID into text, so getUserId returns a
		// String; if getId yields a null reference, the four letters null are stored rather than
		// the key being removed. TotalMoney and FrozenMoney below are converted the same way.
		edit.putString("ID", user.getId() + "");
		edit.putString("Token", user.getToken());
		// The token name is stored under Code, which is the key getUserCode reads.
		edit.putString("Code", user.getTokenName());
		edit.putString("QQ", user.getQq());
		edit.putString("WeiXin", user.getWeixin());
		edit.putString("Phone", user.getPhone());
		edit.putString("UserName", user.getUsername());
		edit.putString("Sex", user.getSex());
		edit.putString("Province", user.getProvince());
		edit.putString("City", user.getCity());
		edit.putString("CreateTime", user.getCreatetime());
		edit.putString("TotalMoney", user.getTotalmoney() + "");
		edit.putString("FrozenMoney", user.getFrozenmoney() + "");
		edit.putString("HeadImg", user.getHeadimg());
		edit.commit();

	}

	/**
	 * False both when the flag was saved as false and when it was never saved, so the two cases
	 * cannot be told apart here.
	 */
	public static boolean getAgreenAgreement() {
		return getSharedPreferences().getBoolean("AgreenAgreement", false);

	}

	// 获取保存的用户id
	public static String getUserId() {
		return getSharedPreferences().getString("ID", null);
	}

	// 获取保存用户token
	public static String getUserToken() {
		return getSharedPreferences().getString("Token", null);
	}

	/**
	 * Returns the value saveUser took from getTokenName, or null before any user has been saved.
	 */
	public static String getUserCode() {
		return getSharedPreferences().getString("Code", null);
	}

	public static String getUserQQ() {
		return getSharedPreferences().getString("QQ", null);
	}

	public static String getUserWeiXin() {
		return getSharedPreferences().getString("WeiXin", null);
	}

	public static String getUserPhone() {
		return getSharedPreferences().getString("Phone", null);
	}

	public static String getUserName() {
		return getSharedPreferences().getString("UserName", null);
	}

	public static String getUserSex() {
		return getSharedPreferences().getString("Sex", null);
	}

	public static String getUserProvince() {
		return getSharedPreferences().getString("Province", null);
	}

	public static String getUserCity() {
		return getSharedPreferences().getString("City", null);
	}

	public static String getUserCreateTime() {
		return getSharedPreferences().getString("CreateTime", null);
	}

	/**
	 * Returns the text saveUser built, not a number, so any arithmetic needs parsing by the
	 * caller; null when no user has been saved.
	 */
	public static String getUserTotalMoney() {
		return getSharedPreferences().getString("TotalMoney", null);
	}

	public static String getUserFrozenMoney() {
		return getSharedPreferences().getString("FrozenMoney", null);
	}

	public static String getUserHeadImg() {
		return getSharedPreferences().getString("HeadImg", null);
	}

	// 保存SessionId
	public static void saveSessionId(String SessionId) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Overwrites the previous session ID in place; getSessionId returns null until the first
		// save and after clearSP.
		edit.putString("SessionId", SessionId);
		edit.commit();
	}

	public static String getSessionId() {
		return getSharedPreferences().getString("SessionId", null);
	}

	// 按用户ID保存申请名称
	public static void saveDaiyuApplyName(String applyName) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// The key embeds the saved user ID, so each user keeps a separate name: with ID 42 the key
		// is DaiyuApplyName42. With no ID saved, getUserId returns null and concatenation yields
		// DaiyuApplyNamenull, a key shared by every such call.
		edit.putString("DaiyuApplyName" + SP.getUserId(), applyName);
		edit.commit();
	}

	public static String getDaiyuApplyName() {

		// Builds the key from the ID saved at read time, so after saveUser switches to another
		// user this finds that user's entry, not the one saved earlier; clearSP removes every
		// user's entry at once.
		return getSharedPreferences().getString(
				"DaiyuApplyName" + SP.getUserId(), null);
	}

	public static void saveYxJk(String id, String degree, String typeDegree,
			String isJk) {
		// Four related values go under one prefix in a single commit; getDaiyuJk reads any of them
		// by its full key, for example YxJkLevel for the degree.
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("YxJkGame", id);
		edit.putString("YxJkLevel", degree);
		edit.putString("YxJkPassType", typeDegree);
		edit.putString("YxJkState", isJk);
		edit.commit();
	}

	public static void saveWzJk(String id, String degree, String typeDegree,
			String isJk) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("WzJkGame", id);
		edit.putString("WzJkLevel", degree);
		edit.putString("WzJkPassType", typeDegree);
		edit.putString("WzJkState", isJk);
		edit.commit();
	}

	public static void saveJdJk(String id, String degree, String typeDegree,
			String isJk) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("JdJkGame", id);
		edit.putString("JdJkLevel", degree);
		edit.putString("JdJkPassType", typeDegree);
		edit.putString("JdJkState", isJk);
		edit.commit();
	}

	public static void saveCjJk(String id, String degree, String typeDegree,
			String isJk) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("CjJkGame", id);
		edit.putString("CjJkLevel", degree);
		edit.putString("CjJkPassType", typeDegree);
		edit.putString("CjJkState", isJk);
		edit.commit();
	}

	public static void saveQjJk(String id, String degree, String typeDegree,
			String isJk) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("QjJkGame", id);
		edit.putString("QjJkLevel", degree);
		// The pass type goes under QjkPassType, with one J, while the other three keys use QjJk,
		// so a reader must ask for that exact key.
		edit.putString("QjkPassType", typeDegree);
		edit.putString("QjJkState", isJk);
		edit.commit();
	}

	public static void saveApex(String id, String degree, String typeDegree,
			String isJk) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("ApJkGame", id);
		edit.putString("ApJkLevel", degree);
		// As in saveQjJk, the pass type key ApkPassType lacks the J that ApJkGame, ApJkLevel and
		// ApJkState carry.
		edit.putString("ApkPassType", typeDegree);
		edit.putString("ApJkState", isJk);
		edit.commit();
	}

	/**
	 * Takes a whole key rather than an ID, so it can read any string in the file, such as
	 * WzJkState; a key that holds a boolean makes getString throw ClassCastException.
	 */
	public static String getDaiyuJk(String id) {
		return getSharedPreferences().getString(id, null);
	}

	public static void wzGameOpen(String id, boolean isOpen) {
		// The caller supplies the key, and the five GameOpen methods have identical bodies, so the
		// key alone decides which flag changes; getGameOpen reads it back.
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(id, isOpen);
		edit.commit();
	}

	public static void cjGameOpen(String id, boolean isOpen) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(id, isOpen);
		edit.commit();
	}

	public static void qjGameOpen(String id, boolean isOpen) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(id, isOpen);
		edit.commit();
	}

	public static void yxGameOpen(String id, boolean isOpen) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(id, isOpen);
		edit.commit();
	}

	public static void apexGameOpen(String id, boolean isOpen) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(id, isOpen);
		edit.commit();
	}

	/**
	 * A key that already holds a string, such as one written by the Jk methods, makes getBoolean
	 * throw ClassCastException, so open flags need keys of their own; an absent key gives false.
	 */
	public static boolean getGameOpen(String id) {
		return getSharedPreferences().getBoolean(id, false);
	}

	public static void wxTrue(boolean isTrue) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Flag kept under isWeiXinPay; getWxTrue returns false when it was never set.
		edit.putBoolean("isWeiXinPay", isTrue);
		edit.commit();

	}

	public static boolean getWxTrue() {
		return getSharedPreferences().getBoolean("isWeiXinPay", false);

	}

	public static void savePhoneFbl(String FBL) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Stored as given with no format check; getPhoneFbl hands back the same text or null.
		edit.putString("PhoneFbl", FBL);
		edit.commit();
	}

	public static String getPhoneFbl() {
		return getSharedPreferences().getString("PhoneFbl", null);
	}

	// 保存图片url
	public static void savePicUrl(String picUrl) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("PicUrl", picUrl);
		edit.commit();
	}

	public static String getPicUrl() {
		return getSharedPreferences().getString("PicUrl", null);
	}

	// 保存是否是微信登录
	public static void isWeixinLogin(Context context, boolean isWeixinLogin) {
		// Writes the isWeixinLogin flag; getWeixinLogin reads it with false as default, which is
		// also what it reports after clearSP.
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isWeixinLogin", isWeixinLogin);
		edit.commit();
	}

	public static boolean getWeixinLogin(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getBoolean("isWeixinLogin", false);
	}

	public static void isBindWeixin(Context context, boolean isBindWeixin) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		// Kept under isBindWeixin; getBindWeixin returns false until this stores true.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isBindWeixin", isBindWeixin);
		edit.commit();
	}

	public static boolean getBindWeixin(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getBoolean("isBindWeixin", false);
	}

	public static void isWeixinFenxiang(Context context, boolean isWeixinFenxiang) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		// Kept under isWeixinFenxiang and read by getWeixinFenxiang with false as default.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isWeixinFenxiang", isWeixinFenxiang);
		edit.commit();
	}

	public static boolean getWeixinFenxiang(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getBoolean("isWeixinFenxiang", false);
	}

	/**
	 * The value is stored as the "isBindBank" flag.
	 */
	public static void isBindBank(Context context, boolean isBindBank) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isBindBank", isBindBank);
		edit.commit();
	}

	public static boolean getBindBank(Context context) {
		// False both for an explicit false and for a flag never saved, so an unsaved state reads
		// as unbound.
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getBoolean("isBindBank", false);
	}

	public static void saveBank(Context context, String bank) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Stored as plain text under Bank; unrelated to the isBindBank flag, which must be set on
		// its own.
		edit.putString("Bank", bank);
		edit.commit();
	}

	public static String getBank(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("Bank", null);
	}

	public static void saveGame(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Game and AllGame below are separate keys, so saving one leaves the other unchanged.
		edit.putString("Game", game);
		edit.commit();
	}

	public static String getGame(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("Game", null);
	}

	public static void saveAllGame(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AllGame", game);
		edit.commit();
	}

	public static String getAllGame(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AllGame", null);
	}

	public static void saveAreaYX(Context context, String game) {
		// Each Area method keeps one string under a fixed key; nothing here parses or validates
		// it, so the getter returns exactly the text that was saved.
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaYX", game);
		edit.commit();
	}

	public static String getAreaYX(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaYX", null);
	}

	public static void saveAreaCj(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaCj", game);
		edit.commit();
	}

	public static String getAreaCj(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCj", null);
	}

	public static void saveAreaQj(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaQj", game);
		edit.commit();
	}

	public static String getAreaQj(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQj", null);
	}

	public static void saveAreaAp(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaAp", game);
		edit.commit();
	}

	public static String getAreaAp(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaAp", null);
	}

	public static void saveAreaWZ(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaWZ", game);
		edit.commit();
	}

	public static String getAreaWZ(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaWZ", null);
	}

	public static void saveAreaJD(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaJD", game);
		edit.commit();
	}

	public static String getAreaJD(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJD", null);
	}

	public static void saveAreagenpriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Writes AreaCjpriceGeneral, which getAreaJEnriceGeneral reads; the method names do not
		// match the key, so pair these methods by key.
		edit.putString("AreaCjpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaJEnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCjpriceGeneral", null);
	}

	public static void saveAreaQjpriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// AreaQjpriceGeneral is read by getAreaQjnriceGeneral; case-sensitive keys keep it apart
		// from AreaQJprice used by saveAreaQJprice1.
		edit.putString("AreaQjpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaQjnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQjpriceGeneral", null);
	}

	public static void saveAreaGirlpriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Pairs with getAreaGirlnriceGeneral through the key AreaCjGirlpriceGeneral.
		edit.putString("AreaCjGirlpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaGirlnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCjGirlpriceGeneral", null);
	}

	public static void saveAreaQjGirlpriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaQjGirlpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaQjGirlnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQjGirlpriceGeneral", null);
	}

	public static void saveAreaSupperriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Pairs with getAreaSupperrnriceGeneral through the key AreaCjSupperpriceGeneral.
		edit.putString("AreaCjSupperpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaSupperrnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCjSupperpriceGeneral", null);
	}

	public static void saveAreaQjSupperrpriceGeneral(Context context,
			String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaQjSupperpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaQjSupperrnriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQjSupperpriceGeneral", null);
	}

	public static void saveAreaJDpriceGeneral(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// AreaJDpriceGeneral, AreaJDpriceGirl and AreaJDprice are three distinct keys, each with
		// its own save and get pair.
		edit.putString("AreaJDpriceGeneral", game);
		edit.commit();
	}

	public static String getAreaJDpriceGeneral(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDpriceGeneral", null);
	}

	public static void saveAreaJDpriceGirl(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaJDpriceGirl", game);
		edit.commit();
	}

	public static String getAreaJDpriceGirl(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDpriceGirl", null);
	}

	public static void saveAreaJDprice(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Uses the same AreaJDprice key as saveAreaJDprice1 further down, so either save replaces
		// the other's value and getAreaJDprice and getAreaJDprice1 return the same text.
		edit.putString("AreaJDprice", game);
		edit.commit();
	}

	public static String getAreaJDprice(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDprice", null);
	}

	public static void saveAreaYXprice(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// YX prices use three keys, AreaYXprice, AreaYXpriceTwo and AreaYXpriceThree, each saved
		// and read on its own, so saving one tier leaves the other two as they were; WZ, CJ, QJ
		// and JD below follow the same pattern.
		edit.putString("AreaYXprice", game);
		edit.commit();
	}

	public static String getAreaYXprice(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaYXprice", null);
	}

	public static void saveAreaYXpriceTwo(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaYXpriceTwo", game);
		edit.commit();
	}

	public static String getAreaYXpriceTwo(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaYXpriceTwo", null);
	}

	public static void saveAreaYXpriceThree(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaYXpriceThree", game);
		edit.commit();
	}

	public static String getAreaYXpriceThree(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaYXpriceThree", null);
	}

	public static void saveAreaWZprice(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaWZprice", game);
		edit.commit();
	}

	public static String getAreaWZprice(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaWZprice", null);
	}

	public static void saveAreaWZpriceTwo(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaWZpriceTwo", game);
		edit.commit();
	}

	public static String getAreaWZpriceTwo(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaWZpriceTwo", null);
	}

	public static void saveAreaWZpriceThree(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaWZpriceThree", game);
		edit.commit();
	}

	public static String getAreaWZpriceThree(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaWZpriceThree", null);
	}

	public static void saveAreaCJprice1(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The key AreaCJprice has no 1; it stays distinct from AreaCjpriceGeneral because keys are
		// case-sensitive.
		edit.putString("AreaCJprice", game);
		edit.commit();
	}

	public static String getAreaCJprice1(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCJprice", null);
	}

	public static void saveAreaCJpriceTwo(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaCJpriceTwo", game);
		edit.commit();
	}

	public static String getAreaCJpriceTwo(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaCJpriceTwo", null);
	}

	public static void saveAreaCJpriceThree(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaCJpriceThree", game);
		edit.commit();
	}

	public static String getAreaCjpriceThree(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		// Reads AreaCJpriceThree, the key saveAreaCJpriceThree writes, despite the Cj spelling in
		// this method's name.
		return sp.getString("AreaCJpriceThree", null);
	}

	public static void saveAreaQJprice1(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Key AreaQJprice, without the 1 in the method name, read back by getAreaQJprice1.
		edit.putString("AreaQJprice", game);
		edit.commit();
	}

	public static String getAreaQJprice1(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQJprice", null);
	}

	public static void saveAreaQJpriceTwo(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaQJpriceTwo", game);
		edit.commit();
	}

	public static String getAreaQJpriceTwo(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQJpriceTwo", null);
	}

	public static void saveAreaQJpriceThree(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaQJpriceThree", game);
		edit.commit();
	}

	public static String getAreaQJpriceThree(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaQJpriceThree", null);
	}

	public static void saveAreaJDprice1(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Shares AreaJDprice with saveAreaJDprice above; a save through either name is visible
		// through both getters.
		edit.putString("AreaJDprice", game);
		edit.commit();
	}

	public static String getAreaJDprice1(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDprice", null);
	}

	public static void saveAreaJDpriceTwo(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaJDpriceTwo", game);
		edit.commit();
	}

	public static String getAreaJDpriceTwo(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDpriceTwo", null);
	}

	public static void saveAreaJDpriceThree(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("AreaJDpriceThree", game);
		edit.commit();
	}

	public static String getAreaJDpriceThree(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("AreaJDpriceThree", null);
	}

	// Level
	public static void saveLevelYX(Context context, String game) {
		// Level keys are spelled LevelJD, LevelCJ and LevelQJ even where method names use Jd, Cj
		// and Qj, so reading them directly, for example through getDaiyuJk, needs that exact
		// spelling.
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LevelYX", game);
		edit.commit();
	}

	public static String getLevelYX(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("LevelYX", null);
	}

	public static void saveLevelWZ(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LevelWZ", game);
		edit.commit();
	}

	public static String getLevelWZ(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("LevelWZ", null);
	}

	public static void saveLevelJd(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LevelJD", game);
		edit.commit();
	}

	public static String getLevelJd(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("LevelJD", null);
	}

	public static void saveLevelCj(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LevelCJ", game);
		edit.commit();
	}

	public static String getLevelCj(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("LevelCJ", null);
	}

	public static void saveLevelQj(Context context, String game) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LevelQJ", game);
		edit.commit();
	}

	public static String getLevelQj(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("LevelQJ", null);
	}

	public static void setBut(Context context, String but) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Kept under areaBut; getBut returns null until setBut has stored a value.
		edit.putString("areaBut", but);
		edit.commit();
	}

	public static String getBut(Context context) {
		sp = context.getSharedPreferences("DAIYU", context.MODE_PRIVATE);

		return sp.getString("areaBut", null);
	}

	// 清除SP
	public static void clearSP() {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// clear removes every key in DAIYU whichever path wrote it, including profile, session,
		// per-user apply names, flags and all area prices; afterwards each getter returns its
		// default.
		edit.clear();
		edit.commit();
	}

	public static Context getContext() {
		// Returns the static context field, which setContext fills from MyApplication.context; the
		// preference methods in this class never read it.
		return context;
	}

	public static void setContext(Context context) {
		SP.context = MyApplication.context;
	}

	static SharedPreferences getSharedPreferences() {
		SharedPreferences sp;
		// Opens DAIYU through MyApplication.context on every call instead of caching, so it fails
		// with NullPointerException while that field is null. Repeated requests for the same name
		// in one process return the same instance, so this and the static field sp reach one
		// shared store.
		sp = MyApplication.context.getSharedPreferences("DAIYU",
				MyApplication.context.MODE_PRIVATE);
		return sp;
	}

}
