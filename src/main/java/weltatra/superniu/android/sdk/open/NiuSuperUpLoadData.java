/*
 * Plain bean carrying one role-report event: the report type, user and role identity, level and
 * power, server, and guild details. Fields stay null or zero until set, and nothing in this class
 * validates or converts them.
 */
package weltatra.superniu.android.sdk.open;

/**
 * 角色上报数据
 */
public class NiuSuperUpLoadData {
    /**
     * Both 2 and 4 denote role creation, so a test for creation must match either value.
     */
    private int uploadType;  // 采集类型：1 进入游戏，2/4 创建角色，5 升级
    private String userID;  // 用户ID
    private String roleId;  // 角色ID
    private String roleName;  // 角色名称
    private int roleLevel;  // 角色等级
    /**
     * Times are kept as strings in whatever format the game passes; no parsing happens here.
     */
    private String roleCTime;  // 角色创建时间
    private String roleLevelMTime;  // 角色等级变化时间
    /**
     * A long rather than an int, so power values above 2,147,483,647 still fit.
     */
    private long power;  // 角色战力值
    private String serverID;  // 区服ID
    private String serverName;  // 区服名称
    private String partyName;  // 公会社团
    private String guildId;  // 公会ID
    private String guildName;  // 公会名称
    private String guildLevel;  // 公会等级
    private String guildLeader;  // 公会会长ID

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public String getGuildLevel() {
        return guildLevel;
    }

    public String getGuildLeader() {
        return guildLeader;
    }
}
