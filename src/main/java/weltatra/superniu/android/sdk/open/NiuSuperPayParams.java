/*
 * Mutable bean holding one purchase's game, role, server and goods details. Because it is
 * Serializable, the whole object travels as an intent extra, so every field type must stay
 * serializable. Amounts are integers in fen. The SDK order id starts null and is filled in once
 * the order is placed; that is what switches the top-up screen from ordering to paying.
 */
package weltatra.superniu.android.sdk.open;

import java.io.Serializable;

/**
 * 支付参数，整体经 Intent 传给充值页（"VOUCHER_ORDER_DATA"）
 */
public class NiuSuperPayParams implements Serializable {
    private String gameName;  // 游戏名称
    private String userId;  // 用户ID
    private String roleId;  // 角色ID
    private String roleName;  // 角色名称
    private int roleLevel;  // 角色等级
    private String restCoinNum;  // 角色剩余金币
    private String serverId;  // 区服ID
    private String serverName;  // 区服名称
    private String currencyName;  // 虚拟币名称
    private String goodCode;  // 商品代码
    /**
     * In fen: 600 means 6 yuan. The top-up screen shows the amount divided by 100 and sends it to
     * the payment plugin unchanged.
     */
    private int payAmount;  // 充值金额单价（分）
    /**
     * This count is the number shown after the currency name on the top-up screen.
     */
    private int goodCount;  // 购买数量(单份)
    private int goodMultiple;  // 购买份数
    private String payCPOrder;  // CP订单号
    private String orderDesc;  // 订单描述
    private String payExpandData;  // 额外参数
    /**
     * Null until set. The top-up screen tests it with CommonUtil.isNotEmpty to choose between
     * placing an order and paying.
     */
    private String niuOrderId;  // SDK 订单号（下单成功后写入）

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRestCoinNum() {
        return restCoinNum;
    }

    public void setRestCoinNum(String restCoinNum) {
        this.restCoinNum = restCoinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public int getGoodMultiple() {
        return goodMultiple;
    }

    public void setGoodMultiple(int goodMultiple) {
        this.goodMultiple = goodMultiple;
    }

    public String getPayCPOrder() {
        return payCPOrder;
    }

    public void setPayCPOrder(String payCPOrder) {
        this.payCPOrder = payCPOrder;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getPayExpandData() {
        return payExpandData;
    }

    public void setPayExpandData(String payExpandData) {
        this.payExpandData = payExpandData;
    }

    public String getNiuOrderId() {
        return niuOrderId;
    }

    public void setNiuOrderId(String niuOrderId) {
        this.niuOrderId = niuOrderId;
    }
}
