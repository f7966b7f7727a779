/*
 * Carries a recharge order from storage to the game server. saveOrder resolves the server's host
 * and port through TransService, records the order and forwards it with RechargeService.recharge.
 * It then writes the server's return code back onto the stored order. The controller calls it for
 * new orders, and PayTaskScheduler calls it again for orders whose stored result is not 1 or -6.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.dip.dao.PayTaskDao;
import center.tech.zlsg.dip.entity.PayTask;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PayTaskService {

    private final static Logger log = LoggerFactory.getLogger(PayTaskService.class);
    @Autowired
    private PayTaskDao payTaskDao;
    @Autowired
    private TransService transService;


    /**
     * Error codes: -4 when no server info exists, -3 when host or port is blank, -6 when an order
     * with result 1 or 0 already exists, -7 when the server call fails and -8 when the result
     * cannot be stored.
     */
    public Object saveOrder(PayTask payTask) throws Exception {
        Map<String, Object> gameInfo = transService.getGameInfo(payTask.getServerId());

        if (gameInfo == null) {
            throw new ResultException("区服信息错误", -4);
        }
        // Missing map entries become empty strings, so the blank check below rejects them.
        String netHost = gameInfo.get("net_host") == null ? "" : gameInfo.get("net_host").toString();
        String netPort = gameInfo.get("net_port") == null ? "" : gameInfo.get("net_port").toString();
        if (StringUtils.isAnyBlank(netHost, netPort)) {
            throw new ResultException("区服信息错误", -3);
        }

        boolean isSuccess = false;
        Exception saveError = null;
        try {
            isSuccess = payTaskDao.saveOrder(payTask);
        } catch (Exception e) {
            // a failed insert falls through to the existing-order check below; with no existing
            // order the insert's own error is thrown
            saveError = e;
        }
        // 防止订单重复提交
        if (!isSuccess) {
            PayTask oldPayTask = payTaskDao.findByOrderId(payTask.getOrderid());
            if (oldPayTask == null && saveError != null) {
                throw saveError;
            }
            int result = oldPayTask.getResult();
            // Results 1 and 0 block a resubmission. Any other stored result lets the new values
            // overwrite the row before the order is sent again.
            if (result == 1 || result == 0) {
                throw new ResultException("订单已存在！", -6);
            }
            payTaskDao.updateOrder(payTask);
        }
        String result = null;
        JSONObject rs = null;
        try {
             rs = RechargeService.recharge(netHost, netPort, payTask);
            if (rs != null) {
                result = rs.getString("ret");
                log.info("result code : {}", result);
            }
        } catch (Exception e) {
            log.error("服务器链接异常,{}", e.getMessage());
            throw new ResultException("服务器链接异常", -7);
        } finally {
            // With no usable reply the order is stored as -7, which keeps it in the scheduler's
            // retry query. An exception thrown from this block replaces any exception already
            // propagating from the try block.
            if (StringUtils.isBlank(result)) {
                result = "-7";
            }
            try {
                payTaskDao.updateOrderResult(result, payTask.getOrderid());
            } catch (Exception e) {
                log.error("订单更新异常，{}", e.getMessage());
                throw new ResultException("服务器异常", -8);
            }
        }



        // Returns the server's parsed JSON reply, which may be null.
        return rs;
    }

    public List<PayTask> findByOrderResult() {
        return payTaskDao.findByOrderResult();
    }
}
