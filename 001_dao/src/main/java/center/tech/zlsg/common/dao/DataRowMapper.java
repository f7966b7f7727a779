package center.tech.zlsg.common.dao;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Maps a row by column = property name; a NULL column leaves a primitive at its default.
 */
public class DataRowMapper<T> extends BeanPropertyRowMapper<T> {

    public DataRowMapper(Class<T> mappedClass) {
        super(mappedClass);
        setPrimitivesDefaultedForNullValue(true);
    }
}
