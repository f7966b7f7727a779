/*
 * Serves the player lookup and recharge endpoints under the bt path, answering with a JSON object
 * whose ret field carries the outcome. Before doing any work, both handlers compare the caller's
 * appid case-insensitively with the configured app id. playerList reads from PlayerService.
 * recharge validates the bound PayTask and hands it to PayTaskService.saveOrder. ResultException
 * codes are copied into ret, and any other exception becomes -8.
 */
package center.tech.zlsg.dip.ctl;

import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.dip.entity.PayTask;
import center.tech.zlsg.dip.service.PayTaskService;
import center.tech.zlsg.dip.service.PlayerService;
import center.tech.zlsg.dip.spring.ChickSign;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ChickSign("key")
@RestController
@RequestMapping("bt")
@CrossOrigin(origins = "*", maxAge = 3600)
public class BtCtl extends BaseCtl {
    private final static Logger log = LoggerFactory.getLogger(BtCtl.class);

    @Autowired
    private PlayerService playerService;
    @Autowired
    private PayTaskService payTaskService;
    /**
     * Bound to the same app.id property that BaseCtl holds privately, so this class can compare
     * against it.
     */
    @Value("${app.id}")
    String gid;


    @GetMapping("player_list.php")
    public Object playerList(String appid, String serverId, String uname) {
        JSONObject obj = new JSONObject();
        try {
            if (StringUtils.isAnyBlank(appid, serverId, uname)) {
                throw new ResultException("参数错误", -3);
            }
            if (appid.equalsIgnoreCase(gid)) {
                List<Map<String, Object>> list = playerService.getPlayerList(serverId, uname);
                if (list == null || list.isEmpty()) {
                    obj.put("ret", 0);
                } else {
                    obj.put("ret", 1);
                    obj.put("data", list.get(0));
                }
            } else {
                obj.put("ret", -1);
                log.error("APPID错误 ： {}",appid);
            }
        } catch (ResultException e) {
            log.error("/bt/player_list.php error:" + e.getMessage(), e);
            obj.put("ret", e.getCode());
        } catch (Exception e) {
            obj.put("ret", -8);
            log.error("/bt/player_list.php error:" + e.getMessage(), e);
        }
        return obj;
    }


    @RequestMapping("recharge.php")
    public Object recharge(PayTask payTask) {
        JSONObject obj = new JSONObject();
        try {
            // checkParams either returns true or throws a -3 ResultException, so the -1 reply here
            // always comes from the app id comparison.
            if (!checkParams(payTask) || !payTask.getAppid().equalsIgnoreCase(gid)) {
                obj.put("ret", -1);
                return obj;
            }
            // On success the service's result object is returned directly, so the caller receives
            // that object's shape instead of this ret wrapper.
            return payTaskService.saveOrder(payTask);
        } catch (ResultException e) {
            obj.put("ret", e.getCode());
            log.error("/bt/recharge.php error:" + e.getMessage(), e);
        } catch (Exception e) {
            obj.put("ret", -8);
            log.error("/bt/recharge.php error:" + e.getMessage(), e);
        }
        return obj;
    }


    /**
     * All four string fields must be non-blank and the five numeric fields non-zero. The test is
     * for zero only, so negative numbers pass, and free and channel are not checked.
     */
    private boolean checkParams(PayTask payTask) {
        String appid = payTask.getAppid();
        int serverId = payTask.getServerId();
        String orderid = payTask.getOrderid();
        String uname = payTask.getUname();
        int playerId = payTask.getPlayerId();
        int money = payTask.getMoney();
        int cash = payTask.getCash();
        long time = payTask.getTime();
        String sign = payTask.getSign();
        if (StringUtils.isAnyBlank(appid, orderid, uname, sign)) {
            throw new ResultException("参数错误", -3);
        }
        if (serverId == 0 || playerId == 0 || money == 0 || cash == 0 || time == 0) {
            throw new ResultException("参数错误", -3);
        }
        return true;
    }


}
