/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable that emits
 * the JSON reply parsed into a bean type. Relative paths resolve against the base URL that
 * ApiManage passes in. Methods with an @Url parameter, or an absolute URL in the annotation, go
 * straight to that host instead. Most POSTs are form-encoded, so each @Field becomes a key=value
 * pair in the body, while uploads use a multipart part or a raw RequestBody. The same interface is
 * built twice by ApiManage, once on the default client and once on the long-timeout client, and a
 * request is only sent when the caller subscribes.
 */
package com.pritevex.tpzh.retrofitService;

import com.pritevex.tpzh.bean.AdOpenBean;
import com.pritevex.tpzh.bean.BannerBean;
import com.pritevex.tpzh.bean.BaseSocketBean;
import com.pritevex.tpzh.bean.BuyPackBean;
import com.pritevex.tpzh.bean.CheckFileResultBean;
import com.pritevex.tpzh.bean.ConfigBean;
import com.pritevex.tpzh.bean.DownFileInForBean;
import com.pritevex.tpzh.bean.FileCountBean;
import com.pritevex.tpzh.bean.FilesListBean;
import com.pritevex.tpzh.bean.HuaWeiInForBean;
import com.pritevex.tpzh.bean.IconListBean;
import com.pritevex.tpzh.bean.LoginBean;
import com.pritevex.tpzh.bean.MyBean;
import com.pritevex.tpzh.bean.OrderListBean;
import com.pritevex.tpzh.bean.PackageListBean;
import com.pritevex.tpzh.bean.STSTokenBean;
import com.pritevex.tpzh.bean.ServiceAddressBean;
import com.pritevex.tpzh.bean.SinglePackageBean;
import com.pritevex.tpzh.bean.TagTitleBean;
import com.pritevex.tpzh.bean.UpDataBean;
import com.pritevex.tpzh.bean.UpFileBean;
import com.pritevex.tpzh.bean.UpFilesBean;
import com.pritevex.tpzh.bean.VideoOpenBean;
import com.norritro.xixijinrong.bean.kt.BindSocketIdBeanKT;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MyApi {
    /**
     * Holds the same text as Api.Base_Uri, but the two are separate constants, so changing one
     * leaves the other as it is. Retrofit rejects a base URL that does not end in "/". With this
     * value, "wxapp/document" resolves to the base path plus wxapp/document, keeping the api/
     * segment. A path written with a leading "/", such as "/wxapp/document", would resolve from
     * the host root and drop api/ altogether.
     */
    String BASE_URL = "https://app-api.example/api/";

    /**
     * The full URL is supplied at call time and replaces the base URL for this request. A relative
     * string would still be resolved against BASE_URL. There are no other parameters, so any query
     * string must already be part of the string passed in. The reply is read as a BaseSocketBean,
     * so only the fields that class declares are kept and the rest of the JSON is dropped by the
     * converter.
     */
    @GET
    Observable<BaseSocketBean> OSSImage(
            @Url String url);

    // 获取文件列表
    @FormUrlEncoded
    @POST("wxapp/document")
    Observable<FilesListBean> getFileList(
            @Field("keyword") String keyword,
            @Field("page") String page,
            @Field("pagesize") String pagesize,
            @Field("orderby") String orderby,
            @Field("orderway") String orderway,
            @Field("file_type") String file_type,
            @Field("isread") int isread);

    // 获取STS token
    @FormUrlEncoded
    @POST("https://app-api.example/api/alists/token")
    Observable<STSTokenBean> getSTSToken(
            @Field("") String token);

    // 获取STS token
    @GET
    Observable<STSTokenBean> getSTSToken(
            @Url String url,
            @Query("ImageURL") String imageUrl);

    // 获取配置信息
    @GET("wxapp/index/config")
    Observable<ConfigBean> getConfig(
            @Query("client_type") String client_type);

    // 开屏广告获取
    @FormUrlEncoded
    @POST("wxapp/index/ad")
    Observable<AdOpenBean> getAdOpen(
            @Field("type") String token,
            @Field("channel") String channel);

    // 开屏广告视频开关
    @FormUrlEncoded
    @POST("wxapp/index/channel")
    Observable<VideoOpenBean> checkVideoOpen(
            @Field("name") String name);

    // 获取手机验证码
    @FormUrlEncoded
    @POST("wxapp/index/sendsms")
    Observable<BaseSocketBean> getCode(
            @Field("mobile") String mobile,
            @Field("type") String token);

    // 获取手机登录的用户信息
    @FormUrlEncoded
    @POST("user/mobilelogin")
    Observable<LoginBean> getLoginInfor(
            @Field("mobile") String mobile,
            @Field("captcha") String captcha,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name);

    // 获取微信用户信息
    @FormUrlEncoded
    @POST("user/third")
    Observable<LoginBean> getWxLoginInfor(
            @Field("code") String code,
            @Field("platform") String platform,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name);

    // 获取华为的用户信息
    @FormUrlEncoded
    @POST("https://oauth-login.cloud.huawei.com/oauth2/v3/tokeninfo")
    Observable<HuaWeiInForBean> getHueWeiInFor(
            @Field("id_token") String id_token);

    // 上传图片
    @Multipart
    @POST("wxapp/index/upload")
    Observable<UpFileBean> upFile(
            @Part MultipartBody.Part multipartBody);

    // 上传文件
    @POST
    Observable<UpFilesBean> upFileToServer(@Body RequestBody body,
                                    @Url String url,
                                    @Header("Referer") String Referer);

    @GET
    Observable<CheckFileResultBean> checkJieGuo(
            @Url String url,
            @Query("file_key") String file_key,
            @Query("handle_type") String handle_type);

    /**
     * Like the call above, this sends a GET to a caller-chosen URL, so the new name travels in the
     * query string. Retrofit percent-encodes it, so "a b.pdf" is sent as filename=a%20b.pdf. It
     * differs from reName, which posts file_key and file_name as a form body to the relative
     * wxapp/document/rename path and parses the reply as DownFileInForBean. This method returns
     * only the generic BaseSocketBean.
     */
    @GET
    Observable<BaseSocketBean> modifyFileName(
            @Url String url,
            @Query("file_key") String file_key,
            @Query("filename") String filename);

    // 创建文件记录
    @FormUrlEncoded
    @POST("wxapp/document/create")
    Observable<BaseSocketBean> createFileRecord(
            @Field("file_key") String file_key,
            @Field("file_name") String file_name,
            @Field("server") String server,
            @Field("handle_type") String handle_type,
            @Field("file_size") String file_size,
            @Field("channel") String channel,
            @Field("uuid") String uuid,
            @Field("token") String token,
            @Field("device_model") String device_model,
            @Field("vest_package_name") String vest_package_name);

    // 创建操作记录
    @FormUrlEncoded
    @POST("wxapp/record/create")
    Observable<BaseSocketBean> createOperateRecord(
            @Field("token") String token,
            @Field("app_type") String app_type,
            @Field("type") String type,
            @Field("file_name") String file_name,
            @Field("file_size") int file_size,
            @Field("op_type") String op_type,
            @Field("vest_package_name") String vest_package_name);

    // 修改文件记录
    @FormUrlEncoded
    @POST("wxapp/document/update")
    Observable<BaseSocketBean> upFileRecord(
            @Field("file_key") String file_key,
            @Field("status") String status);

    // 删除文件
    @FormUrlEncoded
    @POST("wxapp/document/delete")
    Observable<BaseSocketBean> delFile(
            @Field("token") String token,
            @Field("id") String id,
            @Field("file_key") String file_key);

    // 获取文件数量
    @FormUrlEncoded
    @POST("wxapp/document/getcount")
    Observable<FileCountBean> getCount(
            @Field("uuid") String uuid,
            @Field("only_unsync") String only_unsync,
            @Field("only_free") String only_free,
            @Field("time_quick_select") String time_quick_select,
            @Field("only_effective") String only_effective);


    // 获取个人中心的信息
    @FormUrlEncoded
    @POST("wxapp/my")
    Observable<MyBean> getMy(
            @Field("token") String token);

    // 获取文件的信息
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<BaseSocketBean> fileDetails(
            @Field("file_key") String file_key);

    // 获取广告位的信息
    @GET("wxapp/index/banner")
    Observable<BannerBean> getBanner(
            @Query("type") String type);




    // 绑定手机
    @FormUrlEncoded
    @POST("wxapp/user/bind")
    Observable<BaseSocketBean> bindPhone(
            @Field("mobile") String mobile,
            @Field("code") String code);

    // 上传错误日志
    @FormUrlEncoded
    @POST("wxapp/index/errorreport")
    Observable<BaseSocketBean> upErrorLog(
            @Field("version") String version,
            @Field("phone_model") String phone_model,
            @Field("request_data") String request_data,
            @Field("error_data") String error_data);

    // 检查版本更新
    @GET("wxapp/index/version")
    Observable<UpDataBean> checkVersion(
            @Query("channel") String channel);

    // 注销账号
    @FormUrlEncoded
    @POST("wxapp/user/logoff")
    Observable<BaseSocketBean> logOff(@Field("token") String token,
                                      @Field("remark") String remark);

    // 获取启动图
    @GET("wxapp/index/startup")
    Observable<BannerBean> getStartImage();

    // 获取套餐列表
    @FormUrlEncoded
    @POST("wxapp/index/package")
    Observable<PackageListBean> getPackageList(@Field("token") String token,
                                               @Field("channel") String channel,
                                               @Field("vest_package_name") String vest_package_name);

    // 获取单个套餐信息
    @FormUrlEncoded
    @POST("wxapp/index/package_single")
    Observable<SinglePackageBean> getSinglePackage(@Field("token") String token);

    // 创建订单
    @FormUrlEncoded
    @POST("wxapp/order/create")
    Observable<BuyPackBean> buyPack(@Field("package_id") String package_id,
                                    @Field("num") String num,
                                    @Field("paytype") String paytype,
                                    @Field("channel") String channel,
                                    @Field("vest_package_name") String vest_package_name);

    // 获取帮助分类
    @GET("wxapp/help/category")
    Observable<TagTitleBean> getTagTitle();

    // 获取帮助列表
    @GET("wxapp/help/lists")
    Observable<TagTitleBean> getTagList(@Query("cid") String cid);

    // 反馈意见
    @FormUrlEncoded
    @POST("wxapp/user/feedback")
    Observable<BaseSocketBean> feedback(@Field("content") String content,
                                        @Field("contact") String contact,
                                        @Field("images") String images,
                                        @Field("type") String type);

    // 获取文件详情
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<DownFileInForBean> getDownFile(@Field("file_key") String file_key);

    // 重命名
    @FormUrlEncoded
    @POST("wxapp/document/rename")
    Observable<DownFileInForBean> reName(@Field("file_key") String file_key,
                                         @Field("file_name") String file_name);

    // 设置文件已读
    @FormUrlEncoded
    @POST("wxapp/document/setread")
    Observable<BaseSocketBean> setRead(@Field("file_key") String file_key);


    // 同步未登录时的文档
    @FormUrlEncoded
    @POST("wxapp/document/syncunlogin")
    Observable<BaseSocketBean> syncunLogin(@Field("uuid") String uuid);

    // 上报页面访问日志
    @FormUrlEncoded
    @POST("wxapp/index/actionlog")
    Observable<BaseSocketBean> actionlog(@Field("channel") String channel,
                                         @Field("page") String page);

    // 上报头条激活
    @FormUrlEncoded
    @POST("http://ad.oceanengine.com/track/activate/")
    Observable<BaseSocketBean> upTouTiao(@Field("callback") String callback,
                                         @Field("muid") String muid,
                                         @Field("os") String os,
                                         @Field("source") String source,
                                         @Field("conv_time") String conv_time,
                                         @Field("event_type") String event_type,
                                         @Field("signature") String signature);

    // 获取功能列表
    @FormUrlEncoded
    @POST("wxapp/index/func")
    Observable<IconListBean> getOpenList(@Field("group") String group,
                                         @Field("flag") String flag,
                                         @Field("app_flag") String app_flag,
                                         @Field("client_type") String client_type);

    // 提交参与
    @FormUrlEncoded
    @POST("ac/tackpart")
    Observable<BaseSocketBean> tackPart(@Field("scene_type") String scene_type,
                                        @Field("client_type") String client_type);

    // 获取功能分组
    @FormUrlEncoded
    @POST("wxapp/index/funcgroup")
    Observable<IconListBean> getMenuList(@Field("group_id") String group_id,
                                        @Field("flag") String flag);

    // 获取服务器地址
    @GET("wxapp/index/getserver")
    Observable<ServiceAddressBean> getServiceAddress();

    // 绑定socket id
    @FormUrlEncoded
    @POST("app_call/bind_scoket_uid")
    Observable<BindSocketIdBeanKT> bindSocketId(@Field("client_id") String client_id,
                                                @Field("unique_id") String unique_id);

    // 获取用户订单列表
    @FormUrlEncoded
    @POST("wxapp/order")
    Observable<OrderListBean> getOrderList(@Field("page") String page,
                                           @Field("pagesize") String pagesize);
}
