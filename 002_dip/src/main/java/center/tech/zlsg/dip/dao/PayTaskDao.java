/*
 * Reads and writes rows of the recharge table through the JdbcTemplate qualified as
 * payTaskJdbcTemplate. BaseDao helpers build the insert and update statements from a column array,
 * and each lambda binds values by position. The order of the setX calls must therefore match that
 * array. All three writers report success as more than zero affected rows, and the two order
 * writers stamp charge_time with the current time in seconds.
 */
package center.tech.zlsg.dip.dao;

import center.tech.zlsg.common.dao.BaseDao;
import center.tech.zlsg.common.dao.DataRowMapper;
import center.tech.zlsg.common.util.Utils;
import center.tech.zlsg.dip.entity.PayTask;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class PayTaskDao extends BaseDao {
    /**
     * Maps each selected row into a PayTask; both finders use it.
     */
    private final DataRowMapper<PayTask> rowMapper = new DataRowMapper<>(PayTask.class);

    @Autowired
    @Qualifier("payTaskJdbcTemplate")
    JdbcTemplate payJdbcTemplate;

    public boolean saveOrder(PayTask payTask) {
        // The column list puts cash before money, and the binder below follows the same order.
        String sql = sqlInsert("t_mokylin_recharge",
                new String[]{"serverId", "orderid", "uname", "playerId", "cash", "money", "time", "free",
                        "sign", "channel", "charge_time"
                });
        return payJdbcTemplate.update(sql, ps -> {
            int i = 1;
            ps.setInt(i++, payTask.getServerId());
            ps.setString(i++, payTask.getOrderid());
            ps.setString(i++, payTask.getUname());
            ps.setInt(i++, payTask.getPlayerId());
            ps.setInt(i++, payTask.getCash());
            ps.setInt(i++, payTask.getMoney());
            ps.setLong(i++, payTask.getTime());
            ps.setInt(i++, payTask.getFree());
            ps.setString(i++, payTask.getSign());
            ps.setString(i++, payTask.getChannel());
            ps.setLong(i++, Utils.currentSecondL());
        }) > 0;
    }


    /**
     * Rewrites every order field of the row keyed by orderid. The WHERE placeholder comes after
     * the column placeholders, so orderid is bound last.
     */
    public boolean updateOrder(PayTask payTask) {
        String sql = sqlUpdate("t_mokylin_recharge",
                new String[]{"serverId", "uname", "playerId", "money", "cash", "free", "time", "sign",
                        "channel", "charge_time"
                }) + " WHERE `orderid`=?";
        return payJdbcTemplate.update(sql, ps -> {
            int i = 1;
            ps.setInt(i++, payTask.getServerId());
            ps.setString(i++, payTask.getUname());
            ps.setInt(i++, payTask.getPlayerId());
            ps.setInt(i++, payTask.getMoney());
            ps.setInt(i++, payTask.getCash());
            ps.setInt(i++, payTask.getFree());
            ps.setLong(i++, payTask.getTime());
            ps.setString(i++, payTask.getSign());
            ps.setString(i++, payTask.getChannel());
            ps.setLong(i++, Utils.currentSecondL());
            ps.setString(i++, payTask.getOrderid());

        }) > 0;
    }


    /**
     * Stores the game server's return code as a string. The two placeholders are bound as result
     * first, then orderid.
     */
    public boolean updateOrderResult(String result, String orderId) {
        String sql = sqlUpdate("t_mokylin_recharge",
                new String[]{"result"
                }) + " WHERE `orderid`=?";
        return payJdbcTemplate.update(sql, ps -> {
            ps.setString(1, result);
            ps.setString(2, orderId);
        }) > 0;
    }


    public PayTask findByOrderId(String orderId) {
        String sql = "SELECT * FROM `t_mokylin_recharge` WHERE `orderid` = ?";
        List<PayTask> list = payJdbcTemplate.query(sql, rowMapper, orderId);
        // Returns the first matching row, or null when none exists.
        return list.isEmpty() ? null : list.get(0);
    }


    public List<PayTask> findByOrderResult() {
        // Selects every order whose result is neither 1 nor -6. Under SQL comparison rules, rows
        // with a NULL result are not selected either.
        String sql = "SELECT * FROM `t_mokylin_recharge` WHERE `result` != 1 AND  `result` != -6 ";
        return payJdbcTemplate.query(sql, rowMapper);
    }


}
