CREATE TABLE IF NOT EXISTS `t_mokylin_recharge` (
    `orderid`     VARCHAR(64)  NOT NULL UNIQUE,
    `serverId`    INT          NOT NULL,
    `uname`       VARCHAR(64)  NOT NULL,
    `playerId`    INT          NOT NULL,
    `cash`        INT          NOT NULL,
    `money`       INT          NOT NULL,
    `time`        BIGINT       NOT NULL,
    `free`        INT          NOT NULL DEFAULT 0,
    `sign`        VARCHAR(64)  NULL,
    `channel`     VARCHAR(64)  NULL,
    `charge_time` BIGINT       NULL,
    `result`      INT          NULL DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `t_game_info` (
    `serverId` INT          NOT NULL PRIMARY KEY,
    `net_host` VARCHAR(128) NOT NULL,
    `net_port` INT          NOT NULL,
    `db_host`  VARCHAR(128) NOT NULL,
    `db_port`  INT          NOT NULL DEFAULT 3306,
    `db_name`  VARCHAR(64)  NOT NULL,
    `db_user`  VARCHAR(64)  NOT NULL,
    `db_pwd`   VARCHAR(64)  NULL
);
