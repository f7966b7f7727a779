/*
 * Every five minutes, at second zero, retries each order the DAO reports as not settled by passing
 * it back through PayTaskService.saveOrder. Each order runs in its own try, so a failure is logged
 * and the loop moves on to the next order.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.dip.entity.PayTask;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class PayTaskScheduler {
    private  static final Logger log = LoggerFactory.getLogger(PayTaskScheduler.class);

    @Autowired
    private PayTaskService payTaskService;

    @Scheduled(cron = "0 0/5 * * * ? ")
    public void checkMokylinRecharge() {
        log.info("开始扫描非成功订单！");
        List<PayTask> list = payTaskService.findByOrderResult();
        // When the insert does not succeed and the stored result of an order is 0, saveOrder
        // rejects it with -6, and that is logged here like any other failure.
        for (PayTask payTask : list) {
            try {
                log.info("orderId : {} ,开启自动充值",payTask.getOrderid());
                payTaskService.saveOrder(payTask);
            } catch (Exception e) {
                log.error("orderId: {}, 充值失败：{}",payTask.getOrderid(),e.getMessage());
                log.error(e.getMessage());
            }
        }
    }

}
