// Stand-in for the UC game SDK's payment request: what the game asks the SDK's pay screen to
// charge.
package cn.uc.gamesdk.info;

public class PaymentInfo {

    private String customInfo;
    private String transactionNumCP;
    private String roleId;
    private String roleName;
    private String grade;
    private float amount;
    private int serverId;

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    public String getTransactionNumCP() {
        return transactionNumCP;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * The game passes a whole amount; it is kept as a float, like the amount of an OrderInfo.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }
}
