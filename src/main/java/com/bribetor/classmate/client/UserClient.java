package com.bribetor.classmate.client;

import com.bribetor.classmate.http.HttpClient;
import com.bribetor.classmate.http.ProtocolHelper;
import com.bribetor.ischool.http.ResponseObject;

import java.util.Map;

public class UserClient extends BaseClient {

	/**
	 * 
	 * 描述：登录
	 * 
	 * @param account
	 *            [用户账号]
	 * @param password
	 *            [密码]
	 * @return 返回 登陆成功返回 @ResponseObject 状态成功。</br> 失败返回 @ResponseObject
	 *         状态失败。</br>
	 */
	public ResponseObject getlogin_bak(String account, String password) throws Exception {
		// Sends reqMap directly as form fields and parses the reply into a ResponseObject. The
		// other calls wrap their parameters under "MESSAGE" and return a plain map.
		url = "/user/userLogin";
		reqMap.put("userAccount", account);
		reqMap.put("password", password);
		try {
			String resultStr = HttpClient.getResPostJson(url, reqMap);
			ResponseObject resp = ProtocolHelper.parserRes(resultStr);
			return resp;
		} catch (Exception e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 描述：校园名称下拉框
	 * 
	 * @param type
	 *            [查询类型]
	 * @param bussCode
	 *            [机构代码]
	 * @return 返回 success：成功正常返回数 列表信息，</br> fail：异常消息</br>
	 */
	public Map<String, Object> GetSchoolOrClassList(String type, String bussCode) throws Exception {
		url = "/platform/SchoolOrClassList/1.0";
		// Parameters go into the inherited reqMap, so keys left by an earlier call on the same
		// instance are sent as well. The school list screen creates a fresh client for each fetch.
		reqMap.put("bussCode", bussCode);
		reqMap.put("type", type);
		try {
			String resultStr = HttpClient.getResPostJson(url, this.getSendMessage(reqMap));
			Map<String, Object> res = this.getMessage(resultStr);
			return res;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 描述：首页教材查询
	 * 
	 * @param bussCode
	 *            [机构代码]
	 * @return 返回 success：成功正常返回数 列表信息，</br> fail：异常消息</br>
	 */
	public Map<String, Object> GetBookList(String bussCode) throws Exception {
		url = "/platform/GetClassMateList/1.0";
		reqMap.put("bussCode", bussCode);
		try {
			String resultStr = HttpClient.getResPostJson(url, this.getSendMessage(reqMap));
			Map<String, Object> res = this.getMessage(resultStr);
			return res;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 描述：按身份证号码和姓名查询
	 * 
	 * @param IDCode
	 *            [身份证号码]
	 * @param name
	 *            [姓名]
	 * @return 返回 success：成功正常返回数 列表信息，</br> fail：异常消息</br>
	 */
	public Map<String, Object> GetBookListByCardId(String IDCode, String name) throws Exception {
		url = "/platform/GetClassMateListById/1.0";
		reqMap.put("identityCardNo", IDCode);
		reqMap.put("name", name);
		try {
			String resultStr = HttpClient.getResPostJson(url, this.getSendMessage(reqMap));
			Map<String, Object> res = this.getMessage(resultStr);
			return res;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
}
