/*
 * Reads per-server connection data from t_game_info through the payTaskJdbcTemplate bean.
 */
package center.tech.zlsg.dip.service;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class TransService {

    @Autowired
    @Qualifier("payTaskJdbcTemplate")
    JdbcTemplate jdbcTemplate;

    /**
     * 区服信息(t_game_info), null when the server has no row.
     */
    public Map<String, Object> getGameInfo(int serverId) {
        List<Map<String, Object>> list = jdbcTemplate.queryForList("SELECT * FROM `t_game_info` WHERE `serverId` = ?", serverId);
        // When several rows share a serverId only the first one returned is used; the map's keys
        // are the table's column names.
        return list.isEmpty() ? null : list.get(0);
    }
}
