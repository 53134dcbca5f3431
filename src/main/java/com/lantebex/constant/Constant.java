/*
 * Central table of server addresses, action-name strings and a few shared run-time values. Almost
 * every URL joins one of three roots (BaseUrl, BaseUrlYSSH, BaseKaKaTool) with a relative path, so
 * moving a service means changing only its root. A few entries are absolute addresses used on
 * their own. The static final Strings are compile-time constants, so the compiler copies their
 * values into callers such as VoteService, and changing one needs those callers recompiled. The
 * three non-final fields are not constants and can be reassigned at run time by any class.
 */
package com.lantebex.constant;

public class Constant {
    //推送token
    public static final String REGISTE_DEVICE_URL = Constant.BaseKaKaTool + "pushtoken/regtoken";
    public static final String CHECK_DEVICE_URL = Constant.BaseKaKaTool + "pushtoken/checktoken";
    /**
     * Logout is on BaseUrl while its neighbours are on BaseKaKaTool, so the root is picked per
     * endpoint; check which server hosts a path before copying a neighbour's prefix.
     */
    public static final String UNREGISTE_DEVICE_URL = Constant.BaseUrl + "user/logout";

    public static final String CHECK_MSG_URL = Constant.BaseKaKaTool + "bizmessage/checkmsg";
    public static final String CHECK_MSG_UPDATE_URL = Constant.BaseKaKaTool + "bizmessage/checkmsgupdate";

    public static final String SENDEVENT_URL = Constant.BaseKaKaTool + "events/selected";
    public static final String CARD_LIST_URL = Constant.BaseUrl + "membercard/cardlist";

    /**
     * A plain int, unrelated to the URLs; its meaning is set only by the code that reads it.
     */
    public static final int ALL_DETAILS_BACK_ISREAD = 66;
    //接口根地址
    public static final String BaseUrl = "http://town.service.example/api/v1/";
    public static final String BaseUrlYSSH = "http://town.service.example/api/yssh/";
    public static final String BaseKaKaTool = "https://api.service.example/v1/";
    /**
     * An absolute address used as is, not a root; no field in this class appends to it.
     */
    public static final String ThirdPartQuery = "http://query.partner.example/jymf.app/ThirdPartQuery";
    //weitown
    public static final String MODULE_GET_URL = BaseUrl + "module/get";
    public static final String MODULE_MORE_URL = BaseUrl + "module/more";

    //判定是否是会员
    public static final String CHECK_IF_MEMBER_URL = Constant.BaseKaKaTool + "bizstore/checkIfMember";

    public static final String DOOR_GET_INFO = BaseUrl + "door/get";
    public static final String DOOR_OPEN = BaseUrl + "door/open";

    //注册
    public static final String ACCOUNT_SMSVERFYCODE = BaseUrl + "user/getsmsverifycode";
    public static final String ACCOUNT_SENDSMSCODE = BaseUrl + "user/getsmscheckcode";
    public static final String ACCOUNT_REG = BaseUrl + "user/register";
    public static final String ACCOUNT_FORGET_PSW_URL = BaseUrl + "user/getcode4findpassword";
    public static final String ACCOUNT_HOME_FORGET_PSW_URL = BaseUrl + "user/resetpassword";
    public static final String ACCOUNT_SMS_CHECKCODE_URL = BaseUrl + "user/checksmscheckcode";
    public static final String ACCOUNT_UPDATEMOBILE_URL = BaseUrl + "user/updatemobile";
    // 修改密码
    public static final String ACCOUNT_RESET_PSW_URL = BaseUrl + "user/changepasswd";

    // 登录
    public static final String ACCOUNT_LOGIN = BaseUrl + "user/loginbykkt";
    public static final String ACCOUNT_COLOR_LOGIN = BaseUrl + "user/login4color";
    public static final String ACCOUNT_CODE_LOGIN = BaseUrl + "user/login4invitecode";

    /**
     * ACTION_ values are names, not addresses. ACTION_ADD_CARD and the last two in this group are
     * bare words, while the rest share one package-style prefix plus a suffix, so anything
     * matching them must use the full string. The C numbers are labels, not a sequence, since C19
     * and C20 sit between C6 and C7.
     */
    public static final String ACTION_ADD_CARD = "ACTION_ADD_CARD";
    public static final String ACTION_PUSHMESSAGE_REG = "com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG";
    public static final String ACTION_C1 = "com.lantebex.weitown.notice.ACTION_C1";
    public static final String ACTION_C2 = "com.lantebex.weitown.notice.ACTION_C2";
    public static final String ACTION_C3 = "com.lantebex.weitown.notice.ACTION_C3";
    public static final String ACTION_C4 = "com.lantebex.weitown.notice.ACTION_C4";
    public static final String ACTION_C5 = "com.lantebex.weitown.notice.ACTION_C5";
    public static final String ACTION_C6 = "com.lantebex.weitown.notice.ACTION_C6";
    public static final String ACTION_C19 = "com.lantebex.weitown.notice.ACTION_C19";
    public static final String ACTION_C20 = "com.lantebex.weitown.notice.ACTION_C20";
    public static final String ACTION_C7 = "com.lantebex.weitown.notice.ACTION_C7";
    public static final String ACTION_C8 = "com.lantebex.weitown.notice.ACTION_C8";
    public static final String ACTION_C9 = "com.lantebex.weitown.notice.ACTION_C9";
    public static final String ACTION_C10 = "com.lantebex.weitown.notice.ACTION_C10";
    public static final String ACTION_C11 = "com.lantebex.weitown.notice.ACTION_C11";
    public static final String ACTION_C12 = "com.lantebex.weitown.notice.ACTION_C12";
    public static final String ACTION_C13 = "com.lantebex.weitown.notice.ACTION_C13";
    public static final String ACTION_C14 = "com.lantebex.weitown.notice.ACTION_C14";
    public static final String ACTION_C15 = "com.lantebex.weitown.notice.ACTION_C15";
    public static final String ACTION_C16 = "com.lantebex.weitown.notice.ACTION_C16";
    public static final String ACTION_C18 = "com.lantebex.weitown.notice.ACTION_C18";
    public static final String ACTION_W90 = "com.lantebex.weitown.notice.ACTION_W90";
    public static final String ACTION_W91 = "com.lantebex.weitown.notice.ACTION_W91";
    public static final String ACTION_LOCAL_REFRESH_HOME_CARD = "ACTION_LOCAL_REFRESH_HOME_CARD";
    public static final String ACTION_OPENDOOR_CHANGE_COMMUNITY = "ACTION_OPENDOOR_CHANGE_COMMUNITY";

    //授权信息
    public static final String AUTHORIZATION_AUTHORIZE = BaseUrl + "authorization/authorize4mobile";
    public static final String AUTHORIZATION_RE_AUTHORIZE = BaseUrl + "authorization/authorize";
    public static final String AUTHORIZATION_LIST = BaseUrl + "authorization/getlist4top";
    public static final String AUTHORIZATION_HISTORY_LIST = BaseUrl + "authorization/gethistorylist";
    public static final String APPLY_HISTORY_LIST = BaseUrl + "authorization/getlist4topByToID";
    public static final String AUTHORIZATION_CANCEL = BaseUrl + "authorization/unauthorize";
    public static final String AUTHORIZATION_IS_GRANTED = BaseUrl + "authorization/isgranted";

    //申请信息
    public static final String APPLY_APPLY1 = BaseUrl + "apply/apply4mobile";
    public static final String APPLY_REAPPLY = BaseUrl + "apply/apply1";
    public static final String APPLY_APPROVE = BaseUrl + "apply/approve";
    public static final String APPLYFOR_HISTORY_LIST = BaseUrl + "apply/gethistorylist";


    // 公告
    public static final String NOTICE_GETNOTICE = BaseUrl + "notice/getnotice";
    public static final String NOTICE_GETADV = BaseUrl + "notice/getadv";

    //获取天气URL
    public static final String ADWEATHER_URL = BaseUrl + "weather/get";
    public static final String ADWEATHER_BYCOMMINITY_URL = BaseUrl + "weather/getbycommunity";

    //注册选择小区
    public static final String COMMUNITYLIST_URL = BaseUrl + "user/communitylist";
    public static final String COMMUNITYALLLIST_URL = BaseUrl + "user/communityalllist";
    //反馈 留言
    public static final String COMMENT_ADD_URL = BaseUrl + "comment/add";

    //报修
    public static final String REPAIR_HISTORY = BaseUrlYSSH+"maintain/listuncomments";
    public static final String REPAIR_COMMENT = BaseUrlYSSH+"maintain/comments";
    public static final String REPAIR_APPLY = BaseUrlYSSH+"maintain/apply";
    public static final String REPAIR_GETUNIT = BaseUrlYSSH + "maintain/getunit";
    public static final String REPAIR_SUBTYPE = BaseUrlYSSH+"maintain/subtypes";

    //投诉
    public static final String COMPLAINT_HISTORY = BaseUrlYSSH+"complain/listuncomments";
    public static final String COMPLAINT_COMMENT = BaseUrlYSSH+"complain/comments";
    public static final String COMPLAINT_APPLY = BaseUrlYSSH+"complain/apply";


    //消息条数
    public static final String MESSAGE_CENTER_COUNTUNREAD = BaseUrl + "messagecenter/countunread";
    //消息中心消息列表
    public static final String MESSAGE_CENTER_URL = BaseUrl + "messagecenter/getlist";

    //新的未读消息
    public static final String MESSAGE_CENTER_UNREADLIST = BaseUrl + "messagecenter/getunreadlist";
    //消息详情
    public static final String MESSAGE_CENTER_MSG = BaseUrl + "messagecenter/getmsginfo";
    //消息中心报修
    public static final String MESSAGE_CENTER_FEEDBACK = BaseUrl + "messagecenter/getfeedbackinfo";
    public static final String MESSAGE_CENTER_BOOK = BaseUrl + "messagecenter/getappointmentinfo";
    /**
     * The message centre mixes roots: list, detail and read-state paths use BaseUrl, while
     * transaction info, points detail and deletion use BaseKaKaTool.
     */
    public static final String MESSAGE_CENTER_TRSINFOV3 = BaseKaKaTool + "transaction/trsinfov3";
    public static final String MESSAGE_CENTER_POINTS = BaseKaKaTool + "pointstransaction/detailinfo4msgcenter";
    //消息设为已读

    public static final String MESSAGE_CENTER_SETALLREADLIST = BaseUrl + "messagecenter/setallread";
    public static final String MESSAGE_CENTER_SETREADLIST = BaseUrl + "messagecenter/setread";
    //消息删除
    public static final String MESSAGE_CENTER_DEL = BaseKaKaTool + "messagecenter/delmsg";

    /**
     * Plain names, not URLs. IMAGE_CACHE_DIR is a bare relative directory name with no slash.
     */
    public static final String DEL_CARDSTORERESP = "DEL_CARDSTORERESP";
    public static final String IMAGE_CACHE_DIR = "images";

    /**
     * Relative path ending in a slash, so a file name can be appended directly. It is not final,
     * so it is neither inlined nor fixed, and every reader sees the current value.
     */
    public static String downloadDir = "app/download/";
    /**
     * Starts empty and holds that value until some code assigns it.
     */
    public static String app_versionName = "";
    /**
     * Starts at 0 until assigned; like the two fields above, one copy is shared by the whole
     * process.
     */
    public static int pushId = 0;

    public static final String GETVERSION = BaseUrl + "version/ver";

    // 在线名片的基本信息URL
    public static final String CARD_OFFLINE_INFO_URL = BaseUrl + "membercard/get";

    // 添加在线名片到卡包
    public static final String QR_ADDCARD_URL = BaseKaKaTool + "membercard/addonlinecard";
    public static final String QR_GETSHOPINFO_URL = BaseKaKaTool + "membercard/getshopinfov3";

    // 扫卡二维码获得个人在线名片URL
    public static final String QR_UID_URL = BaseKaKaTool + "corp/qrcode";

    // 会员卡转赠
    public static final String QR_TRANSFERCARD_URL = BaseKaKaTool + "membercard/transfercard";
    /**
     * Despite its name, this points to the points-transaction lookup by tnum. It mirrors
     * QR_TRANSACTION_URL below, which uses the same path ending under the transaction segment.
     */
    public static final String POINT_QR_TRANSFERCARDURL = BaseKaKaTool + "pointstransaction/trsinfobytnum";

    // 根据二维码获得会员卡交易的基本信息
    public static final String QR_TRANSACTION_URL = BaseKaKaTool + "transaction/trsinfobytnum";

    //根据tnum 获得相关账户信息
    public static final String QR_TEMPMEMBER_URL = BaseKaKaTool + "membercard/gettempcardinfo";


    // 最新会员卡信息URL
    public static final String CARD_INFO_URL = BaseKaKaTool + "membercard/getcardinfo";

    //收藏列表
    public static final String FAV_CARD_ADD_URL = BaseKaKaTool + "favcard/addfav";
    public static final String FAV_CARD_REMOVE_URL = BaseKaKaTool + "favcard/removefav";

    public static final String GET_Authorization_COMMINITY = BaseUrl + "authorization/listCommunityCard";
    public static final String GET_Nearby_COMMINITY = BaseKaKaTool + "community/getnearestcommunity";
    public static final String GET_LOCAL_COMMINITY = BaseKaKaTool + "community/getlocalcommunity";
    public static final String GET_DISTRICT_COMMUNITY_LIST = BaseKaKaTool + "community/getlist";
    public static final String GET_SEARCH_COMMINITY = BaseKaKaTool + "community/search";

    // 上传头像
    public static final String ACCOUNT_UPDATE_ICON_URL = BaseKaKaTool + "user/updateavatar";
    // 修改昵称
    public static final String ACCOUNT_UPDATE_URL = BaseUrl + "user/update";

    //搜索店铺接口
    public static final String SEARCH_SURROUNDING_SHOP = BaseKaKaTool + "community/searchbygis4open";

    //***************积分系统**************
    //扫码二维码请求会员卡交易
    public static final String QR_CODE_MODE_INFO_URL = BaseKaKaTool + "transaction/qrtrsrequest";
    /**
     * The card-transaction and points confirm calls share the path ending confirmtrsrequest but
     * sit under different segments, so the two flows go to distinct endpoints.
     */
    public static final String QR_TRANSACTION_CONFIRM_URL = BaseKaKaTool + "transaction/confirmtrsrequest";
    //积分二维码
    public static final String POINT_QR_CONFIRM_URL = BaseKaKaTool + "pointstransaction/confirmtrsrequest";

    /**
     * membercard paths exist under both roots: recommendcard, search and get on BaseUrl, and
     * getcardinfo or addonlinecard on BaseKaKaTool. The same segment does not mean the same
     * server.
     */
    public static final String CARD_RECOMMEND_URL = BaseUrl + "membercard/recommendcard";

    public static final String CARD_STORE_SEARCH_URL = BaseUrl + "membercard/search";
    public static final String CARD_STORE_TOPSEARCH_URL = BaseUrl + "membercard/topsearch";

    //预约
    //	提交预约
    public static final String BOOK_ADD_URL = BaseKaKaTool + "membercard/appointment";
    // 预约列表
    public static final String BOOK_LIST_URL = BaseKaKaTool + "appointment/getlistbybid";

    // 提交反馈
    public static final String FEEDBACK_ADD_URL = BaseKaKaTool + "membercard/feedback";
    // 反馈列表
    public static final String FEEDBACK_LIST_URL = BaseKaKaTool + "feedback/getlistbybid";

    // 删除在线名片
    public static final String CARD_REMOVE_ONLINE_URL = BaseKaKaTool + "membercard/removeonlinecard";

    public static final String CARD_SALSE_PROMOTION_URL2 = BaseKaKaTool + "bizmessage/getonlinecardmsg2";


    public static final String CARD_BIZ_URL = BaseKaKaTool + "bizstore/get4Open";

    // 积分记录
    public static final String CARD_INTEGRAL_URL = BaseKaKaTool + "pointstransaction/trslist";

    // 消费记录
    public static final String CONSUME_lIST_URL = BaseKaKaTool + "transaction/trslist";
    public static final String CONSUME_DEL_URL = BaseKaKaTool + "transaction/delete";
    /**
     * A full page address ending in "?", so a query string can be appended straight on. It differs
     * from ORDER_lIST_URL only in the case of one letter: this one is a page, while that one is an
     * API path on BaseKaKaTool.
     */
    public static final String ORDER_LIST_URL = "http://api.service.example/production/index.html?";
    public static final String ORDER_lIST_URL = BaseKaKaTool + "bizorder/getlist";
    public static final String ORDER_CANCEL_URL = BaseKaKaTool + "bizorder/cancel";
    public static final String ORDER_DETAIL_URL = BaseKaKaTool + "bizorder/getinfo";

    public static final String DISCOUNT_COUPON_NEW_INFO_URL = BaseKaKaTool + "coupon/getcouponlistbysnid4open";

    /**
     * 优惠券列表
     */
    public static final String DISCOUNT_GET_MY_LIST = BaseUrl + "coupon/getmylist";

    /**
     * 优惠券过期列表
     */
    public static final String DISCOUNT_GET_EXPIRE_LIST = BaseUrl + "coupon/getmyexpirelist";


    /**
     * 扫描二维码获得优惠券信息
     */
    public static final String SCANRESULT_COUPON = BaseKaKaTool + "coupon/getinfo4scan";

    //优惠券推送
    public static final String SCAN_PUSH_COUPON = BaseKaKaTool + "coupon/push4scan";

    /**
     * Like the other coupon paths grouped here, this uses BaseKaKaTool, while the my-list and
     * expired-list coupon paths above use BaseUrl.
     */
    public static final String DISCOUNT_GIVE_MULTI_TO_FRIEND = BaseKaKaTool + "coupon/givenmultitofriends";

    /**
     * 获取未读投票
     */
    public static final String VOTE_CHECKED_URL = BaseKaKaTool + "vote/checked";


}
