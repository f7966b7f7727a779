/*
 * Finds a server's game database from its t_game_info row through TransService, then lists the
 * playerId and name rows in that database's t_player for one account name.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.common.dao.DataSourceCached;
import center.tech.zlsg.common.model.ResultException;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class PlayerService {

    @Autowired
    private TransService transService;

    public List<Map<String, Object>> getPlayerList(String serverId, String uname) {
        // serverId arrives as text; a non-numeric value throws NumberFormatException here rather
        // than a ResultException.
        Map<String, Object> gameInfo = transService.getGameInfo(Integer.parseInt(serverId));
        if (gameInfo == null) {
            throw new ResultException("区服信息错误", -4);
        }
        // The pool is cached under "game_" plus the serverId, so repeated calls for one server
        // share it; the casts expect db_port to come back as an Integer.
        JdbcTemplate jdbcTemplate = DataSourceCached.jdbcTemplate("game_" + serverId,
                (String) gameInfo.get("db_host"), (Integer) gameInfo.get("db_port"), (String) gameInfo.get("db_name"),
                (String) gameInfo.get("db_user"), (String) gameInfo.get("db_pwd"));
        // An unknown uname gives an empty list, not an error.
        return jdbcTemplate.queryForList("SELECT `playerId`, `name` FROM `t_player` WHERE `uname` = ?", uname);
    }
}
