/*
 * Builds and sends user, school, message board, PK, comment and social requests to a backend over
 * HTTP POST, with one method per endpoint. Each method sets the inherited url, puts its arguments
 * into the inherited reqMap under that endpoint's field names, sends the map, and turns the
 * response string into a map through getMessage. There are two send paths: paths without the
 * /platform prefix go through getSendMessageNew and HttpClient.getHttpResPostJson, while
 * /platform/.../1.0 paths go through getSendMessage and HttpClient.getResPostJson. Because url and
 * reqMap are instance state, the url assignment and the puts must come before the send, and one
 * instance should not run two calls at the same time. A failure in sending or parsing is rethrown
 * as a plain Exception that carries only the message.
 */
package com.bribetor.ischool.client;

import com.bribetor.ischool.http.HttpClient;
import com.bribetor.ischool.http.ProtocolHelper;
import com.bribetor.ischool.http.ResponseObject;
import com.bribetor.ischool.utils.StringHelper;

import java.util.Map;

/**
 * Declares no fields of its own; url and reqMap come from BaseClient, and each call overwrites url
 * and adds to reqMap, so calls made on one instance share that state.
 */
public class UserClient extends  BaseClient{

    /**
     * Older login path: unlike the map-returning methods, it sends reqMap straight to
     * getResPostJson without wrapping it in getSendMessage, and parses the reply with
     * ProtocolHelper.parserRes into a ResponseObject instead of a map.
     */
    public ResponseObject getlogin_bak(String name, String pas)throws Exception {
        this.url = "/user/userLogin";
        reqMap.put("userAccount", name);
        reqMap.put("password", pas);
        try {
            String res = HttpClient.getResPostJson(url, reqMap);
            return ProtocolHelper.parserRes(res);
        } catch (Exception e) {
            // Wrapping the failure in a new Exception keeps only the message text, so the original
            // exception type, cause and stack trace are dropped and callers can inspect only
            // getMessage(); every method below follows the same pattern.
            throw new Exception(e.getMessage());
        }
    }

    //新获取登录数据
    public Map<String, Object> getlogin(String name, String pas)throws Exception {
        // Uses the newer path style, with no /platform prefix and no version suffix, so this
        // request is built by getSendMessageNew and posted by getHttpResPostJson rather than by
        // the pair the /platform endpoints use.
        this.url = "/UserLogin";
        // Login fields go under upper-case USER_ACCOUNT and USER_PASSWORD, whereas getlogin_bak
        // sends userAccount and password, so the two login methods put different field names into
        // the map.
        reqMap.put("USER_ACCOUNT", name);
        reqMap.put("USER_PASSWORD", pas);
        try {
            // reqMap must already hold both fields when getSendMessageNew builds the outgoing body
            // from it; getMessage then converts the raw response string into the returned map.
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取广告数据
    public Map<String, Object> getadv(String userId, String useraccount, String schoolcode)throws Exception {
        // The advert list request takes the user's id, account and school code and sends all three
        // as given, with no null or empty checks here.
        this.url = "/AdvertInfoList";
        reqMap.put("USER_ID", userId);
        reqMap.put("USER_ACCOUNT", useraccount);
        reqMap.put("SCHOOL_CODE", schoolcode);

        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取注册的验证码
    public Map<String, Object> getSMS_Code(String phone, String TYPE)throws Exception {
        // The phone number is sent under USER_ACCOUNT, the same key that login and registration
        // use for the account, and TYPE is passed through unchanged.
        this.url = "/AuthCode";
        reqMap.put("USER_ACCOUNT", phone);
        reqMap.put("TYPE", TYPE);
        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取注册
    public Map<String, Object> UserRegist(String name, String pas, String nikename, String sex, String AUTH_CODE)throws Exception {
        // Registration sends account, password, nickname, sex and AUTH_CODE in a single request;
        // the nikename argument is the value stored under USER_NICK.
        this.url = "/UserRegister";
        reqMap.put("USER_ACCOUNT", name);
        reqMap.put("USER_PASSWORD", pas);
        reqMap.put("USER_NICK", nikename);
        reqMap.put("SEX", sex);
        reqMap.put("AUTH_CODE", AUTH_CODE);

        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取学校列表
    public Map<String, Object> GetSchoolList()throws Exception {
        // This no-argument overload puts nothing into reqMap, so the body carries only what reqMap
        // already holds. The one-argument GetSchoolList further down posts to a different
        // endpoint, IgetAllHighScholl, so the two overloads send different requests.
        this.url = "/platform/SchoolInfo/1.0";
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取筛选后学校列表
    public Map<String, Object> GetFilterSchoolList(String cityCode, String areaName)throws Exception {
        // The filtered list posts to NewSchoolInfo rather than SchoolInfo and sends CITY_CODE and
        // AREA_NAME alongside each other.
        this.url = "/platform/NewSchoolInfo/1.0";
        reqMap.put("CITY_CODE", cityCode);
        reqMap.put("AREA_NAME", areaName);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //设置用户学校
    public Map<String, Object> UpdateUserSchool(String userid, String SchoolCode, String SCHOOL_AREA_CODE)throws Exception {
        // Saves the user's school in one request, sending SCHOOL_CODE and SCHOOL_AREA_CODE
        // together with USER_ID.
        this.url = "/platform/SaveSchoolInfo/1.0";
        reqMap.put("USER_ID", userid);
        reqMap.put("SCHOOL_CODE", SchoolCode);
        reqMap.put("SCHOOL_AREA_CODE", SCHOOL_AREA_CODE);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //删除消息
    public Map<String, Object>  delMsg(String msgid) throws Exception {
        // Removes a message identified by MESSAGE_ID; UpdateMsgState sends the same key but posts
        // it to IsReadUserMsg instead.
        this.url = "/platform/UserDelMsg/1.0";
        reqMap.put("MESSAGE_ID", msgid);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //修改密码
    public Map<String, Object> UpdatePwd(String USER_ID, String USER_PASSWORD, String AUTH_CODE, String USER_ACCOUNT) throws Exception {
        // Shares the /modifyUserPwd endpoint with ForgetUpdatePwd; this variant adds USER_ID to
        // the account, new password and AUTH_CODE, while the forgot-password variant sends only
        // those last three.
        this.url = "/modifyUserPwd";
        reqMap.put("USER_ID", USER_ID);
        reqMap.put("USER_PASSWORD", USER_PASSWORD);
        reqMap.put("AUTH_CODE", AUTH_CODE);
        reqMap.put("USER_ACCOUNT", USER_ACCOUNT);
        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //修改基本信息
    public Map<String, Object> UpdateUserInfo(String USER_ID, String USER_ACCOUNT, String USER_NICK, String USER_SIGN, String SEX, String USER_CSRQ) throws Exception {
        // The six profile fields are sent together as plain strings; USER_SIGN and USER_CSRQ get
        // no formatting or checks here, so their values reach the server exactly as the caller
        // passes them.
        this.url = "/SaveUserInfo";
        reqMap.put("USER_ID", USER_ID);
        reqMap.put("USER_ACCOUNT", USER_ACCOUNT);
        reqMap.put("USER_NICK", USER_NICK);
        reqMap.put("USER_SIGN", USER_SIGN);
        reqMap.put("SEX", SEX);
        reqMap.put("USER_CSRQ", USER_CSRQ);
        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //提交意见反馈
    public Map<String, Object> UserSuggestSubmit(String USER_ID, String account, String Suggest) throws Exception {
        // The account argument is sent under USER_MOBILE rather than USER_ACCOUNT, and the
        // suggestion text goes under FEEDBACK_CONTENT.
        this.url = "/SaveFeedBack";
        reqMap.put("USER_ID", USER_ID);
        reqMap.put("USER_MOBILE", account);
        reqMap.put("FEEDBACK_CONTENT", Suggest);

        try {
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //忘记密码
    public Map<String, Object> ForgetUpdatePwd(String USER_ACCOUNT, String USER_PASSWORD, String AUTH_CODE) throws Exception {
        this.url = "/modifyUserPwd";
        reqMap.put("USER_ACCOUNT", USER_ACCOUNT);
        reqMap.put("USER_PASSWORD", USER_PASSWORD);
        reqMap.put("AUTH_CODE", AUTH_CODE);
        try {
            // Uses the same getSendMessageNew and getHttpResPostJson pair as UpdatePwd, so the two
            // password requests are built the same way and differ only in the USER_ID field.
            String res = HttpClient.getHttpResPostJson(url, getSendMessageNew(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取掌上学校资源信息
    public Map<String, Object> getSchoolRes(String schoolCode, String type)throws Exception {
        // A /platform endpoint: getSendMessage wraps reqMap and getResPostJson posts it, which is
        // the pair every /platform/.../1.0 method in this class uses.
        this.url = "/platform/SchoolInfoRes/1.0";
        reqMap.put("SCHOOL_CODE", schoolCode);
        reqMap.put("TYPE", type);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取消息列表
    public Map<String, Object> getHomeMsgList(String USER_ID, String pageNo, String pageSize)throws Exception {

        // Paging values arrive as strings and are sent under lower-case pageNo and pageSize;
        // getMsgList takes the same three arguments but posts to UserMsg instead of IndexMsg.
        this.url = "/platform/IndexMsg/1.0";
        reqMap.put("USER_ID", USER_ID);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取学校新闻，公告
    public Map<String, Object> getSchoolNewsList(String highKey, String type, String pageNo, String pageSize) throws Exception {
        this.url = "/platform/SchoolNewsList/1.0";
        // HIGH_KEY and TYPE are the same two keys that getSchoolIntro sends; this request adds
        // pageNo and pageSize to them for paging.
        reqMap.put("HIGH_KEY", highKey);
        reqMap.put("TYPE", type);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取老师名录
    public Map<String, Object> getDepartList(String schoolCode, String pageNo, String pageSize) throws Exception {
        this.url = "/platform/DepartList/1.0";
        // This endpoint takes camel-case schoolCode, while the other school requests send
        // SCHOOL_CODE; key names are exact strings in the body, so each endpoint's spelling has to
        // be kept as written.
        reqMap.put("schoolCode", schoolCode);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取学校介绍相关信息
    public Map<String, Object> getSchoolIntro(String highKey, String type) throws Exception {
        this.url = "/platform/GetSchoolIntro/1.0";
        reqMap.put("HIGH_KEY", highKey);
        reqMap.put("TYPE", type);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取消息列表
    public Map<String, Object> getMsgList(String USER_ID, String pageNo, String pageSize)throws Exception {

        this.url = "/platform/UserMsg/1.0";
        reqMap.put("USER_ID", USER_ID);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //更新消息状态
    public Map<String, Object> UpdateMsgState(String msgids) throws Exception {
        // The msgids argument goes into the single MESSAGE_ID field as one string, and no
        // splitting or joining is done here.
        this.url = "/platform/IsReadUserMsg/1.0";
        reqMap.put("MESSAGE_ID", msgids);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    //更新资源阅读次数
    public Map<String, Object> UpdateResReadCount(String SCHOOL_RES_ID) throws Exception {
        // SCHOOL_RES_ID is the only field sent; although this call changes data rather than
        // reading it, its reply is still parsed by getMessage like the list calls.
        this.url = "/platform/SaveViewCount/1.0";
        reqMap.put("SCHOOL_RES_ID", SCHOOL_RES_ID);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取用户积分信息
    public Map<String, Object> getUserJiFen(String userId) throws Exception {
        this.url = "/platform/UserIntegtal/1.0";
        // Uses the camel-case userId key here, unlike the USER_ID key that most other user
        // requests in this class send.
        reqMap.put("userId", userId);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取高中学校
    public Map<String, Object> GetSchoolList(String cityCode)throws Exception {
        // This overload sends CITY_CODE on its own, whereas GetFilterSchoolList pairs CITY_CODE
        // with AREA_NAME and posts to a different endpoint.
        this.url = "/platform/IgetAllHighScholl/1.0";
        reqMap.put("CITY_CODE", cityCode);
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取城市列表
    public Map<String, Object> GetCityList() throws Exception {
        // Like the no-argument GetSchoolList, it adds no fields before sending.
        this.url = "/platform/IgetCityList/1.0";
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //第三方登录
    public Map<String, Object> getThreeLogin(String uniqueid, String screenName)throws Exception {
        // Third-party login sends the external id as THREE_ACCOUNT and the display name as
        // USER_NICK.
        this.url = "/platform/ThreeLogin/1.0";
        reqMap.put("THREE_ACCOUNT", uniqueid);
        reqMap.put("USER_NICK", screenName);
        // USER_PASSWORD is a fixed literal rather than a parameter, so every call sends the same
        // value and only the two arguments change from call to call.
        reqMap.put("USER_PASSWORD", "123456");
        try {
            String res = HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //发布
    public Map<String, Object> publishBoard(String msgId, String fromName, String userId, String userAccount, String sortId
                ,String sortName,String title,String content,String location) throws Exception {
        // The board post uses camel-case keys throughout (msgId, fromName, sortId and so on),
        // unlike the upper-case keys of the PK and comment requests; all nine strings are sent as
        // given.
        this.url = "/platform/PublishBoardMsg/1.0";
        reqMap.put("msgId", msgId);
        reqMap.put("fromName", fromName);
        reqMap.put("userId", userId);
        reqMap.put("userAccount",userAccount);
        reqMap.put("sortId",sortId);
        reqMap.put("sortName",sortName);
        reqMap.put("title",title);
        reqMap.put("content",content);
        reqMap.put("location",location);
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //PK榜获取Top3
    public Map<String, Object> getPkTopThree(String schoolcode)throws Exception {
        // Sends only SCHOOL_CODE, and nothing in this method limits how many entries the response
        // holds.
        this.url = "/platform/PkTop/1.0";
        reqMap.put("SCHOOL_CODE",schoolcode);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //PK列表
    public Map<String, Object> getPkListByPage(String userId, String isAdmin, String pkFlag, String schoolcode,
                                               String pageNo, String pageSize) throws Exception {
        // isAdmin and pkFlag are strings passed unchanged under IS_ADMIN and PK_FLAG, so the
        // caller's flag values reach the server without any checks.
        this.url = "/platform/PkList/1.0";
        reqMap.put("USER_ID", userId);
        reqMap.put("IS_ADMIN",isAdmin);
        reqMap.put("PK_FLAG",pkFlag);
        reqMap.put("SCHOOL_CODE",schoolcode);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //点赞或取消点赞
    public Map<String, Object> ClickLikeOrNo(String bussId, String userId, String fromType, String likeType)throws Exception {
      // Liking and unliking share this one endpoint, so the two actions differ only in the field
      // values sent, such as LIKE_TYPE; no branch in this method picks between them.
      this.url = "/platform/Like/1.0";
        reqMap.put("BUSS_ID", bussId);
        reqMap.put("USER_ID", userId);
        reqMap.put("FROM_TYPE", fromType);
        reqMap.put("LIKE_TYPE", likeType);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //发布PK
    public Map<String, Object> PkPublish(String pkey,String userId, String userAccount, String content, String locationInfo) throws Exception {
        // P_KEY is supplied by the caller, and VerifyPK later sends the same key to review the
        // entry.
        this.url = "/platform/PkPublish/1.0";
        reqMap.put("P_KEY", pkey);
        reqMap.put("USER_ID", userId);
        reqMap.put("USER_ACCOUNT",userAccount);
        reqMap.put("CONTENT",content);
        reqMap.put("LOCATION_INFO",locationInfo);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取信息板块分类
    public Map<String, Object> getBoardSort() throws Exception {
        this.url = "/platform/BoardSortList/1.0";
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取区域学校列表
    public Map<String, Object> getAreaSchool() throws Exception {
        this.url = "/platform/GetAreaSchoolList/1.0";
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //获取白板列表数据
    public Map<String, Object> getBoardList(String userAccount, String userId, int pageSize, int pageNum, String maxIndex,
                                            String isLanzhou, String schoolCode, String sortCode) throws Exception {
        // pageSize and pageNum arrive as ints and pass through StringHelper.toString before they
        // are put, unlike the other paging methods, which take strings; note that the key here is
        // pageNum, not pageNo.
        this.url = "/platform/WhiteBoardList/1.0";
        reqMap.put("userAccount", userAccount);
        reqMap.put("userId", userId);
        reqMap.put("pageSize", StringHelper.toString(pageSize));
        reqMap.put("pageNum", StringHelper.toString(pageNum));
        reqMap.put("maxIndex", maxIndex);
        reqMap.put("isLanzhou", isLanzhou);
        reqMap.put("schoolCode", schoolCode);
        reqMap.put("sortCode", sortCode);
        try {
            String res = HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取评论列表
    public Map<String, Object> getCommentList(String bussid) throws Exception{
        // This method and getWhiteBoardCommentList both send only BUSS_ID and differ only in the
        // endpoint they post to, CommentList versus WhiteBoardCommentList.
        this.url = "/platform/CommentList/1.0";
        reqMap.put("BUSS_ID",bussid);
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取评论列表
    public Map<String, Object> getWhiteBoardCommentList(String bussid) throws Exception{
        this.url = "/platform/WhiteBoardCommentList/1.0";
        reqMap.put("BUSS_ID",bussid);
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //添加评论
    public Map<String, Object> AddComment(String bussid
            ,String userId
            ,String reply_userid
            ,String user_nike
            ,String comment_info) throws Exception{
        // REPLY_USER_ID and USER_NICK are sent along with the comment text; the user_nike argument
        // is the value stored under USER_NICK.
        this.url = "/platform/AddComment/1.0";
        reqMap.put("BUSS_ID",bussid);
        reqMap.put("USER_ID",userId);
        reqMap.put("REPLY_USER_ID",reply_userid);
        reqMap.put("USER_NICK",user_nike);
        reqMap.put("COMMENT_INFO",comment_info);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //信息审核
    public Map<String, Object> VerifyBoardMag(String msgId,String state) throws Exception{
        // Board review sends lower-case msgId and state, while VerifyPK below sends its pair as
        // upper-case P_KEY and STATE.
        this.url = "/platform/VerifyBoardMsg/1.0";
        reqMap.put("msgId",msgId);
        reqMap.put("state",state);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //Pk信息审核
    public Map<String, Object> VerifyPK(String pKey,String state) throws Exception{
        this.url = "/platform/VerifyPk/1.0";
        reqMap.put("P_KEY",pKey);
        reqMap.put("STATE",state);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //点击举报
    public Map<String, Object> JuBao(String bussId,String userId,String reportType) throws Exception{
        // The report type is sent under RRPOET_TYPE exactly as spelled, so renaming that key
        // changes the field the request carries.
        this.url = "/platform/Report/1.0";
        reqMap.put("BUSS_ID",bussId);
        reqMap.put("USER_ID",userId);
        reqMap.put("RRPOET_TYPE",reportType);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //点击收藏
    public Map<String, Object> ShouCang(String bussId,String userId,String fromSort) throws Exception{
        // Collecting sends FROM_SORT with the item and user ids, whereas CancleShouCang removes a
        // collection by COLLECTION_ID rather than by these three values.
        this.url = "/platform/SaveCollectionInfo/1.0";
        reqMap.put("BUSS_ID",bussId);
        reqMap.put("USER_ID",userId);
        reqMap.put("FROM_SORT",fromSort);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //点击分享
    public Map<String, Object> FenXiang(String bussId, String userId, String shareWay, String shareContent,String fromSort) throws Exception{
        // Way and content are sent as free strings alongside FROM_SORT, the same key that ShouCang
        // uses.
        this.url = "/platform/ShareInfoAdd/1.0";
        reqMap.put("BUSS_ID",bussId);
        reqMap.put("USER_ID",userId);
        reqMap.put("SHARE_WAY",shareWay);
        reqMap.put("SHARE_CONTENT",shareContent);
        reqMap.put("FROM_SORT",fromSort);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //获取白板
    public Map<String, Object> WhiteBoardInfo(String boardInfoId) throws Exception{
        this.url = "/platform/WhiteBoardInfo/1.0";
        reqMap.put("BOARD_INFO_ID",boardInfoId);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    //增加白板浏览次数
    public Map<String, Object> WhiteBoardBrowse(String boardInfoId,String browse) throws Exception{
        // BROWSE is sent as the caller's string, and this method does no counting or incrementing
        // of its own.
        this.url = "/platform/WhiteBoardBrowse/1.0";
        reqMap.put("BOARD_INFO_ID",boardInfoId);
        reqMap.put("BROWSE",browse);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //我的收藏列表
    public Map<String, Object> getSCListByPage(String userId,String pageNo,String pageSize) throws Exception {
        // The collection, follow and fan lists (ScList, GzList, FbList) send identical USER_ID and
        // paging fields and differ only in url.
        this.url = "/platform/ScList/1.0";
        reqMap.put("USER_ID", userId);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //我的关注列表
    public Map<String, Object> getGZListByPage(String userId,String pageNo,String pageSize) throws Exception {
        this.url = "/platform/GzList/1.0";
        reqMap.put("USER_ID", userId);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //我的粉丝列表
    public Map<String, Object> getFBListByPage(String userId,String pageNo,String pageSize) throws Exception {
        this.url = "/platform/FbList/1.0";
        reqMap.put("USER_ID", userId);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //我的个人主页
    public Map<String, Object> getUserCenterByPage(String opt_userID,String userId,String pageNo,String pageSize) throws Exception {
        this.url = "/platform/UserCenter/1.0";
        // Both ids are supplied by the caller and go to separate keys, so swapping the two
        // arguments swaps OPT_USER_ID and USER_ID in the request.
        reqMap.put("OPT_USER_ID", opt_userID);
        reqMap.put("USER_ID", userId);
        reqMap.put("pageNo", pageNo);
        reqMap.put("pageSize", pageSize);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //个人主页点击关注
    public Map<String, Object> GuanZhu(String be_userId,String userId) throws Exception{
        // BE_USER_ID and USER_ID are sent as a pair, while CancleGuanZhu undoes a follow by
        // ATTENTION_ID rather than by this pair of ids.
        this.url = "/platform/AddAttention/1.0";
        reqMap.put("BE_USER_ID",be_userId);
        reqMap.put("USER_ID",userId);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //ONEINFO
    public Map<String, Object> getOneInfo()throws Exception {
        // Adds no fields, like GetCityList and getBoardSort.
        this.url = "/platform/OneInfo/1.0";
        try {
            String res =HttpClient.getResPostJson(url,getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //取消收藏
    public Map<String, Object> CancleShouCang(String collentionId) throws Exception{
        this.url = "/platform/CancleCollection/1.0";
        reqMap.put("COLLECTION_ID",collentionId);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    //取消关注
    public Map<String, Object> CancleGuanZhu(String attentionId) throws Exception{
        // Cancelling a follow sends a single ATTENTION_ID, just as CancleShouCang sends a single
        // COLLECTION_ID; in both cases the id has to come from a response the caller received
        // earlier.
        this.url = "/platform/CancleAttention/1.0";
        reqMap.put("ATTENTION_ID",attentionId);
        try {
            String res =HttpClient.getResPostJson(url, getSendMessage(reqMap));
            return getMessage(res);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

}
