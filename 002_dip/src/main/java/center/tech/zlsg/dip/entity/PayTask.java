/*
 * Plain JavaBean for one recharge order: app id, server, order id, account name and player, three
 * amounts, a timestamp, its signature, a channel and a result code. Its getter and setter pairs
 * follow bean naming, so a BeanPropertyRowMapper such as DataRowMapper can fill it by matching
 * column names to property names.
 */
package center.tech.zlsg.dip.entity;

public class PayTask {

    private String appid;
    /**
     * The numeric fields are primitives, so they read 0 until set, and DataRowMapper also leaves
     * them at 0 for a NULL column; a stored 0 and a missing value look the same.
     */
    private int serverId;
    private String orderid;
    private String uname;
    private int playerId;
    private int cash;
    private int money;
    private int free;
    private long time;
    private String sign;
    private String channel;
    /**
     * A new PayTask starts with result 0.
     */
    private int result;

    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public String getOrderid() { return orderid; }
    public void setOrderid(String orderid) { this.orderid = orderid; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public int getPlayerId() { return playerId; }
    public void setPlayerId(int playerId) { this.playerId = playerId; }
    public int getCash() { return cash; }
    public void setCash(int cash) { this.cash = cash; }
    public int getMoney() { return money; }
    public void setMoney(int money) { this.money = money; }
    public int getFree() { return free; }
    public void setFree(int free) { this.free = free; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
}
