-- Stand-in for a game server's own database (not part of this project): its t_player table,
-- in a database of its own, with two sample players. Load it with: mysql < stubs/game.sql
CREATE DATABASE IF NOT EXISTS `zlsg_game` DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS `zlsg_game`.`t_player` (
    `playerId` INT         NOT NULL PRIMARY KEY,
    `uname`    VARCHAR(64) NOT NULL,
    `name`     VARCHAR(64) NOT NULL
);
INSERT IGNORE INTO `zlsg_game`.`t_player` (`playerId`, `uname`, `name`) VALUES (10001, 'alice', 'Alice'), (10002, 'alice', 'Alice2');
