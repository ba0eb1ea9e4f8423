/*
 * Six callbacks, a success and a failure for each of init, login and pay; only the login and pay
 * callbacks carry a message string.
 */
package weltatra.superniu.web.utils;

/**
 * SDK结果回调给游戏壳
 */
public interface SDKBackInterface {
    void initCompete();

    void initFailure();

    void loginSuc(String msg);

    void loginFailure(String msg);

    void paySuc(String msg);

    void payFailure(String msg);
}
