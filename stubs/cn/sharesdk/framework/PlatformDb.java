/*
 * A stand-in for ShareSDK's PlatformDb: the sign-in a platform holds, as the run's Platform.Answerer puts it there.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;

    public String getToken() {
        return token;
    }

    /** 由运行方（Platform.answerer）在登录应答时写入 */
    public void putToken(String token) {
        this.token = token;
    }

    void removeAccount() {
        token = null;
    }
}
