// Part of the replacement for the app's back-end servers (stubs/server), which can't be had here: the
// campus API and the classmate API.
package com.bribetor.stubserver;

import static com.bribetor.stubserver.StubServer.LOCK;
import static com.bribetor.stubserver.StubServer.base;
import static com.bribetor.stubserver.StubServer.md5;
import static com.bribetor.stubserver.StubServer.nextId;
import static com.bribetor.stubserver.StubServer.now;
import static com.bribetor.stubserver.StubServer.str;

import com.bribetor.ischool.utils.StringHelper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the replacement server for tests and the start runner: the campus API under server.url
 * (com.bribetor.ischool.client.UserClient, /UpdateInfo, the head image upload) and the classmate API
 * (com.bribetor.classmate.client.UserClient). /platform/... paths take the form field MESSAGE (JSON), the
 * short paths a JSON body; replies are {"ret","msg","MESSAGE":{"messageBody":...}}, ret "0" = success.
 * Schools (areas, grades, classes, classmates), cities and colleges, board sorts, adverts, daily items
 * and seeded users and posts come from seed.json; what the app sends is kept in memory.
 */
final class CampusApi {

	private final Map<String, Object> seed;
	private final List<Map<String, Object>> schools;
	private final List<Map<String, Object>> colleges;
	private final List<Map<String, Object>> sorts;
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> pks = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> boards = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> ones = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(); // feedback, shares
	/** "bussId|userId" of likes and of reports. */
	private final Set<String> votes = new HashSet<String>();
	private final Set<String> reports = new HashSet<String>();
	/** The images uploaded for a board post, by the msgId that its PublishBoardMsg names. */
	private final Map<String, List<String>> postImages = new LinkedHashMap<String, List<String>>();
	/** The last code sent to each account (number) by /AuthCode. */
	private final Map<String, String> codes = new LinkedHashMap<String, String>();
	private final Random random = new Random();

	@SuppressWarnings("unchecked")
	CampusApi(Map<String, Object> seed) {
		this.seed = seed;
		schools = (List<Map<String, Object>>) seed.get("schools");
		colleges = (List<Map<String, Object>>) seed.get("colleges");
		sorts = (List<Map<String, Object>>) seed.get("boardSorts");
		for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
			Map<String, Object> user = newUser(str(u.get("userAccount")), str(u.remove("password")), str(u.get("userNick")), str(u.get("sex")));
			user.putAll(u);
			setSchool(user, str(u.get("schoolCode")), str(u.get("schoolAreaCode")));
		}
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("pks")) {
			addPost(pks, "P_KEY", byAccount(str(p.remove("user"))), p);
		}
		for (Map<String, Object> b : (List<Map<String, Object>>) seed.get("boards")) {
			addPost(boards, "BOARD_INFO_ID", byAccount(str(b.remove("user"))), b);
		}
		for (Map<String, Object> o : (List<Map<String, Object>>) seed.get("oneInfo")) {
			o.put("ONE_ID", nextId());
			o.put("LIKE_NUM", "0");
			o.put("DISLIKE_NUM", "0");
			ones.put(str(o.get("ONE_ID")), o);
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("messages")) {
			message(str(byAccount(str(m.remove("user"))).get("userId")), m);
		}
	}

	void handle(HttpExchange ex, String path) throws IOException {
		Map<String, Object> r;
		if (path.equals("/image/ActivityImageUploadServlet")) {
			r = upload(ex);
		} else {
			Map<String, String> p = StubServer.params(ex);
			Map<String, Object> q = StubServer.json(p.containsKey("MESSAGE") ? p.get("MESSAGE") : p.get(""));
			String op = path.startsWith("/platform/") ? path.split("/")[2] : path.substring(1);
			synchronized (LOCK) {
				r = answer(op, q);
			}
		}
		StubServer.sendJson(ex, r);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(String op, Map<String, Object> q) {
		Map<String, Object> user = users.get(s(q, "USER_ID"));
		String uid = s(q, "USER_ID");
		switch (op) {
		// ---- account ----
		case "UserLogin": {
			Map<String, Object> u = byAccount(s(q, "USER_ACCOUNT"));
			if (u == null) {
				return fail("账号不存在，请先注册");
			}
			if (!md5(s(q, "USER_PASSWORD")).equals(u.get("userPwd"))) {
				return fail("密码错误");
			}
			return ok("登录成功", new LinkedHashMap<String, Object>(u));
		}
		case "ThreeLogin": {
			Map<String, Object> u = null;
			for (Map<String, Object> x : users.values()) {
				if (s(q, "THREE_ACCOUNT").equals(x.get("threeLoginId"))) {
					u = x;
				}
			}
			if (s(q, "THREE_ACCOUNT").isEmpty()) {
				return fail("第三方账号为空");
			}
			if (u == null) {
				u = newUser(s(q, "THREE_ACCOUNT"), s(q, "USER_PASSWORD"), s(q, "USER_NICK"), "0");
				u.put("threeLoginId", s(q, "THREE_ACCOUNT"));
			}
			return ok("登录成功", new LinkedHashMap<String, Object>(u));
		}
		case "AuthCode": {
			String acc = s(q, "USER_ACCOUNT");
			if (acc.isEmpty()) {
				return fail("手机号不能为空");
			}
			boolean exists = byAccount(acc) != null;
			if ("1".equals(s(q, "TYPE")) && !exists) {
				return fail("该手机号尚未注册");
			}
			if (!"1".equals(s(q, "TYPE")) && exists) {
				return fail("该手机号已注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(acc, code);
			return ok("验证码已发送", map("codeInfo", code));
		}
		case "UserRegister": {
			String acc = s(q, "USER_ACCOUNT");
			if (acc.isEmpty() || s(q, "USER_PASSWORD").isEmpty()) {
				return fail("手机号和密码不能为空");
			}
			if (byAccount(acc) != null) {
				return fail("该手机号已注册");
			}
			if (!codeOk(acc, s(q, "AUTH_CODE"))) {
				return fail("验证码错误或已过期");
			}
			codes.remove(acc);
			Map<String, Object> u = newUser(acc, s(q, "USER_PASSWORD"), s(q, "USER_NICK"), s(q, "SEX"));
			point(str(u.get("userId")), "注册奖励", 20);
			return ok("注册成功", new LinkedHashMap<String, Object>(u));
		}
		case "modifyUserPwd": {
			Map<String, Object> u = user != null ? user : byAccount(s(q, "USER_ACCOUNT"));
			if (u == null) {
				return fail("账号不存在");
			}
			// a signed-in user (USER_ID) changes the password; without one the number's code is needed
			if (user == null && !codeOk(s(q, "USER_ACCOUNT"), s(q, "AUTH_CODE"))) {
				return fail("验证码错误或已过期");
			}
			if (s(q, "USER_PASSWORD").isEmpty()) {
				return fail("密码不能为空");
			}
			codes.remove(u.get("userAccount"));
			u.put("userPwd", md5(s(q, "USER_PASSWORD")));
			return ok("密码修改成功", new LinkedHashMap<String, Object>(u));
		}
		case "SaveUserInfo": {
			if (user == null) {
				return fail("用户不存在");
			}
			String[][] keys = { { "USER_NICK", "userNick" }, { "USER_SIGN", "userSign" }, { "SEX", "sex" }, { "USER_CSRQ", "userCsrq" } };
			for (String[] k : keys) {
				if (q.containsKey(k[0])) {
					user.put(k[1], s(q, k[0]));
				}
			}
			return ok("保存成功", new LinkedHashMap<String, Object>(user));
		}
		case "SaveFeedBack": {
			if (s(q, "FEEDBACK_CONTENT").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			kept.add(map("kind", "feedback", "USER_ID", uid, "USER_MOBILE", s(q, "USER_MOBILE"), "FEEDBACK_CONTENT",
					s(q, "FEEDBACK_CONTENT"), "CREATE_TIME", now()));
			return ok("感谢您的反馈", map());
		}
		case "UpdateInfo":
			return ok("成功", update((Map<String, Object>) seed.get("version"), s(q, "curr_var"), map()));
		case "AdvertInfoList": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : (List<Map<String, Object>>) seed.get("adverts")) {
				if (str(a.get("schoolCode")).isEmpty() || str(a.get("schoolCode")).equals(s(q, "SCHOOL_CODE"))) {
					list.add(a);
				}
			}
			return ok("成功", map("advertList", list));
		}
		// ---- schools of the campus app ----
		case "SchoolInfo":
		case "NewSchoolInfo": {
			List<Object> all = new ArrayList<Object>(), sel = new ArrayList<Object>();
			for (Map<String, Object> sc : schools) {
				List<Object> areas = (List<Object>) sc.get("areas");
				Map<String, Object> row = map("bussCode", sc.get("bussCode"), "bussName", sc.get("bussName"), "type",
						areas.size() > 1 ? "2" : "1", "secondList", areas);
				all.add(row);
				if ((s(q, "CITY_CODE").isEmpty() || s(q, "CITY_CODE").equals(sc.get("cityCode")))
						&& str(sc.get("areaName")).contains(s(q, "AREA_NAME"))) {
					sel.add(row);
				}
			}
			return ok("成功", op.equals("SchoolInfo") ? map("schoolList", all) : map("schoolList", all, "selSchoolList", sel));
		}
		case "SaveSchoolInfo":
			if (user == null) {
				return fail("用户不存在");
			}
			if (!setSchool(user, s(q, "SCHOOL_CODE"), s(q, "SCHOOL_AREA_CODE"))) {
				return fail("学校不存在");
			}
			return ok("保存成功", new LinkedHashMap<String, Object>(user));
		case "GetAreaSchoolList": {
			List<Object> lan = new ArrayList<Object>(), other = new ArrayList<Object>();
			for (Map<String, Object> sc : schools) {
				("0".equals(sc.get("isLanzhou")) ? lan : other).add(map("bussCode", sc.get("bussCode"), "bussName", sc.get("bussName")));
			}
			return ok("成功", map("lanAreaSchool", lan, "feilanAreaSchool", other));
		}
		// ---- messages and points ----
		case "UserMsg":
		case "IndexMsg": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : messages) {
				if (uid.equals(m.get("USER_ID"))) {
					list.add(0, m);
				}
			}
			return ok("成功", map("msgList", page(list, q)));
		}
		case "UserDelMsg":
			return messages.remove(find(messages, "MESSAGE_ID", s(q, "MESSAGE_ID"))) ? ok("删除成功", map()) : fail("消息不存在");
		case "IsReadUserMsg": {
			int n = 0;
			for (String id : s(q, "MESSAGE_ID").split(",")) {
				if (find(messages, "MESSAGE_ID", id.trim()) != null) {
					find(messages, "MESSAGE_ID", id.trim()).put("IS_READ", "1");
					n++;
				}
			}
			return n > 0 ? ok("成功", map()) : fail("消息不存在");
		}
		case "UserIntegtal": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			int total = 0;
			for (Map<String, Object> pt : points) {
				if (s(q, "userId").equals(pt.get("USER_ID"))) {
					list.add(0, pt);
					int v = Integer.parseInt(str(pt.get("INTEGTAL_VALUE")));
					total += "0".equals(pt.get("BALANCE_TYPE")) ? -v : v;
				}
			}
			return ok("成功", map("totalIntegtal", String.valueOf(total), "integtalList", list));
		}
		// ---- college introduction ----
		case "IgetCityList":
			return ok("成功", map("cityList", seed.get("cities")));
		case "IgetAllHighScholl": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : colleges) {
				if (s(q, "CITY_CODE").isEmpty() || s(q, "CITY_CODE").equals(c.get("parentBusinessCode"))) {
					list.add(map("businessCode", c.get("businessCode"), "businessName", c.get("businessName"), "parentBusinessCode",
							c.get("parentBusinessCode"), "highKey", c.get("highKey")));
				}
			}
			return ok("成功", map("schoolList", list));
		}
		case "DepartList": {
			Map<String, Object> c = find(colleges, "businessCode", s(q, "schoolCode"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (c != null) {
				for (Map<String, Object> d : (List<Map<String, Object>>) c.get("departs")) {
					list.add(map("businessName", d.get("businessName"), "highKey", d.get("highKey")));
				}
			}
			return ok("成功", map("departList", page(list, q)));
		}
		case "SchoolNewsList": {
			Map<String, Object> c = find(colleges, "highKey", s(q, "HIGH_KEY"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (c != null) {
				List<Map<String, Object>> news = (List<Map<String, Object>>) c.get("news");
				for (int i = 0; i < news.size(); i++) {
					list.add(map("title", news.get(i).get("title"), "createTime", news.get(i).get("createTime"), "url",
							base + "/web/news?key=" + c.get("highKey") + "&i=" + i));
				}
			}
			return ok("成功", map("newsList", page(list, q)));
		}
		case "GetSchoolIntro": {
			List<Object> list = new ArrayList<Object>();
			if (introText(s(q, "HIGH_KEY"), s(q, "TYPE")) != null) {
				list.add(map("url", base + "/web/college?key=" + s(q, "HIGH_KEY") + "&type=" + s(q, "TYPE")));
			}
			return ok("成功", map("introList", list));
		}
		// ---- PK and white board posts ----
		case "PkList":
		case "PkTop": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : pks.values()) {
				if (visible(p, uid) && (s(q, "SCHOOL_CODE").isEmpty() || s(q, "SCHOOL_CODE").equals(p.get("SCHOOL_CODE")))
						&& (!"2".equals(s(q, "PK_FLAG")) || uid.equals(p.get("USER_ID")))) {
					list.add(0, withUser(p));
				}
			}
			if (op.equals("PkTop")) {
				Collections.sort(list, (a, b) -> Integer.parseInt(str(b.get("LIKE_NUM"))) - Integer.parseInt(str(a.get("LIKE_NUM"))));
				return ok("成功", map("pkList", list.subList(0, Math.min(3, list.size()))));
			}
			return ok("成功", map("pkList", page(list, q)));
		}
		case "PkPublish": {
			if (user == null) {
				return fail("请先登录");
			}
			if (s(q, "CONTENT").isEmpty()) {
				return fail("内容不能为空");
			}
			Map<String, Object> p = pks.get(s(q, "P_KEY"));
			if (p != null && uid.equals(p.get("USER_ID"))) {
				p.put("CONTENT", s(q, "CONTENT"));
				p.put("LOCATION_INFO", s(q, "LOCATION_INFO"));
			} else {
				p = addPost(pks, "P_KEY", user, map("CONTENT", s(q, "CONTENT"), "LOCATION_INFO", s(q, "LOCATION_INFO")));
				point(uid, "发表PK", 5);
			}
			return ok("发布成功", withUser(p));
		}
		case "PublishBoardMsg": {
			Map<String, Object> u = users.get(s(q, "userId"));
			if (u == null) {
				return fail("请先登录");
			}
			if (s(q, "title").isEmpty() || s(q, "content").isEmpty()) {
				return fail("标题和内容不能为空");
			}
			Map<String, Object> sort = find(sorts, "boardSortCode", s(q, "sortId"));
			Map<String, Object> b = addPost(boards, "BOARD_INFO_ID", u, map("BOARD_SORT_CODE", s(q, "sortId"), "BOARD_SORT_NAME",
					sort == null ? s(q, "sortName") : sort.get("boardSortName"), "TITLE", s(q, "title"), "CONTENT", s(q, "content"),
					"FROM_NAME", s(q, "fromName"), "LOCATION_INFO", s(q, "location"), "IMG_URL",
					postImages.containsKey(s(q, "msgId")) ? String.join(",", postImages.remove(s(q, "msgId"))) : ""));
			point(s(q, "userId"), "发表白板", 5);
			return ok("发布成功", withUser(b));
		}
		case "BoardSortList":
			return ok("成功", map("sortList", sorts));
		case "WhiteBoardList": {
			String viewer = s(q, "userId"), max = s(q, "maxIndex");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(), top = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : boards.values()) {
				if (visible(b, viewer) && (s(q, "isLanzhou").isEmpty() || s(q, "isLanzhou").equals(b.get("isLanzhou")))
						&& (s(q, "schoolCode").isEmpty() || s(q, "schoolCode").equals(b.get("SCHOOL_CODE")))
						&& (s(q, "sortCode").isEmpty() || s(q, "sortCode").equals(b.get("BOARD_SORT_CODE")))) {
					("1".equals(b.get("IS_TOP")) ? top : list).add(0, withUser(b));
				}
			}
			int size = s(q, "pageSize").matches("\\d+") ? Integer.parseInt(s(q, "pageSize")) : 15;
			if (max.matches("\\d+")) { // the next page: rows older than the last one shown
				List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : list) {
					if (Long.parseLong(str(b.get("SEQUENCE"))) < Long.parseLong(max) && older.size() < size) {
						older.add(b);
					}
				}
				return ok("成功", map("basePath", base + "/files/", "boardList", older, "listTop", new ArrayList<Object>()));
			}
			q.put("pageNo", q.get("pageNum"));
			boolean first = s(q, "pageNum").isEmpty() || "1".equals(s(q, "pageNum"));
			return ok("成功", map("basePath", base + "/files/", "boardList", page(list, q), "listTop", first ? top : new ArrayList<Object>()));
		}
		case "WhiteBoardInfo": {
			Map<String, Object> b = boards.get(s(q, "BOARD_INFO_ID"));
			if (b == null) {
				return fail("信息不存在");
			}
			Map<String, Object> row = withUser(b);
			b.put("BROWSE", String.valueOf(Integer.parseInt(str(b.get("BROWSE"))) + 1)); // the screen shows BROWSE+1
			return ok("成功", map("basePath", base + "/files/", "boardInfoList", Collections.singletonList(row)));
		}
		case "WhiteBoardBrowse": {
			Map<String, Object> b = boards.get(s(q, "BOARD_INFO_ID"));
			if (b == null || !s(q, "BROWSE").matches("\\d+")) {
				return fail("信息不存在");
			}
			b.put("BROWSE", s(q, "BROWSE"));
			return ok("成功", map());
		}
		case "VerifyPk":
		case "VerifyBoardMsg": {
			Map<String, Object> p = op.equals("VerifyPk") ? pks.get(s(q, "P_KEY")) : boards.get(s(q, "msgId"));
			String state = op.equals("VerifyPk") ? s(q, "STATE") : s(q, "state");
			if (p == null) {
				return fail("信息不存在");
			}
			if (!state.matches("[012]")) {
				return fail("审核状态错误");
			}
			p.put("STATE", state);
			return ok("审核成功", map("STATE", state));
		}
		case "CommentList":
		case "WhiteBoardCommentList": {
			String id = s(q, "BUSS_ID");
			Map<String, Object> post = (op.equals("CommentList") ? pks : boards).get(id);
			if (post == null) {
				return fail("信息不存在");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments) {
				if (id.equals(c.get("BUSS_ID"))) {
					list.add(0, withUser(c));
				}
			}
			return ok("成功", op.equals("CommentList") ? map("pkInfo", withUser(post), "commentList", list) : map("commentList", list));
		}
		case "AddComment": {
			Map<String, Object> post = pks.containsKey(s(q, "BUSS_ID")) ? pks.get(s(q, "BUSS_ID")) : boards.get(s(q, "BUSS_ID"));
			if (user == null) {
				return fail("请先登录");
			}
			if (post == null || s(q, "COMMENT_INFO").isEmpty()) {
				return fail(post == null ? "信息不存在" : "评论内容不能为空");
			}
			String id = nextId();
			comments.add(map("COMMENT_ID", id, "BUSS_ID", s(q, "BUSS_ID"), "USER_ID", uid, "REPLY_USER_ID", s(q, "REPLY_USER_ID"),
					"COMMENT_INFO", s(q, "COMMENT_INFO"), "SEQUENCE", id, "CREATETIME", now(), "STATE", "1"));
			String nick = str(user.get("userNick"));
			if (!uid.equals(post.get("USER_ID"))) {
				message(str(post.get("USER_ID")), map("MES_CONTENT", nick + "评论了您的发表：" + s(q, "COMMENT_INFO")));
			}
			if (users.containsKey(s(q, "REPLY_USER_ID")) && !s(q, "REPLY_USER_ID").equals(post.get("USER_ID"))) {
				message(s(q, "REPLY_USER_ID"), map("MES_CONTENT", nick + "回复了您：" + s(q, "COMMENT_INFO")));
			}
			point(uid, "发表评论", 2);
			return ok("评论成功", map("commentId", id, "bussId", s(q, "BUSS_ID"), "userId", uid, "replyUserId", s(q, "REPLY_USER_ID"),
					"userNick", nick, "commentInfo", s(q, "COMMENT_INFO"), "sequence", id, "createtime", now(), "state", "1"));
		}
		case "Like": {
			Map<String, Object> p = pks.containsKey(s(q, "BUSS_ID")) ? pks.get(s(q, "BUSS_ID")) : ones.get(s(q, "BUSS_ID"));
			if (p == null) {
				return fail("信息不存在");
			}
			if (!votes.add(s(q, "BUSS_ID") + "|" + uid)) {
				return fail("您已经评价过了！");
			}
			String key = "1".equals(s(q, "LIKE_TYPE")) ? "DISLIKE_NUM" : "LIKE_NUM";
			p.put(key, String.valueOf(Integer.parseInt(str(p.get(key))) + 1));
			return ok("1".equals(s(q, "LIKE_TYPE")) ? "踩成功" : "点赞成功", map("LIKE_NUM", p.get("LIKE_NUM"), "DISLIKE_NUM", p.get("DISLIKE_NUM")));
		}
		case "Report": {
			Map<String, Object> p = pks.containsKey(s(q, "BUSS_ID")) ? pks.get(s(q, "BUSS_ID")) : boards.get(s(q, "BUSS_ID"));
			if (p == null) {
				return fail("信息不存在");
			}
			if (!reports.add(s(q, "BUSS_ID") + "|" + uid)) {
				return fail("您已经举报过了！");
			}
			p.put("STATE", "2"); // back to review; hidden from the reporter from now on
			kept.add(map("kind", "report", "BUSS_ID", s(q, "BUSS_ID"), "USER_ID", uid, "RRPOET_TYPE", s(q, "RRPOET_TYPE")));
			return ok("举报成功，我们会尽快处理", map());
		}
		case "SaveCollectionInfo": {
			if (user == null) {
				return fail("请先登录");
			}
			if (post(s(q, "BUSS_ID")) == null) {
				return fail("信息不存在");
			}
			for (Map<String, Object> f : favourites) {
				if (uid.equals(f.get("USER_ID")) && s(q, "BUSS_ID").equals(f.get("BUSS_ID"))) {
					return fail("您已经收藏过了！");
				}
			}
			favourites.add(map("COLLECTION_ID", nextId(), "USER_ID", uid, "BUSS_ID", s(q, "BUSS_ID"), "FROM_SORT", s(q, "FROM_SORT"),
					"COLLECTION_TIME", now()));
			return ok("收藏成功", map());
		}
		case "CancleCollection":
			return favourites.remove(find(favourites, "COLLECTION_ID", s(q, "COLLECTION_ID"))) ? ok("取消收藏成功", map()) : fail("收藏不存在");
		case "ShareInfoAdd":
			if (post(s(q, "BUSS_ID")) == null) {
				return fail("信息不存在");
			}
			kept.add(map("kind", "share", "BUSS_ID", s(q, "BUSS_ID"), "USER_ID", uid, "SHARE_WAY", s(q, "SHARE_WAY"), "SHARE_CONTENT",
					s(q, "SHARE_CONTENT"), "FROM_SORT", s(q, "FROM_SORT")));
			return ok("分享成功", map());
		case "ScList": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : favourites) {
				Map<String, Object> p = post(str(f.get("BUSS_ID")));
				if (uid.equals(f.get("USER_ID")) && p != null) {
					list.add(0, map("COLLECTION_ID", f.get("COLLECTION_ID"), "BUSS_ID", f.get("BUSS_ID"), "TYPE", kind(p), "TITLE",
							title(p), "COLLECTION_TIME", f.get("COLLECTION_TIME")));
				}
			}
			return ok("成功", map("scList", page(list, q)));
		}
		case "AddAttention": {
			Map<String, Object> be = users.get(s(q, "BE_USER_ID"));
			if (user == null) {
				return fail("请先登录");
			}
			if (be == null || be == user) {
				return fail(be == null ? "用户不存在" : "不能关注自己");
			}
			for (Map<String, Object> f : follows) {
				if (uid.equals(f.get("USER_ID")) && be.get("userId").equals(f.get("BE_USER_ID"))) {
					return fail("您已经关注过了");
				}
			}
			follows.add(map("ATTENTION_ID", nextId(), "USER_ID", uid, "BE_USER_ID", be.get("userId")));
			message(str(be.get("userId")), map("MES_CONTENT", user.get("userNick") + "关注了您"));
			return ok("关注成功", map());
		}
		case "CancleAttention":
			return follows.remove(find(follows, "ATTENTION_ID", s(q, "ATTENTION_ID"))) ? ok("取消关注成功", map()) : fail("关注不存在");
		case "GzList": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : follows) {
				if (uid.equals(f.get("USER_ID"))) {
					Map<String, Object> u = users.get(f.get("BE_USER_ID"));
					list.add(0, map("ATTENTION_ID", f.get("ATTENTION_ID"), "USER_ID", u.get("userId"), "USER_NICK", u.get("userNick"),
							"SEX", u.get("sex"), "HEAD_IMG", u.get("headImg1"), "SCHOOL_NAME", u.get("schoolName")));
				}
			}
			return ok("成功", map("gzList", page(list, q)));
		}
		case "FbList":
			return ok("成功", map("fbList", page(postsOf(uid, uid), q)));
		case "UserCenter": {
			if (user == null) {
				return fail("用户不存在");
			}
			String viewer = s(q, "OPT_USER_ID");
			boolean follows = false;
			for (Map<String, Object> f : this.follows) {
				follows |= viewer.equals(f.get("USER_ID")) && uid.equals(f.get("BE_USER_ID"));
			}
			Map<String, Object> info = map();
			for (String k : new String[] { "userId", "sex", "headImg1", "userNick", "userCsrq", "schoolName", "schoolAreaName", "collegeCode",
					"professionCode" }) {
				info.put(k, str(user.get(k)));
			}
			return ok("成功", map("fbList", page(postsOf(uid, viewer), q), "UserInfo", info, "HasAttention", follows ? "1" : "0"));
		}
		case "OneInfo": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(ones.values());
			Collections.reverse(list);
			return ok("成功", map("oneInfoList", list));
		}
		// ---- classmates ----
		case "SchoolOrClassList": {
			List<Map<String, Object>> level = new ArrayList<Map<String, Object>>();
			String type = s(q, "type"), code = s(q, "bussCode");
			for (Map<String, Object> sc : schools) {
				if ("1".equals(type)) {
					level.add(sc);
				}
				for (Map<String, Object> g : (List<Map<String, Object>>) sc.get("grades")) {
					if ("2".equals(type) && code.equals(sc.get("bussCode"))) {
						level.add(g);
					}
					if ("3".equals(type) && code.equals(g.get("businessCode"))) {
						level.addAll((List<Map<String, Object>>) g.get("classes"));
					}
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> x : level) {
				list.add(map("businessCode", x.containsKey("bussCode") ? x.get("bussCode") : x.get("businessCode"), "businessName",
						x.containsKey("bussName") ? x.get("bussName") : x.get("businessName")));
			}
			return ok("成功", map("contentList", list));
		}
		case "GetClassMateList":
		case "GetClassMateListById": {
			for (Map<String, Object> sc : schools) {
				for (Map<String, Object> g : (List<Map<String, Object>>) sc.get("grades")) {
					for (Map<String, Object> c : (List<Map<String, Object>>) g.get("classes")) {
						List<Map<String, Object>> mates = (List<Map<String, Object>>) c.get("classmates");
						boolean hit = op.equals("GetClassMateList") ? s(q, "bussCode").equals(c.get("businessCode")) : false;
						for (Map<String, Object> m : mates) {
							hit |= op.equals("GetClassMateListById") && !s(q, "identityCardNo").isEmpty()
									&& s(q, "identityCardNo").equalsIgnoreCase(str(m.get("identityCardNo"))) && s(q, "name").equals(m.get("bookName"));
						}
						if (hit) {
							List<Object> list = new ArrayList<Object>();
							for (Map<String, Object> m : mates) {
								list.add(map("bookName", m.get("bookName"), "phone", m.get("phone")));
							}
							return ok("成功", map("contentList", list));
						}
					}
				}
			}
			return op.equals("GetClassMateList") ? ok("成功", map("contentList", new ArrayList<Object>())) : fail("未查询到您的班级信息");
		}
		default:
			return fail("未知接口 " + op);
		}
	}

	/**
	 * Head image: multipart field uploadfile, headers userId and filename; it becomes the user's headImg1.
	 * With a header msgId it is an image of the board post that PublishBoardMsg then sends with that msgId.
	 */
	private Map<String, Object> upload(HttpExchange ex) throws IOException {
		String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(StubServer.readAll(ex.getRequestBody()), "ISO-8859-1");
		byte[] file = null;
		int b = type.indexOf("boundary=");
		if (b >= 0) {
			for (String part : text.split("--" + type.substring(b + 9).replace("\"", ""))) {
				int head = part.indexOf("\r\n\r\n");
				if (head > 0 && part.substring(0, head).contains("name=\"uploadfile\"")) {
					file = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
				}
			}
		}
		String userId = str(ex.getRequestHeaders().getFirst("userId"));
		String name = str(ex.getRequestHeaders().getFirst("filename"));
		String msgId = str(ex.getRequestHeaders().getFirst("msgId"));
		synchronized (LOCK) {
			Map<String, Object> user = users.get(userId);
			if (user == null) {
				return fail("用户不存在");
			}
			if (file == null || file.length == 0) {
				return fail("没有上传文件");
			}
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
			String stored = userId + "_" + nextId() + ext;
			StubServer.UPLOADS.put(stored, file);
			if (!msgId.isEmpty()) {
				// a post's image: the list shows it under the thumbnail name, four more characters before the extension
				String thumb = stored.substring(0, stored.length() - ext.length()) + "_min" + ext;
				StubServer.UPLOADS.put(thumb, file);
				postImages.computeIfAbsent(msgId, k -> new ArrayList<String>()).add("upload/" + thumb);
				return ok("上传成功", map("imgUrl", "upload/" + thumb));
			}
			user.put("headImg1", base + "/files/upload/" + stored);
			return ok("上传成功", map("headImg1", user.get("headImg1")));
		}
	}

	/** The college pages and news items that GetSchoolIntro and SchoolNewsList link to. */
	@SuppressWarnings("unchecked")
	String page(String path, Map<String, String> q) {
		String title, text;
		synchronized (LOCK) {
			if (path.equals("/web/college")) {
				text = introText(str(q.get("key")), str(q.get("type")));
				title = str(TITLES.get(str(q.get("type"))));
			} else if (path.equals("/web/news") && find(colleges, "highKey", str(q.get("key"))) != null && str(q.get("i")).matches("\\d+")) {
				List<Map<String, Object>> news = (List<Map<String, Object>>) find(colleges, "highKey", str(q.get("key"))).get("news");
				int i = Integer.parseInt(q.get("i"));
				title = i < news.size() ? str(news.get(i).get("title")) : null;
				text = i < news.size() ? str(news.get(i).get("text")) : null;
			} else {
				return null;
			}
		}
		return text == null ? null
				: "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	private static final Map<String, Object> TITLES = map("00A", "学校简介", "00B", "院系介绍", "00D", "周边环境", "00E", "新生指南");

	/** A college's page of a type (00A intro, 00D surroundings, 00E freshman guide) or a department's (00B). */
	@SuppressWarnings("unchecked")
	private String introText(String key, String type) {
		for (Map<String, Object> c : colleges) {
			if (key.equals(c.get("highKey"))) {
				return (String) ((Map<String, Object>) c.get("pages")).get(type);
			}
			for (Map<String, Object> d : (List<Map<String, Object>>) c.get("departs")) {
				if (key.equals(d.get("highKey")) && "00B".equals(type)) {
					return str(d.get("text"));
				}
			}
		}
		return null;
	}

	static Map<String, Object> update(Map<String, Object> version, String current, Map<String, Object> r) {
		r.put("update_ver", version.get("latest"));
		r.put("update_info", version.get("info"));
		r.put("update_url", version.get("url"));
		r.put("is_update", older(current, str(version.get("latest"))) ? "1" : "0");
		r.put("is_force_update", older(current, str(version.get("minimum"))) ? "1" : "0");
		return r;
	}

	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int r = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != r) {
				return p < r;
			}
		}
		return false;
	}

	// ---- state helpers ----

	private Map<String, Object> newUser(String account, String password, String nick, String sex) {
		String id = nextId();
		Map<String, Object> u = map("userId", id, "userAccount", account, "userMobile", account, "userPwd", md5(password), "userNick",
				nick.isEmpty() ? account : nick, "sex", sex.isEmpty() ? "0" : sex, "userSign", "", "userCsrq", "", "trueName", "", "headImg1",
				base + "/files/head_default.png", "authState", "0", "isAdmin", "0", "isfloorAdmin", "false", "hasShop", "false", "hasCardId", "0",
				"accountType", "0", "floorId", "", "collegeCode", "", "professionCode", "", "emailAddress", "", "userCity", "", "userCounty", "",
				"threeLoginId", "", "schoolCode", "", "schoolName", "", "schoolAreaCode", "", "schoolAreaName", "");
		users.put(id, u);
		return u;
	}

	@SuppressWarnings("unchecked")
	private boolean setSchool(Map<String, Object> user, String code, String areaCode) {
		Map<String, Object> sc = find(schools, "bussCode", code);
		if (sc == null) {
			return false;
		}
		List<Map<String, Object>> areas = (List<Map<String, Object>>) sc.get("areas");
		Map<String, Object> area = find(areas, "bussCode", areaCode);
		if (area == null && areas.size() == 1) {
			area = areas.get(0);
		}
		user.put("schoolCode", code);
		user.put("schoolName", sc.get("bussName"));
		user.put("schoolAreaCode", area == null ? "" : area.get("bussCode"));
		user.put("schoolAreaName", area == null ? "" : area.get("bussName"));
		return true;
	}

	private Map<String, Object> addPost(Map<String, Map<String, Object>> store, String idKey, Map<String, Object> user, Map<String, Object> fields) {
		String id = nextId();
		Map<String, Object> sc = find(schools, "bussCode", str(user.get("schoolCode")));
		Map<String, Object> p = map(idKey, id, "USER_ID", user.get("userId"), "CREATETIME", now(), "SEQUENCE", id, "STATE", "2", "IMG_URL", "",
				"LIKE_NUM", "0", "DISLIKE_NUM", "0", "BROWSE", "0", "IS_TOP", "0", "PUBLISH_CATEGORY", "0", "SCHOOL_CODE",
				user.get("schoolCode"), "isLanzhou", sc == null ? "" : sc.get("isLanzhou"), "FROM_NAME", user.get("schoolName"));
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (!str(e.getValue()).isEmpty() || !p.containsKey(e.getKey())) {
				p.put(e.getKey(), e.getValue());
			}
		}
		store.put(id, p);
		return p;
	}

	/** Rejected posts show only to admins and their authors; a post a user reported no longer shows to that user. */
	private boolean visible(Map<String, Object> post, String viewer) {
		String id = str(post.containsKey("P_KEY") ? post.get("P_KEY") : post.get("BOARD_INFO_ID"));
		if (reports.contains(id + "|" + viewer)) {
			return false;
		}
		Map<String, Object> v = users.get(viewer);
		return !"0".equals(post.get("STATE")) || viewer.equals(post.get("USER_ID")) || (v != null && "2".equals(v.get("isAdmin")));
	}

	/** A user's PK and board posts that the viewer may see, newest first, as the "my posts" rows. */
	private List<Map<String, Object>> postsOf(String userId, String viewer) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(pks.values());
		all.addAll(boards.values());
		Collections.sort(all, (a, b) -> Long.compare(Long.parseLong(str(b.get("SEQUENCE"))), Long.parseLong(str(a.get("SEQUENCE")))));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : all) {
			if (userId.equals(p.get("USER_ID")) && visible(p, viewer)) {
				list.add(map("TYPE", kind(p), "BUSS_ID", p.containsKey("P_KEY") ? p.get("P_KEY") : p.get("BOARD_INFO_ID"), "P_KEY", str(p.get("P_KEY")), "TITLE", title(p), "CREATETIME",
						p.get("CREATETIME"), "LIKE_NUM", p.get("LIKE_NUM"), "DISLIKE_NUM", p.get("DISLIKE_NUM"), "STATE", p.get("STATE")));
			}
		}
		return list;
	}

	private Map<String, Object> post(String id) {
		return pks.containsKey(id) ? pks.get(id) : boards.containsKey(id) ? boards.get(id) : ones.get(id);
	}

	/** "0" board, "1" PK, "2" daily item. */
	private String kind(Map<String, Object> p) {
		return p.containsKey("BOARD_INFO_ID") ? "0" : p.containsKey("P_KEY") ? "1" : "2";
	}

	private String title(Map<String, Object> p) {
		return str(p.containsKey("P_KEY") ? p.get("CONTENT") : !str(p.get("TITLE")).isEmpty() ? p.get("TITLE") : p.get("MUSIC_NAME"));
	}

	private Map<String, Object> withUser(Map<String, Object> row) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(row);
		Map<String, Object> u = users.get(row.get("USER_ID"));
		if (u != null) {
			r.put("USER_NICK", u.get("userNick"));
			r.put("USER_ACCOUNT", u.get("userAccount"));
			r.put("SEX", u.get("sex"));
			r.put("HEAD_IMG", u.get("headImg1"));
		}
		return r;
	}

	private Map<String, Object> byAccount(String account) {
		for (Map<String, Object> u : users.values()) {
			if (account.equals(u.get("userAccount"))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * AUTH_CODE must match the code this server sent to the number (raw or as its MD5). The app has
	 * SMSSDK send and check the code of a number of another carrier than China Telecom (its own rule,
	 * StringHelper.phoneCheck), so such a number passes without a code of this server's.
	 */
	private boolean codeOk(String account, String code) {
		String c = codes.get(account);
		if (c == null) {
			return !StringHelper.phoneCheck(account);
		}
		return c.equals(code) || md5(c).equalsIgnoreCase(code);
	}

	private void message(String userId, Map<String, Object> m) {
		Map<String, Object> r = map("MESSAGE_ID", nextId(), "USER_ID", userId, "MES_CONTENT", "", "CREATE_TIME1", now(), "IS_READ", "0", "TYPE", "0",
				"PACKAGE_NAME", "", "PACKAGE_ACTIVITY", "", "CLICK_URL", "");
		r.putAll(m);
		messages.add(r);
	}

	private void point(String userId, String name, int value) {
		points.add(map("USER_ID", userId, "INTEGTAL_NAME", name, "INTEGTAL_VALUE", String.valueOf(value), "BALANCE_TYPE", "1", "CREATE_TIME", now()));
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list) {
			if (value.equals(str(m.get(key)))) {
				return m;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, Object> q) {
		int no = s(q, "pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(s(q, "pageNo"))) : 1;
		int size = s(q, "pageSize").matches("\\d+") ? Integer.parseInt(s(q, "pageSize")) : 10;
		int from = Math.min(list.size(), (no - 1) * size);
		return new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static String s(Map<String, Object> q, String key) {
		return str(q.get(key));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(String msg, Object body) {
		return map("ret", "0", "msg", msg, "MESSAGE", map("messageBody", body));
	}

	private static Map<String, Object> fail(String msg) {
		return map("ret", "1", "msg", msg, "MESSAGE", map("messageBody", map()));
	}
}
