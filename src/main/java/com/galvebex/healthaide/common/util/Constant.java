/*
 * Holds server addresses, feature switches and account keys. ROOT_URL is computed once by
 * getRootUrl when the class loads, and UPLOAD_URL is read once from a system property at the same
 * time.
 */
package com.galvebex.healthaide.common.util;

/**
 * 全局常量：服务器地址、开关和第三方账号。
 * 运行和测试时用 JVM 系统属性把服务器指向本机：healthaide.root.url 替换服务器根地址，
 * healthaide.upload.url 替换图片上传地址（都以 "/" 结尾）。
 */
public class Constant {

    public static final String ROOT_URL_OFFICIAL = "https://app.server.example/";
    public static final String ROOT_URL_DEV = "https://dev.server.example/";
    public static final String ROOT_URL_OLD = "https://old.server.example/";

    // 接口地址都直接拼在后面，不带开头的 "/"。切换服务器后重新赋值为 getRootUrl()
    public static String ROOT_URL = getRootUrl();

    // 又拍云表单上传地址，后面拼空间名
    public static final String UPLOAD_URL = System.getProperty("healthaide.upload.url", "http://v0.api.upyun.com/");

    // 开发模式：可在登录页、设置页连点切换开发/正式服务器
    public static final boolean DEV_MODE = false;
    // 测试模式：跳过引导和登录状态，用固定的微博资料自动登录
    public static final boolean TEST_IN_MODE = false;

    // 环信用户名 = CHAT_PREFIX + 用户 id
    public static final String CHAT_PREFIX = "healthaide_";

    public static final String SHARE_SDK_APP_ID = "YOUR_SHARESDK_APP_ID";

    /**
     * 设置了 healthaide.root.url 时总是它；否则按保存的选择返回开发或正式服务器。
     * 开发模式以外只用正式服务器（ActivityEntry 在启动时也会清掉保存的选择）。
     */
    public static String getRootUrl() {
        String url = System.getProperty("healthaide.root.url");
        if (url != null) {
            return url;
        }
        // DEV_MODE is a compile-time false here, so the && stops before SPUtils and the result is
        // ROOT_URL_OFFICIAL. With DEV_MODE true, SPUtils must already work when this class first
        // loads, because ROOT_URL's initializer calls this method.
        return DEV_MODE && SPUtils.getInstance().getIsDevService() ? ROOT_URL_DEV : ROOT_URL_OFFICIAL;
    }
}
