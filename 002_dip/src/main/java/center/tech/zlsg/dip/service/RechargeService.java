/*
 * Sends one order to a game server as an HTTP GET and returns the parsed JSON reply. The base URL
 * is built from the server's host and port. The order's fields and the current time in seconds are
 * attached as parameters. Any failure in sending or parsing is reported as a ResultException with
 * code -7.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.common.http.HttpUtils;
import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.util.Utils;
import center.tech.zlsg.dip.entity.PayTask;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RechargeService {
    private final static Logger log = LoggerFactory.getLogger(RechargeService.class);


    public static JSONObject recharge(String netHost,String netPort, PayTask payTask) throws Exception  {
        if (!StringUtils.startsWithAny(netHost, "http://", "https://")) {
            if (netPort.equalsIgnoreCase("443")) {
                netHost = "https://" + netHost;
            } else {
                netHost = "http://" + netHost + ":" + netPort;
            }
        } else {
            netHost = netHost + ":" + netPort;
        }
        String url = netHost + "/mokylin/recharge.php";
        Map<String, String> params = new HashMap<>();
        params.put("appid", payTask.getAppid());
        params.put("serverId", String.valueOf(payTask.getServerId()));
        params.put("orderid", payTask.getOrderid());
        params.put("uname", payTask.getUname());
        params.put("playerId", String.valueOf(payTask.getPlayerId()));
        params.put("cash", String.valueOf(payTask.getCash()));
        params.put("money", String.valueOf(payTask.getMoney()));
        params.put("free", String.valueOf(payTask.getFree()));

        params.put("time", String.valueOf(payTask.getTime()));
        params.put("sign", payTask.getSign());
        params.put("channel", payTask.getChannel());
        // charge_time is the moment of sending, so it differs from the charge_time the DAO stored
        // for the row.
        params.put("charge_time", Utils.currentSecondL() + "");

        try {
            url = HttpUtils.linkUrlParams(url, params, false);
            String returnContent = Request.Get(url).execute().returnContent().asString();
            log.info("pay url:{}, result:{}",url,returnContent);
            return JSONObject.parseObject(returnContent);
        } catch (Exception e) {
            throw new ResultException("服务器链接不成功", -7);
        }
    }
}
